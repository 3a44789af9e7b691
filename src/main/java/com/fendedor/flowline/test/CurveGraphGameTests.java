/*
 * Game tests of CurveGraph as a plain data structure, with no level involved. Nodes and edges are
 * put in, found through the segment box index and by ray casts, and removed again. addStraight
 * gives most tests the same shape: two nodes whose ids are derived from the edge id, and an edge
 * between them that carries a straight span. The insertion and removal rules are checked by
 * catching the exceptions CurveGraph throws.
 */
package com.fendedor.flowline.test;

import com.fendedor.flowline.curve.Aabb;
import com.fendedor.flowline.curve.CurveEdge;
import com.fendedor.flowline.curve.CurveGraph;
import com.fendedor.flowline.curve.CurveNode;
import com.fendedor.flowline.curve.CurveSolver;
import com.fendedor.flowline.curve.EndCondition;
import com.fendedor.flowline.curve.RayHit;
import com.fendedor.flowline.curve.SegmentBox;
import com.fendedor.flowline.curve.SolvedSpan;
import com.fendedor.flowline.curve.Vec3d;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.gametest.framework.GameTestHelper;

/**
 * Tests of the network data structure: the broadphase segment index, exact
 * ray queries and the removal rules. No level is involved.
 */
public class CurveGraphGameTests {

    /**
     * Passed as each edge's width; the raycast test finds the surface D / 2 = 0.1875 from the
     * centre line.
     */
    private static final double D = 0.375;

    private static boolean near(double a, double b, double eps) {
        return Math.abs(a - b) <= eps;
    }

    private static Vec3d v(double x, double y, double z) {
        return new Vec3d(x, y, z);
    }

    /** A straight span between two points. */
    static SolvedSpan straight(Vec3d a, Vec3d b) {
        // Subdivide into segments of about half a block.
        int segments = (int) Math.round(Math.sqrt(a.distanceSq(b)) / 0.5);
        // For a 4-block run, round(4 / 0.5) = 8 segments; points are interpolated from a, so the
        // last one is exactly b.
        List<Vec3d> points = new ArrayList<>();
        for (int i = 0; i <= segments; i++) {
            points.add(a.add(b.sub(a).scale(i / (double) segments)));
        }
        return new SolvedSpan(points, 0.5);
    }

    private static void addStraight(CurveGraph g, long id, Vec3d a, Vec3d b) {
        // Edge 1 gets nodes 11 and 12; the nodes are put in first because putEdge refuses an edge
        // whose node is missing.
        g.putNode(new CurveNode(id * 10 + 1, a, false));
        g.putNode(new CurveNode(id * 10 + 2, b, false));
        g.putEdge(new CurveEdge(id, id * 10 + 1, id * 10 + 2, D, straight(a, b)));
    }

    /** The index finds edges by region and forgets them again. */
    public static void graphIndexesAndForgetsEdges(GameTestHelper h) {
        CurveGraph g = new CurveGraph();
        addStraight(g, 1, v(0, 0.5, 0.5), v(4, 0.5, 0.5));

        // The query covers x 1..2 around the edge, which runs along y = 0.5, z = 0.5 from x = 0 to
        // x = 4.
        List<SegmentBox> near = g.boxesNear(new Aabb(1, 0, 0, 2, 1, 1));
        h.assertTrue(!near.isEmpty() && near.stream().allMatch(box -> box.edgeId() == 1),
                "the edge is found where it runs");
        // Distinct segment indices equal the box count, so no segment is returned twice.
        h.assertTrue(near.stream().map(SegmentBox::segment).distinct().count() == near.size(),
                "no box twice");

        h.assertTrue(g.edgesAt(11).size() == 1 && g.edgesAt(12).size() == 1, "both nodes know the edge");

        // Removing the edge must clear both the spatial index and the per-node edge lists.
        g.removeEdge(1);
        h.assertTrue(g.boxesNear(new Aabb(1, 0, 0, 2, 1, 1)).isEmpty(), "a removed edge leaves the index");
        h.assertTrue(g.edgesAt(11).isEmpty() && g.edge(1).isEmpty(), "and its nodes");
        h.succeed();
    }

