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
