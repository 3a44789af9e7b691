/*
 * Registers the client's parts when the game asks for them: the three key mappings of Keys, the
 * curve HUD and the option wheel as GUI layers above all others, and PipeScreen for the pipe menu.
 * A mouse scroll while sneaking with a wrench, aimed at a pipe, is sent to the server as a
 * WrenchScrollPayload for the face hit and cancelled.
 */
package com.fendedor.flowline.client;

import com.fendedor.flowline.client.curve.CurveHudOverlay;
import com.fendedor.flowline.client.curve.OptionWheel;
import com.fendedor.flowline.item.WrenchItem;
import com.fendedor.flowline.network.ModNetwork;
import com.fendedor.flowline.network.WrenchScrollPayload;
import com.fendedor.flowline.pipe.PipeBlock;
import com.fendedor.flowline.registry.ModMenus;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** The client's setup: the key mappings, the curve HUD and option wheel layers, the side screen, and the wrench's scroll. */
@EventBusSubscriber(modid = "flowline", value = Dist.CLIENT)
public final class FlowlineClient {
    private FlowlineClient() {}

    @SubscribeEvent
    public static void keys(RegisterKeyMappingsEvent event) {
        event.register(Keys.BUILD);
        event.register(Keys.OPTIONS);
        event.register(Keys.NO_SNAP);
    }

    @SubscribeEvent
    public static void layers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(Identifier.fromNamespaceAndPath("flowline", "curve_hud"), (g, delta) -> CurveHudOverlay.render(g));
        event.registerAboveAll(Identifier.fromNamespaceAndPath("flowline", "option_wheel"), (g, delta) -> OptionWheel.render(g));
    }

    @SubscribeEvent
    public static void screens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.PIPE.get(), PipeScreen::new);
    }

    /** Sneaking with a wrench, the wheel steps the mode of the pipe face aimed at (with Ctrl, its redstone mode). */
    @SubscribeEvent
    public static void wrenchScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || !mc.player.isShiftKeyDown() || !WrenchItem.isWrench(mc.player.getMainHandItem())) return;
        Vec3 eye = mc.player.getEyePosition(), look = mc.player.getViewVector(1f);
        double reach = mc.player.blockInteractionRange();
        BlockHitResult hit = mc.level.clip(new ClipContext(eye, eye.add(look.x * reach, look.y * reach, look.z * reach),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, mc.player));
        if (hit.getType() != HitResult.Type.BLOCK || !(mc.level.getBlockState(hit.getBlockPos()).getBlock() instanceof PipeBlock)) return;
        ModNetwork.sendToServer(new WrenchScrollPayload(hit.getBlockPos(), PipeBlock.sideFromHit(hit, hit.getBlockPos()),
                event.getScrollDeltaY() > 0, InputConstants.isKeyDown(mc.getWindow(), InputConstants.KEY_LCONTROL)));
        event.setCanceled(true);
    }
}
