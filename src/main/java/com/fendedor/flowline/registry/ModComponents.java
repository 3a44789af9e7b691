/*
 * Registers the mod's data component types under the "flowline" namespace through a deferred
 * register, which must be attached to the mod event bus before its holders resolve.
 */
package com.fendedor.flowline.registry;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModComponents {
    /**
     * Each holder returned by register stays unresolved until this register has run its
     * registration.
     */
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
            DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "flowline");

    /** A card's state, stored and synced as NBT. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CompoundTag>> CARD =
            COMPONENTS.register("card", () -> DataComponentType.<CompoundTag>builder()
                    .persistent(CompoundTag.CODEC)
                    .networkSynchronized(ByteBufCodecs.COMPOUND_TAG)
                    .build());

    private ModComponents() {}
}