    /** Regions far away from the edge find nothing. */
    public static void boxesNearSkipsFarEdges(GameTestHelper h) {
        CurveGraph g = new CurveGraph();
        addStraight(g, 1, v(0, 0.5, 0.5), v(4, 0.5, 0.5));
        // The second edge runs 20 blocks away on z, far outside the queried region.
        addStraight(g, 2, v(0, 0.5, 20.5), v(4, 0.5, 20.5));

        List<SegmentBox> near = g.boxesNear(new Aabb(0, 0, 0, 5, 1, 1));
        h.assertTrue(!near.isEmpty() && near.stream().noneMatch(box -> box.edgeId() == 2), "a far edge is not returned");
        h.succeed();
    }

    public static void raycastPicksNearestEdge(GameTestHelper h) {
        CurveGraph g = new CurveGraph();
        // two edges stacked above each other; the upper one must be hit
        addStraight(g, 1, v(0, 1, 0.5), v(4, 1, 0.5));
        addStraight(g, 2, v(0, 3, 0.5), v(4, 3, 0.5));

        // The ray goes down at x = 2.2 and crosses the edge at y = 3 before the one at y = 1.
        RayHit hit = g.raycast(v(2.2, 5, 0.5), v(0, -1, 0), 10).orElseThrow();
        h.assertTrue(hit.edgeId() == 2, "the upper edge is nearer, got " + hit.edgeId());
        // The upper pipe's top is at 3 + 0.1875, so the distance is 5 - 3.1875 = 1.8125.
        h.assertTrue(near(hit.distance(), 5 - 3 - D / 2, 1e-9), "distance " + hit.distance());
        // inside segment 4, which runs x 2.0..2.5
        h.assertTrue(hit.segment() == 4 && near(hit.along(), 0.4, 1e-9), "segment 2..2.5 at 40%, got " + hit);
        // With 8 segments of 0.5, x = 2.2 is 0.2 into segment 4, which makes along 0.2 / 0.5 =
        // 0.4.
        h.assertTrue(near(hit.point().x(), 2.2, 1e-9) && near(hit.point().y(), 3 + D / 2, 1e-9),
                "hit point " + hit.point());

        h.assertTrue(g.raycast(v(2.2, 5, 0.5), v(0, 1, 0), 10).isEmpty(), "looking away hits nothing");
        h.succeed();
    }

    public static void removingConnectedNodeFails(GameTestHelper h) {
        CurveGraph g = new CurveGraph();
        addStraight(g, 1, v(0, 0.5, 0.5), v(4, 0.5, 0.5));

        boolean refused = false;
        try {
            // Node 11 still carries edge 1, so removal must throw and leave the node in place.
            g.removeNode(11);
        } catch (IllegalStateException ignored) {
            refused = true;
        }
        h.assertTrue(refused && g.node(11).isPresent(), "a node with edges stays");

        boolean missing = false;
        try {
            // Node 99 was never added, so the edge is refused and is not stored.
            g.putEdge(new CurveEdge(5, 11, 99, D, straight(v(0, 0.5, 0.5), v(1, 0.5, 0.5))));
        } catch (IllegalArgumentException ignored) {
            missing = true;
        }
        h.assertTrue(missing && g.edge(5).isEmpty(), "an edge to a missing node is refused");
        h.succeed();
    }

    /**
     * The exit direction at each node points away from the node along the
     * curve.
     */
    public static void exitDirectionPointsAwayFromNode(GameTestHelper h) {
        // the elbow: heading up, arriving heading east
        SolvedSpan elbow = CurveSolver.solve(
                        List.of(v(0, 0, 0), v(2, 2, 0)),
                        0.375, new EndCondition(v(0, 1, 0)), new EndCondition(v(1, 0, 0)))
                .orElseThrow()
                .spans().get(0);
        // Nodes 11 and 12 are not in any graph; exitDirection is static and works from the edge
        // alone.
        CurveEdge e = new CurveEdge(1, 11, 12, D, elbow);

        h.assertTrue(CurveGraph.exitDirection(e, 11).dot(v(0, 1, 0)) > 1 - 1e-9, "leaves the start upwards");
        // The curve arrives at node 12 heading east, so leaving from that node points the other
        // way, west.
        h.assertTrue(CurveGraph.exitDirection(e, 12).dot(v(-1, 0, 0)) > 1 - 1e-9, "leaves the end westwards");
        h.succeed();
    }
}
