/*
 * Makes one side of a block pipe a Port: its type and config come from the pipe, its block is the
 * neighbour on that side, reached through the opposite face, and its order comes from the pipe
 * position and side. PipeNetwork lists these as targets and PipeBlockEntity ticks through them.
 */
package com.fendedor.flowline.pipe;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** One side of a block pipe as a port: it serves the block beside that side. */
public record PipeSidePort(PipeBlockEntity pipe, Direction side) implements Port {
    @Override
    public PipeType type() {
        return ((PipeBlock) pipe.getBlockState().getBlock()).type();
    }

    @Override
    public SideConfig cfg() {
        return pipe.side(side);
    }

    @Override
    public BlockPos block() {
        return pipe.getBlockPos().relative(side);
    }

    @Override
    public Direction access() {
        return side.getOpposite();
    }

    @Override
    public long order() {
        return pipe.getBlockPos().asLong() * 6 + side.ordinal();
    }
}
