/*
 * The common face of block pipe sides (PipeSidePort) and curved ends (CurvedEnd) that PipeNetwork,
 * SideTick, PipeType and the side menu work on: the pipe type, the config, the block served, the
 * face it is reached through and an order for ties.
 */
package com.fendedor.flowline.pipe;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** One place where a pipe network meets a block: a pipe side or a curved end. */
public interface Port {
    PipeType type();

    SideConfig cfg();

    /** The block served. */
    BlockPos block();

    /** The face of {@link #block()} used for its capabilities. */
    Direction access();

    /** Tie-break between targets at the same distance; lower first. */
    long order();
}
