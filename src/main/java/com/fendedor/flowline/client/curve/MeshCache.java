/*
 * Caches tube meshes for filament edges and joint meshes for nodes, rebuilding one only when an
 * input it was built from has changed. An edge lookup reads the current sync from the curve
 * source, derives end styles and shared tangents from the nodes at both ends, and reuses the
 * cached entry only if all of these match. A joint lookup first decides whether the node is a
 * joint, then reuses its quads only if the node sync, the ordered filament ids and each filament's
 * cached sync are all current. Every rebuild bumps the builds counter.
 */
package com.fendedor.flowline.client.curve;

import com.fendedor.flowline.client.ClientCurves;
import com.fendedor.flowline.curve.Aabb;
import com.fendedor.flowline.curve.CurveEdge;
import com.fendedor.flowline.curve.CurveGraph;
import com.fendedor.flowline.curve.JointRules;
import com.fendedor.flowline.curve.MeshQuad;
import com.fendedor.flowline.curve.TubeMesh;
import com.fendedor.flowline.curve.Vec3d;
import com.fendedor.flowline.network.curve.CurveEdgesPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Meshes per filament and joint, rebuilt only when a sync changed. */
public final class MeshCache {

    /** Bends straighter than this pass through a node without a joint. */
    private static final double SMOOTH = 0.95;

    private final ClientCurves curves;

    public MeshCache(ClientCurves curves) {
        this.curves = curves;
    }

    private record EdgeEntry(
            CurveEdgesPayload.EdgeSync sync,
            TubeMesh.EndStyle start,
            TubeMesh.EndStyle end,
            Vec3d startTangent,
            Vec3d endTangent,
            List<MeshQuad> quads,
            Aabb bounds) {}

    private record JointEntry(CurveEdgesPayload.NodeSync sync, List<Long> edges, List<MeshQuad> quads) {}

    /**
     * Keyed by edge id; the joint map below is keyed by node id.
     */
    private final Map<Long, EdgeEntry> edges = new HashMap<>();
    private final Map<Long, JointEntry> joints = new HashMap<>();

    /** How many times meshing actually ran. */
    private int builds;

    public List<MeshQuad> edge(long id) {
        EdgeEntry entry = edgeEntry(id);
        return entry == null ? List.of() : entry.quads();
    }

    /** The filament's bounding box, or null if it is gone. */
    public Aabb bounds(long id) {
        EdgeEntry entry = edgeEntry(id);
        return entry == null ? null : entry.bounds();
    }

    /**
     * Style and tangents are recomputed on every call because a neighbouring filament can change
     * the ends of this one without this filament's own sync changing.
     */
    private EdgeEntry edgeEntry(long id) {
        CurveEdgesPayload.EdgeSync sync = curves.edge(id);
        // A vanished filament drops its entry, so edge returns an empty list and bounds returns
        // null.
        if (sync == null) {
            edges.remove(id);
            return null;
        }
        TubeMesh.EndStyle start = style(sync.from());
        TubeMesh.EndStyle end = style(sync.to());
        Vec3d startTangent = shared(id, sync.from(), true);
        Vec3d endTangent = shared(id, sync.to(), false);

        EdgeEntry entry = edges.get(id);
        // Syncs are compared by reference, so a new sync object counts as a change even with equal
        // content; tangents use Objects.equals because either may be null.
        if (entry != null
                && entry.sync() == sync
                && entry.start() == start
                && entry.end() == end
                && Objects.equals(entry.startTangent(), startTangent)
                && Objects.equals(entry.endTangent(), endTangent)) {
            return entry;
        }

        builds++;
        List<Vec3d> points = sync.points();
        entry = new EdgeEntry(
                sync,
                start,
                end,
                startTangent,
                endTangent,
                TubeMesh.edge(points, start, end, startTangent, endTangent),
                Aabb.of(points.toArray(new Vec3d[0])).inflate(0.375));
        edges.put(id, entry);
        return entry;
    }

    /** Whether a node reads as a joint: forced, enough filaments, or a bend too sharp for one tube. */
    public boolean isJoint(long nodeId) {
        CurveEdgesPayload.NodeSync node = curves.node(nodeId);
        if (node == null) {
            return false;
        }
        List<CurveEdge> at = curves.graph().edgesAt(nodeId);
        // Example: with exactly two filaments at right angles and unit exit directions, bend is 0,
        // below 0.95, so the node becomes a joint.
        return node.force()
                || at.size() >= 3
                || at.size() == 2 && bend(nodeId, at) < SMOOTH;
    }

