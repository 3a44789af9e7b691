/*
 * Registers the mod's single creative tab under the flowline namespace through a NeoForge
 * DeferredRegister. TABS must be registered on the mod event bus before MAIN resolves. The tab
 * lists the four pipes, the chemical pipe when it exists, the wrench, every upgrade and the filter
 * card, in that order.
 */
package com.fendedor.flowline.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "flowline");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = TABS.register(
            "main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.flowline"))
                    .icon(() -> new ItemStack(ModItems.ITEM_PIPE.get()))
                    .displayItems((params, out) -> {
                        out.accept(ModItems.ITEM_PIPE.get());
                        out.accept(ModItems.FLUID_PIPE.get());
                        out.accept(ModItems.ENERGY_PIPE.get());
                        out.accept(ModItems.UNIVERSAL_PIPE.get());
                        // CHEMICAL_PIPE can be null, and it is listed only when it is not.
                        if (ModItems.CHEMICAL_PIPE != null) out.accept(ModItems.CHEMICAL_PIPE.get());
                        out.accept(ModItems.WRENCH.get());
                        ModItems.UPGRADES.forEach(u -> out.accept(u.get()));
                        out.accept(ModItems.FILTER_CARD.get());
                    })
                    .build());

    private ModCreativeTabs() {}
}
