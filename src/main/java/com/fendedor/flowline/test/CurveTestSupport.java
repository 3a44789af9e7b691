/*
 * Lets curve game tests work in template-relative coordinates while the curve graph works in
 * absolute ones. It also records which nodes each test owns, keyed by its GameTestHelper. node
 * creates and tracks a node, and edge solves and stores a single span between two such nodes.
 * trackArea adopts any other node inside the test volume. clear is the last call a test makes: it
 * removes the edges at every tracked node, then the nodes, then drops the helper's entry.
 */
package com.fendedor.flowline.test;

import com.fendedor.flowline.curve.CurveEdge;
import com.fendedor.flowline.curve.CurveNode;
import com.fendedor.flowline.curve.CurveSolver;
import com.fendedor.flowline.curve.EndCondition;
import com.fendedor.flowline.curve.SolvedChain;
import com.fendedor.flowline.curve.SolvedSpan;
import com.fendedor.flowline.curve.Vec3d;
import com.fendedor.flowline.curved.Anchor;
import com.fendedor.flowline.curved.CurveData;
import com.fendedor.flowline.curved.EdgeInfo;
import com.fendedor.flowline.pipe.PipeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

/// Plumbing shared by the curve game tests: coordinate conversion and the
/// per-test registry. Every node a test creates is tracked here, so cleanup
/// only removes that test's curves.
final class CurveTestSupport {

    /**
     * Maps each running test's helper to the ids of the nodes it owns. The keys are weak, so an
     * entry whose helper is no longer reachable can disappear even if clear was never called.
     * Every method that touches the map is synchronized.
     */
    private static final Map<GameTestHelper, List<Long>> MADE
            = new WeakHashMap<>();

    private CurveTestSupport() {}

    /// Record a node a test created so [#clear] can remove it.
    static synchronized void track(GameTestHelper h, long node) {
        // The first node tracked for a helper creates its list. A later id is appended even if it
        // is already present.
        MADE.computeIfAbsent(h, k -> new ArrayList<>()).add(node);
    }

    /// Template-relative position in an absolute Vec3d, as the graph wants.
    static Vec3d abs(GameTestHelper h, Vec3 rel) {
        // Only the position is converted. The Vec3 result is copied field by field into the
        // graph's Vec3d type.
        Vec3 a = h.absoluteVec(rel);
        return new Vec3d(a.x, a.y, a.z);
    }

    /// Template-relative anchor in an absolute one — pipe and block faces carry
    /// block positions, and GameTestHelper offsets those separately.
    static Anchor abs(GameTestHelper h, Anchor anchor) {
        // Only PipeFace and BlockFace carry a BlockPos, so only they need offsetting. Each is
        // rebuilt with the same face.
        if (anchor instanceof Anchor.PipeFace p) {
            return new Anchor.PipeFace(h.absolutePos(p.pos()), p.face());
        }
        if (anchor instanceof Anchor.BlockFace b) {
            return new Anchor.BlockFace(h.absolutePos(b.pos()), b.face());
        }
        // Any other anchor, such as Anchor.FREE, has no block position and is returned unchanged.
        return anchor;
    }

    /// Create a node whose `pos` is template-relative, as every curve test
    /// thinks in. `anchor` is relative too.
    static long node(GameTestHelper h, Vec3 rel, Anchor anchor, PipeType type) {
        CurveData data = CurveData.get(h.getLevel());
        // The id is allocated before the node exists, so the same id can go into the CurveNode and
        // into the registry.
        long id = data.newNodeId();
        // Both the position and the anchor are converted to absolute values before they reach the
        // graph. The false flag is passed through as it stands.
        data.putNode(new CurveNode(id, abs(h, rel), false), abs(h, anchor), type);
        // Tracking happens only after putNode, so clear never sees an id for a node that was never
        // stored.
        track(h, id);
        return id;
    }

    /// A single-span edge of `type` between two existing nodes, solved with
    /// the given end conditions.
    static long edge(GameTestHelper h, long from, long to, PipeType type,
                     EndCondition start, EndCondition end) {
        CurveData data = CurveData.get(h.getLevel());
        // Throws if either id is not a node in this level's graph, so both nodes must be created
        // first.
        Vec3d a = data.graph().node(from).orElseThrow().pos();
        Vec3d b = data.graph().node(to).orElseThrow().pos();
        // The same 0.375 is passed to the solver and stored in the CurveEdge below, so the stored
        // edge matches the shape that was solved. An unsolvable pair fails the test with both
        // absolute end points in the message.
        SolvedChain chain = CurveSolver
                .solve(List.of(a, b), 0.375, start, end)
                .orElseThrow(() -> new GameTestAssertException(Component.literal("no shape from " + a + " to " + b), 0));
        // With only two points in the chain, the first span is the whole path from a to b.
        SolvedSpan span = chain.spans().get(0);
        long id = data.newEdgeId();
        data.putEdge(new CurveEdge(id, from, to, 0.375, span),
                new EdgeInfo(type, -1, start, end));
        return id;
    }

    /// Track every node standing in the test's 10×7×10 volume that isn't
    /// tracked yet, so [#clear] removes it too.
    static synchronized void trackArea(GameTestHelper h) {
        CurveData data = CurveData.get(h.getLevel());
        // Reuses the list that node and track fill, so nodes a test made directly are not added
        // twice.
        List<Long> made = MADE.computeIfAbsent(h, k -> new ArrayList<>());
        for (CurveNode node : data.graph().nodes()) {
            // Each node's absolute position is turned back into template-relative coordinates
            // before the bounds check.
            Vec3 rel = h.relativeVec(new Vec3(node.pos().x(), node.pos().y(), node.pos().z()));
            // The bounds cover every block of the volume: x and z from 0 up to 10 and y from 0 up
            // to 7. For example, a node at relative (9.5, 2.5, 4.5) is adopted, but one at
            // (10.5, 2.5, 4.5) fails x < 10 and is skipped.
            if (rel.x >= 0 && rel.x < 10 && rel.y >= 0 && rel.y < 7 && rel.z >= 0 && rel.z < 10
                    && !made.contains(node.id())) {
                made.add(node.id());
            }
        }
    }

    /// Remove every tracked node and the edges touching them, then forget the
    /// test's registry entry.
    static synchronized void clear(GameTestHelper h) {
        CurveData data = CurveData.get(h.getLevel());
        // A helper with no entry yields an empty list, so clear on a test that made nothing
        // removes nothing.
        List<Long> nodes = MADE.getOrDefault(h, List.of());
        for (long id : nodes) {
            // All edges at tracked nodes go before any node is removed. An edge reached from both
            // of its end nodes has already been removed by the time its second node is visited,
            // because the second lookup reads the graph again.
            for (CurveEdge edge : data.graph().edgesAt(id)) data.removeEdge(edge.id());
        }
        for (long id : nodes) {
            // The presence check skips ids that are already gone, for example an id that was
            // tracked twice or a node removed by the test itself.
            if (data.graph().node(id).isPresent()) data.removeNode(id);
        }
        // Removes the helper's entry so a later clear or trackArea starts empty.
        MADE.remove(h);
    }

    /// Template-relative block position.
    static BlockPos rel(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }
}
