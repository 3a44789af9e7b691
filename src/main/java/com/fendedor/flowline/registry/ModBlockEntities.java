/*
 * Registers the pipe block entity type under the "flowline" namespace, valid on each block
 * returned by ModBlocks.pipes().
 */
package com.fendedor.flowline.registry;

import com.fendedor.flowline.pipe.PipeBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {

    /**
     * Entries here are created only once this register is attached to the mod event bus.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "flowline");

    /**
     * The supplier calls get on every pipe holder, so it must run after blocks are registered; an
     * empty pipes list gives a type valid on no block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PipeBlockEntity>> PIPE =
            BLOCK_ENTITIES.register("pipe", () -> new BlockEntityType<>(
                    PipeBlockEntity::new,
                    ModBlocks.pipes().stream().map(DeferredHolder::get).toArray(Block[]::new)));

    private ModBlockEntities() { }
}
