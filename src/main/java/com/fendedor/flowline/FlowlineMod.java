/*
 * Loads the mod: the loader builds this @Mod class with the mod bus, and the constructor registers
 * the deferred registers of blocks, items, block entities, data components, menus and creative tabs
 * on it, adds ModNetwork.register as a listener, and registers the game tests and the test
 * capabilities.
 */
package com.fendedor.flowline;

import com.fendedor.flowline.network.ModNetwork;
import com.fendedor.flowline.registry.ModBlockEntities;
import com.fendedor.flowline.registry.ModBlocks;
import com.fendedor.flowline.registry.ModComponents;
import com.fendedor.flowline.registry.ModCreativeTabs;
import com.fendedor.flowline.registry.ModItems;
import com.fendedor.flowline.registry.ModMenus;
import com.fendedor.flowline.test.FlowlineTests;
import com.fendedor.flowline.test.TestCapabilities;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

/** Flowline: block and curved pipes that move items, fluids and energy. */
@Mod(FlowlineMod.ID)
public final class FlowlineMod {
    public static final String ID = "flowline";

    public FlowlineMod(IEventBus modBus, ModContainer container) {
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModComponents.COMPONENTS.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModCreativeTabs.TABS.register(modBus);
        modBus.addListener(ModNetwork::register);
        FlowlineTests.register(modBus);
        TestCapabilities.register(modBus);
    }
}
