package com.fendedor.flowline.pipe;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

/**
 * Finds where an extracting side can deliver: every side of its network that faces a block,
 * with its distance in pipes. The routes are cached in the side's config until any network
 * changes.
 */
public final class PipeNetwork {
    private PipeNetwork() {}

    /** A side the network reaches, and how far it is from the source. */
    public record Target(Port port, int distance) {}

    /** The routes found from one side, valid until a network changes. */
    public static final class Graph {
        private final int generation = PipeNetwork.generation;
        private final List<Target> ends;

        Graph(List<Target> ends) {
            this.ends = ends;
        }

        public boolean valid() {
            return generation == PipeNetwork.generation;
        }
    }

    /** Bumped by every change to a network; graphs made before it are stale. */
    private static int generation;

    /** The receiving sides the port can deliver to, nearest first; never its own source block. */
    public static List<Target> targets(ServerLevel level, Port port, SideConfig cfg) {
        if (cfg.graph == null || !cfg.graph.valid()) cfg.graph = new Graph(search(level, port));
        List<Target> targets = new ArrayList<>();
        for (Target t : cfg.graph.ends) {
            Port end = t.port();
            if (end.equals(port) || end.block().equals(port.block()) || !end.cfg().receives()) continue;
            if (!level.isLoaded(end.block())) continue;
            targets.add(t);
        }
        return targets;
    }

    /** Walks the pipes from the port's own pipe and lists every side facing a block. */
    private static List<Target> search(ServerLevel level, Port port) {
        List<Target> ends = new ArrayList<>();
        if (!(port instanceof PipeSidePort start)) return ends;
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<Target> queue = new ArrayDeque<>();
        BlockPos origin = start.pipe().getBlockPos();
        seen.add(origin);
        queue.add(new Target(start, 0));
        while (!queue.isEmpty()) {
            Target at = queue.poll();
            BlockPos pos = ((PipeSidePort) at.port()).pipe().getBlockPos();
            if (!(level.getBlockEntity(pos) instanceof PipeBlockEntity pipe)) continue;
            for (Direction d : Direction.values()) {
                Conn conn = level.getBlockState(pos).getValue(PipeBlock.prop(d));
                if (conn.isEndpoint()) {
                    ends.add(new Target(new PipeSidePort(pipe, d), at.distance()));
                } else if (conn == Conn.PIPE && seen.add(pos.relative(d).immutable())
                        && level.getBlockEntity(pos.relative(d)) instanceof PipeBlockEntity next) {
                    queue.add(new Target(new PipeSidePort(next, d.getOpposite()), at.distance() + 1));
                }
            }
        }
        return ends;
    }

    /** Any route may have changed. */
    public static void invalidateAll() {
        generation++;
    }

    /** A pipe at this position changed. */
    public static void invalidate(ServerLevel level, BlockPos pos) {
        generation++;
    }
}
