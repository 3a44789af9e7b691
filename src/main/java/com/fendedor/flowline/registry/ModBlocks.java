/*
 * Registers the four pipe blocks, one per PipeType, with strength 0.5 and no occlusion, in the
 * flowline block register that FlowlineMod adds to the mod bus. pipes lists them in type order.
 */
package com.fendedor.flowline.registry;

import com.fendedor.flowline.pipe.PipeBlock;
import com.fendedor.flowline.pipe.PipeType;

import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The pipe blocks, one per pipe type. */
public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("flowline");

    public static final DeferredHolder<Block, PipeBlock> ITEM_PIPE = pipe("item_pipe", PipeType.ITEM);
    public static final DeferredHolder<Block, PipeBlock> FLUID_PIPE = pipe("fluid_pipe", PipeType.FLUID);
    public static final DeferredHolder<Block, PipeBlock> ENERGY_PIPE = pipe("energy_pipe", PipeType.ENERGY);
    public static final DeferredHolder<Block, PipeBlock> UNIVERSAL_PIPE = pipe("universal_pipe", PipeType.UNIVERSAL);

    private static final List<DeferredHolder<Block, PipeBlock>> PIPES = List.of(ITEM_PIPE, FLUID_PIPE, ENERGY_PIPE, UNIVERSAL_PIPE);

    private ModBlocks() {}

    public static List<DeferredHolder<Block, PipeBlock>> pipes() {
        return PIPES;
    }

    private static DeferredHolder<Block, PipeBlock> pipe(String name, PipeType type) {
        return BLOCKS.registerBlock(name, properties -> new PipeBlock(type, properties),
                BlockBehaviour.Properties.of().strength(0.5f).noOcclusion());
    }
}
