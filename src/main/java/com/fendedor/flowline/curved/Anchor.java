package com.fendedor.flowline.curved;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Where an edge end attaches: nowhere, to a pipe face, or to a block face.
 */
public sealed interface Anchor permits Anchor.Free, Anchor.PipeFace, Anchor.BlockFace {
    record Free() implements Anchor {
    }

    record PipeFace(BlockPos pos, Direction face) implements Anchor {
    }

    record BlockFace(BlockPos pos, Direction face) implements Anchor {
    }

    Free FREE = new Free();
}
