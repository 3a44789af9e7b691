/*
 * Holds the pipe network's nodes and edges, and a uniform grid of unit cells that indexes each
 * edge's segment boxes. putEdge and removeEdge keep four maps in step: the edges themselves, their
 * boxes, the edge ids at each node, and the box references in each cell. boxesNear collects
 * candidates from the cells an area touches and then filters them by exact bounds overlap. raycast
 * is built on boxesNear, using the bounds of the ray's whole reach as the query area.
 * exitDirection reads only an edge's shape, so it is static.
 */
package com.fendedor.flowline.curve;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.LongConsumer;

/**
 * Nodes and edges of the pipe network.
 *
 * <p>Each edge stores one oriented box per segment of its shape.  The
 * boxes are indexed in a hash of unit cells by their bounding boxes, for
 * area queries and ray casts.
 */
public final class CurveGraph {

    /**
     * Names one box as the pair of its edge id and its index in that edge's box list; record
     * equality is what lets removeEdge find the same entry in each cell's set.
     */
    private record Ref(long edge, int segment) {
    }

    /**
     * Linked maps keep insertion order, so nodes() and edges() list items in the order they were
     * first added; a replaced edge moves to the end, since it is removed and put again.
     */
    private final Map<Long, CurveNode> nodes = new LinkedHashMap<>();
    private final Map<Long, CurveEdge> edges = new LinkedHashMap<>();
    private final Map<Long, List<Obb>> boxes = new HashMap<>();
    /**
     * An edge id sits in the sets of both its end nodes; an emptied set stays until removeNode
     * drops it.
     */
    private final Map<Long, Set<Long>> edgesAt = new HashMap<>();
    /**
     * Key is a packed cell coordinate from cell(); a set that becomes empty is removed from the
     * map.
     */
    private final Map<Long, Set<Ref>> cells = new HashMap<>();

    public void putNode(CurveNode node) {
        nodes.put(node.id(), node);
    }

    /**
     * Rejects a node that still has edges.
     */
    public void removeNode(long id) {
        Set<Long> attached = edgesAt.getOrDefault(id, Set.of());
        if (!attached.isEmpty()) {
            throw new IllegalStateException("node " + id + " still has edges");
        }
        nodes.remove(id);
        edgesAt.remove(id);
    }

    /**
     * Replacing an id replaces the edge: its old boxes leave the index
     * first, so queries cannot report boxes the graph no longer has.
     */
    public void putEdge(CurveEdge edge) {
        // The node check runs before anything is changed, so a rejected edge leaves the graph as
        // it was.
        if (!nodes.containsKey(edge.from()) || !nodes.containsKey(edge.to())) {
            throw new IllegalArgumentException(
                "edge " + edge.id() + " joins a node that is not in the graph");
        }
        if (edges.containsKey(edge.id())) {
            removeEdge(edge.id());
        }
        List<Obb> shape = EdgeShape.boxes(edge.shape(), 0.5 * edge.diameter());
        edges.put(edge.id(), edge);
        boxes.put(edge.id(), shape);
        edgesAt.computeIfAbsent(edge.from(), id -> new LinkedHashSet<>()).add(edge.id());
        edgesAt.computeIfAbsent(edge.to(), id -> new LinkedHashSet<>()).add(edge.id());
        for (int k = 0; k < shape.size(); k++) {
            Ref ref = new Ref(edge.id(), k);
            // A box goes into every cell its bounds touch, so one Ref may sit in several cells.
            forEachCell(shape.get(k).bounds(),
                cell -> cells.computeIfAbsent(cell, id -> new LinkedHashSet<>()).add(ref));
        }
    }

    public void removeEdge(long id) {
        CurveEdge edge = edges.remove(id);
        // An unknown id is ignored, which lets putEdge call this only when the id exists.
        if (edge == null) {
            return;
        }
        List<Obb> shape = boxes.remove(id);
        // Both sets exist here, because putEdge created them when it added this edge.
        edgesAt.get(edge.from()).remove(id);
        edgesAt.get(edge.to()).remove(id);
        for (int k = 0; k < shape.size(); k++) {
            Ref ref = new Ref(id, k);
            forEachCell(shape.get(k).bounds(), cell -> {
                Set<Ref> refs = cells.get(cell);
                if (refs != null && refs.remove(ref) && refs.isEmpty()) {
                    cells.remove(cell);
                }
            });
        }
    }

    public Collection<CurveNode> nodes() {
        return Collections.unmodifiableCollection(nodes.values());
    }

