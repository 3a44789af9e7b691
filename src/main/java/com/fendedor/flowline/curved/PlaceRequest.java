package com.fendedor.flowline.curved;

import com.fendedor.flowline.pipe.PipeType;

import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

/** A resolved pipe placement, ready to commit. */
public record PlaceRequest(PipeType type, PlaceRequest.End start, PlaceRequest.End end, List<Vec3> internals) {
    public PlaceRequest {
        internals = List.copyOf(internals);
    }

    /**
     * One endpoint's resolved binding: an existing {@code node}, or a position with an optional block
     * {@code face} to anchor to and an optional edge {@code split}.
     */
    public record End(Vec3 pos, OptionalLong node, Optional<Face> face, Optional<Split> split) {
        public End(Vec3 pos, OptionalLong node, Optional<Face> face) {
            this(pos, node, face, Optional.empty());
        }
    }
    /** Split this edge on {@code segment} at {@code along}. */
    public record Split(long edge, int segment, double along) {
    }

    public record Face(BlockPos pos, Direction dir) {
    }
}
