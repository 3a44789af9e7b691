package com.fendedor.flowline.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.fluids.FluidStack;

/**
 * Shared fluid-icon drawing: the fluid's still sprite, tinted with the fluid's
 * tint color. Blending is turned on around the draw so the tint's alpha channel
 * is honored; a tint alpha of 0 falls back to opaque.
 */
public final class FluidIcon {
    private FluidIcon() {}

    public static void draw(GuiGraphics graphics, Fluid fluid, int x, int y, int size) {
        if (fluid == Fluids.f_76191_) return;
        FluidStack stack = new FluidStack(fluid, 1000);
        IClientFluidTypeExtensions ext = IClientFluidTypeExtensions.of(fluid);
        TextureAtlasSprite sprite = Minecraft.m_91087_()
            .m_91258_(InventoryMenu.f_39692_)
            .apply(ext.getStillTexture(stack));
        int tint = ext.getTintColor(stack);
        float alpha = (tint >>> 24 & 0xFF) / 255.0F;
        RenderSystem.enableBlend();
        graphics.m_280565_(x, y, 0, size, size, sprite,
            (tint >> 16 & 0xFF) / 255.0F,
            (tint >> 8 & 0xFF) / 255.0F,
            (tint & 0xFF) / 255.0F,
            alpha == 0.0F ? 1.0F : alpha);
        RenderSystem.disableBlend();
    }
}
