/*
 * Registers a block entity type whose instances are `AuditGameTests.ResourceChest` and exposes
 * that chest's item, fluid and energy fields as capabilities. `register` must be given the mod
 * event bus so both the deferred type and the capability listener are attached before registration
 * runs.
 */
package com.fendedor.flowline.test;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/// A block entity for the tests that stores items, fluids and energy, with
/// its item, fluid and energy capabilities; item access may differ per face.
public final class TestCapabilities {

    private static final DeferredRegister<BlockEntityType<?>> TYPES
            = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "flowline");

    /**
     * The factory passes null for all three extra constructor arguments, and the type is valid
     * only on `Blocks.CHEST`.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AuditGameTests.ResourceChest>> TYPE
            = TYPES.register("test_resource_chest",
                    () -> new BlockEntityType<>((pos, state) -> new AuditGameTests.ResourceChest(pos, null, null, null),
                            Blocks.CHEST));

    public static void register(IEventBus bus) {
        TYPES.register(bus);
        bus.addListener(TestCapabilities::capabilities);
    }

    private static void capabilities(RegisterCapabilitiesEvent event) {
        // When the chest has a `faces` map and the query names a side, that side's handler is
        // returned. An unsided query, or a chest without the map, gets the shared `items`. A side
        // missing from the map yields null, so there is no item capability on that side.
        event.registerBlockEntity(Capabilities.Item.BLOCK, TYPE.get(),
                (chest, side) -> chest.faces != null && side != null ? chest.faces.get(side) : chest.items);
        // Fluid and energy ignore the side, so every face sees the same tank and the same energy
        // store.
        event.registerBlockEntity(Capabilities.Fluid.BLOCK, TYPE.get(), (chest, side) -> chest.fluids);
        event.registerBlockEntity(Capabilities.Energy.BLOCK, TYPE.get(), (chest, side) -> chest.energy);
    }
}
