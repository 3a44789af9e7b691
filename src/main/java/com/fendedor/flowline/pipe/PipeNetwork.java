/*
 * Finds the delivery targets of an extracting side or curved end: a nearest-first walk over block
 * pipes and curves of fitting colour, cached in the side's SideConfig, then filtered to loaded
 * receiving ends other than the source. One global generation counter, bumped by every change,
 * marks all cached routes stale. SideTick asks it on each step.
 */
package com.fendedor.flowline.pipe;

import com.fendedor.flowline.curve.CurveEdge;
import com.fendedor.flowline.curved.Anchor;
import com.fendedor.flowline.curved.CurveData;
import com.fendedor.flowline.curved.CurvedEnd;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.OptionalLong;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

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

    /** A place the search reaches: a block pipe, or a curve node when {@code pipe} is null. */
    private record Step(@Nullable BlockPos pipe, long node, int distance, int color) {}

    /**
     * Walks the network from the port, nearest first, and lists every pipe side facing a block and
     * every curved end. A step between pipes costs 1, into or out of a curve 1, and a curve its
     * length in blocks; dye colours must fit (-1 fits all).
     */
    private static List<Target> search(ServerLevel level, Port port) {
        List<Target> ends = new ArrayList<>();
        CurveData data = CurveData.get(level);
        PriorityQueue<Step> queue = new PriorityQueue<>(Comparator.comparingInt(Step::distance));
        if (port instanceof PipeSidePort side) {
            queue.add(new Step(side.pipe().getBlockPos(), -1, 0, side.pipe().color()));
        } else if (port instanceof CurvedEnd end) {
            queue.add(new Step(null, end.nodeId(), 0, -1));
        }
        Set<BlockPos> pipes = new HashSet<>();
        Set<Long> nodes = new HashSet<>();
        while (!queue.isEmpty()) {
            Step at = queue.poll();
            if (at.pipe() == null) {
                if (!nodes.add(at.node())) continue;
                data.end(at.node()).ifPresent(end -> ends.add(new Target(end, at.distance())));
                if (data.anchor(at.node()) instanceof Anchor.PipeFace face && level.isLoaded(face.pos())
                        && level.getBlockEntity(face.pos()) instanceof PipeBlockEntity pipe && fits(at.color(), pipe.color())) {
                    queue.add(new Step(face.pos(), -1, at.distance() + 1, pipe.color()));
                }
                for (CurveEdge edge : data.graph().edgesAt(at.node())) {
                    int color = data.info(edge.id()).color();
                    if (!fits(at.color(), color)) continue;
                    long other = edge.from() == at.node() ? edge.to() : edge.from();
                    queue.add(new Step(null, other, at.distance() + edge.shape().cost(), color));
                }
                continue;
            }
            BlockPos pos = at.pipe();
            if (!pipes.add(pos) || !(level.getBlockEntity(pos) instanceof PipeBlockEntity pipe)) continue;
            for (Direction d : Direction.values()) {
                Conn conn = level.getBlockState(pos).getValue(PipeBlock.prop(d));
                if (conn.isEndpoint()) {
                    ends.add(new Target(new PipeSidePort(pipe, d), at.distance()));
                } else if (conn == Conn.PIPE) {
                    OptionalLong node = data.nodeAtPipeFace(pos, d);
                    if (node.isPresent()) queue.add(new Step(null, node.getAsLong(), at.distance() + 1, pipe.color()));
                    else queue.add(new Step(pos.relative(d).immutable(), -1, at.distance() + 1, pipe.color()));
                }
            }
        }
        return ends;
    }

    /** Dye colours fit when they match or either is undyed (-1). */
    static boolean fits(int a, int b) {
        return a < 0 || b < 0 || a == b;
    }

    /** Any route may have changed. */
    public static void invalidateAll() {
        generation++;
    }

    /** A pipe at this position changed. */
    public static void invalidate(ServerLevel level, BlockPos pos) {
        generation++;
    }

    /** A curve node or its edges changed. */
    public static void invalidateNode(ServerLevel level, long node) {
        generation++;
    }
}