    public Collection<CurveEdge> edges() {
        return Collections.unmodifiableCollection(edges.values());
    }

    public Optional<CurveNode> node(long id) {
        return Optional.ofNullable(nodes.get(id));
    }

    public Optional<CurveEdge> edge(long id) {
        return Optional.ofNullable(edges.get(id));
    }

    public List<CurveEdge> edgesAt(long nodeId) {
        List<CurveEdge> list = new ArrayList<>();
        for (long id : edgesAt.getOrDefault(nodeId, Set.of())) {
            list.add(edges.get(id));
        }
        return list;
    }

    public List<Obb> boxes(long edgeId) {
        return boxes.getOrDefault(edgeId, List.of());
    }

    public List<SegmentBox> boxesNear(Aabb area) {
        // A linked set drops the duplicates that come from boxes spanning several cells, and keeps
        // the order in which they were found.
        Set<Ref> found = new LinkedHashSet<>();
        forEachCell(area, cell -> found.addAll(cells.getOrDefault(cell, Set.of())));
        List<SegmentBox> list = new ArrayList<>();
        for (Ref ref : found) {
            Obb box = boxes.get(ref.edge()).get(ref.segment());
            // Sharing a cell is only a coarse match, so each box's bounds are tested against the
            // area itself.
            if (box.bounds().intersects(area)) {
                list.add(new SegmentBox(ref.edge(), ref.segment(), box));
            }
        }
        return list;
    }

    /**
     * The nearest segment box hit within {@code maxDist}; on a tie the
     * first one found is kept.
     */
    public Optional<RayHit> raycast(Vec3d origin, Vec3d dir, double maxDist) {
        RayHit best = null;
        for (SegmentBox candidate : boxesNear(Aabb.of(origin,
                origin.addScaled(dir, maxDist)))) {
            // rayHit signals a miss with NaN.
            double t = candidate.box().rayHit(origin, dir, maxDist);
            if (!Double.isNaN(t) && (best == null || t < best.distance())) {
                Obb box = candidate.box();
                Vec3d point = origin.addScaled(dir, t);
                // Projects the hit onto the box's long axis and maps minus hu to 0 and plus hu to
                // 1; for example, a hit level with the centre gives 0.5, and the value is then
                // clamped into [0, 1].
                double along = (point.sub(box.center()).dot(box.u()) + box.hu())
                    / (2.0 * box.hu());
                best = new RayHit(candidate.edgeId(), candidate.segment(), t, point,
                    Math.max(0.0, Math.min(1.0, along)));
            }
        }
        return Optional.ofNullable(best);
    }

    /**
     * The direction an edge leaves a node: its first or last segment,
     * pointing away from that node.
     */
    public static Vec3d exitDirection(CurveEdge edge, long nodeId) {
        List<Vec3d> p = edge.shape().points();
        // On an edge whose two ends are the same node, this branch wins and the first segment is
        // used.
        if (edge.from() == nodeId) {
            return p.get(1).sub(p.get(0)).normalize();
        }
        if (edge.to() == nodeId) {
            return p.get(p.size() - 2).sub(p.get(p.size() - 1)).normalize();
        }
        throw new IllegalArgumentException(
            "edge " + edge.id() + " does not touch node " + nodeId);
    }

    /**
     * Visits every cell the box touches, bounds included: x from 0.2 to 2.7 gives cells 0, 1 and
     * 2, so the number of visits grows with the box's volume.
     */
    private static void forEachCell(Aabb box, LongConsumer action) {
        int x0 = cellOf(box.minX());
        int x1 = cellOf(box.maxX());
        int y0 = cellOf(box.minY());
        int y1 = cellOf(box.maxY());
        int z0 = cellOf(box.minZ());
        int z1 = cellOf(box.maxZ());
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    action.accept(cell(x, y, z));
                }
            }
        }
    }

    private static int cellOf(double coordinate) {
        // Floor rather than truncation, so -0.5 falls in cell -1, not 0.
        return (int) Math.floor(coordinate);
    }

    /**
     * Each coordinate is masked to 21 bits and packed into its own field, so cells 2^21 apart on
     * one axis share a key; the bounds test in boxesNear drops the extra candidates this brings.
     */
    private static long cell(int x, int y, int z) {
        return ((long) (x & 0x1FFFFF)) << 42 | ((long) (y & 0x1FFFFF)) << 21
            | (z & 0x1FFFFF);
    }
}
