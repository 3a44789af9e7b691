/*
 * Registers the PipeMenu menu type as "pipe" through a deferred register.
 * IMenuTypeExtension.create lets the constructor receive the extra buffer data sent when the menu
 * is opened.
 */
package com.fendedor.flowline.registry;

import com.fendedor.flowline.menu.PipeMenu;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(BuiltInRegistries.MENU, "flowline");

    public static final DeferredHolder<MenuType<?>, MenuType<PipeMenu>> PIPE =
            MENUS.register("pipe", () -> IMenuTypeExtension.create(PipeMenu::new));

    private ModMenus() {}
}