    private static double bend(long nodeId, List<CurveEdge> at) {
        Vec3d a = CurveGraph.exitDirection(at.get(0), nodeId);
        Vec3d b = CurveGraph.exitDirection(at.get(1), nodeId);
        // The negated dot product is largest when the two exit directions point opposite ways, so
        // a straight pass scores high.
        return -a.dot(b);
    }

    /**
     * The shared tangent where two filaments pass smoothly through a plain node, else null.
     *
     * <p>Null while the node is forced or anchored, has other than exactly two filaments, or
     * bends too sharply.
     */
    private Vec3d shared(long id, long nodeId, boolean leaving) {
        List<CurveEdge> at = curves.graph().edgesAt(nodeId);
        CurveEdgesPayload.NodeSync node = curves.node(nodeId);
        if (node == null
                || node.force()
                || node.anchorKind() != 0
                || at.size() != 2
                || bend(nodeId, at) < SMOOTH) {
            return null;
        }
        // If neither filament has this id, self falls back to the second one.
        CurveEdge self = at.get(0).id() == id ? at.get(0) : at.get(1);
        CurveEdge other = self == at.get(0) ? at.get(1) : at.get(0);
        Vec3d mine = CurveGraph.exitDirection(self, nodeId);
        Vec3d theirs = CurveGraph.exitDirection(other, nodeId);
        // At a straight pass theirs is about the negation of mine, so the difference lies along
        // mine and blends both directions into one axis.
        Vec3d along = mine.sub(theirs).normalize();
        // At the start node mine already runs along the filament; at the end node it points back,
        // so flipping keeps both tangents running from the start node toward the end node.
        return leaving ? along : along.scale(-1);
    }

    public List<MeshQuad> joint(long nodeId) {
        if (!isJoint(nodeId)) {
            joints.remove(nodeId);
            return List.of();
        }
        CurveEdgesPayload.NodeSync sync = curves.node(nodeId);
        CurveGraph graph = curves.graph();
        List<Long> ids = new ArrayList<>();
        for (CurveEdge e : graph.edgesAt(nodeId)) {
            ids.add(e.id());
        }
        JointEntry entry = joints.get(nodeId);
        // An id with no cached edge entry, or a cached entry holding an older sync, also forces a
        // rebuild, so a changed filament rebuilds its joint even when the node is unchanged.
        if (entry != null && entry.sync() == sync
                && entry.edges().equals(ids)
                && ids.stream().allMatch(i -> edges.containsKey(i) && edges.get(i).sync() == curves.edge(i))) {
            return entry.quads();
        }

        builds++;
        double[] diameters = new double[ids.size()];
        int i = 0;
        // This second pass over edgesAt fills diameters by position, so each diameter lines up
        // with the id collected in the first pass at the same index.
        for (CurveEdge e : graph.edgesAt(nodeId)) {
            diameters[i++] = e.diameter();
        }
        // The joint opens a sixteenth of a block over the joint radius.
        List<MeshQuad> quads = TubeMesh.joint(
                sync.pos(),
                JointRules.jointRadius(diameters, sync.force() || ids.size() == 2) + 1.0 / 16.0);
        joints.put(nodeId, new JointEntry(sync, ids, quads));
        return quads;
    }

    /**
     * Only the edge entry goes; a joint using this filament then rebuilds too, because its check
     * needs a cached edge entry.
     */
    public void invalidate(long id) {
        edges.remove(id);
    }

    /** Drop entries for gone curves. */
    public void prune() {
        // Lookups drop only the ids they are asked about, so this sweeps entries whose filament or
        // node is no longer synced.
        edges.keySet().removeIf(id -> curves.edge(id) == null);
        joints.keySet().removeIf(id -> curves.node(id) == null);
    }

    public int builds() {
        return builds;
    }

    /** How a filament ends at a node. */
    private TubeMesh.EndStyle style(long nodeId) {
        CurveEdgesPayload.NodeSync node = curves.node(nodeId);
        if (node == null) {
            return TubeMesh.EndStyle.NONE;
        }
        int degree = curves.graph().edgesAt(nodeId).size();
        // Forced nodes and nodes with three or more filaments are always joints, so the tube ends
        // bare there.
        if (node.force() || degree >= 3) {
            return TubeMesh.EndStyle.NONE; // joints own the area there.
        }
        if (node.anchorKind() == 2) {
            return node.extract() ? TubeMesh.EndStyle.RING : TubeMesh.EndStyle.COLLAR;
        }
        if (node.anchorKind() == 1) {
            return TubeMesh.EndStyle.NONE;
        }
        // A loose chain end gets a cap.
        return degree == 1 ? TubeMesh.EndStyle.CAP : TubeMesh.EndStyle.NONE;
    }
}
