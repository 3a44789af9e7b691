/*
 * Game tests for the curved-pipe placement rules: joint radius and the end/transition flag from
 * edge diameters, the angle and joint-containment checks, the face tolerance, reach, cost planning
 * and the full PlacementValidator. Each test builds its inputs by hand, calls the rule and asserts
 * the outcome through GameTestHelper, then calls succeed. Validator tests pair a CurveGraph of
 * existing pipes with a PlacementCandidate of new nodes and edges and a fake BlockShapes world
 * from cubes. Each expects either no error or one specific PlaceError. Nothing is shared between
 * tests; every graph and world is built fresh.
 */
package com.fendedor.flowline.test;

import com.fendedor.flowline.curve.Aabb;
import com.fendedor.flowline.curve.BlockShapes;
import com.fendedor.flowline.curve.CostPlan;
import com.fendedor.flowline.curve.CurveEdge;
import com.fendedor.flowline.curve.CurveGraph;
import com.fendedor.flowline.curve.CurveNode;
import com.fendedor.flowline.curve.FaceAttachment;
import com.fendedor.flowline.curve.JointRules;
import com.fendedor.flowline.curve.PlaceError;
import com.fendedor.flowline.curve.PlacementCandidate;
import com.fendedor.flowline.curve.PlacementValidator;
import com.fendedor.flowline.curve.Reach;
import com.fendedor.flowline.curve.SolvedSpan;
import com.fendedor.flowline.curve.Vec3d;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.gametest.framework.GameTestHelper;

public class CurveRulesGameTests {

    /**
     * D is the diameter every test edge uses. R is half of it (0.1875) and R2 is R·√2 ≈ 0.265, the
     * widened joint radius the tests expect for three edges or a forced joint.
     */
    private static final double D = 0.375;
    private static final double R = 0.1875;
    private static final double R2 = R * Math.sqrt(2);

    /**
     * Inclusive tolerance check, so a value exactly eps away still counts as near.
     */
    private static boolean near(double a, double b, double eps) { return Math.abs(a - b) <= eps; }

    private static Vec3d v(double x, double y, double z) { return new Vec3d(x, y, z); }

    /** A unit direction whose dot with +X is {@code dot}. */
    private static Vec3d atDot(double dot) {
        // Gives (dot, √(1−dot²), 0), a unit vector in the XY plane; e.g. dot 0.5 gives (0.5,
        // 0.866, 0), 60° from +X. Only meaningful for |dot| ≤ 1, otherwise the square root yields
        // NaN.
        return v(dot, Math.sqrt(1 - dot * dot), 0);
    }

    public static void jointRadiusFollowsTheRules(GameTestHelper helper) {
        // A single diameter is expected to give half of it, and several diameters use the widest:
        // {D, 0.5} gives 0.25, not R. A third edge or the force flag multiplies by √2.
        helper.assertTrue(near(JointRules.pipeRadius(D), R, 1.0e-12), "pipe radius is half the diameter");

        helper.assertTrue(near(JointRules.jointRadius(new double[]{D}, false), R, 1.0e-12), "one edge");
        helper.assertTrue(near(JointRules.jointRadius(new double[]{D, D}, false), R, 1.0e-12), "two edges");
        helper.assertTrue(near(JointRules.jointRadius(new double[]{D, D, D}, false), R2, 1.0e-12), "three edges: ·√2");
        helper.assertTrue(near(JointRules.jointRadius(new double[]{D, D}, true), R2, 1.0e-12), "forced joint: ·√2");
        helper.assertTrue(near(JointRules.jointRadius(new double[]{D, 0.5}, false), 0.25, 1.0e-12),
                "the widest edge counts");
        helper.succeed();
    }

    public static void endOrTransitionFlag(GameTestHelper helper) {
        // Expected flag: true for one unforced edge or two edges of unequal diameter; false when
        // forced, for two equal diameters passing straight through, or for three edges.
        helper.assertTrue(JointRules.endOrTransition(new double[]{D}, false), "a lone end");
        helper.assertTrue(!JointRules.endOrTransition(new double[]{D}, true), "a forced joint is not an end");
        helper.assertTrue(!JointRules.endOrTransition(new double[]{D, D}, false), "two equal edges pass through");
        helper.assertTrue(JointRules.endOrTransition(new double[]{D, 0.5}, false), "two different widths make a transition");
        helper.assertTrue(!JointRules.endOrTransition(new double[]{D, D, D}, false), "three edges make a joint");
        helper.succeed();
    }

    public static void nodeInJointUsesSquaredRadius(GameTestHelper helper) {
        // 0.19 passes and 0.2 fails against radius 0.2, so the test expects a strict
        // distance-less-than-radius comparison.
        helper.assertTrue(JointRules.nodeInJoint(v(0, 0, 0), v(0.19, 0, 0), 0.2), "inside the joint");
        helper.assertTrue(!JointRules.nodeInJoint(v(0, 0, 0), v(0.2, 0, 0), 0.2), "on the joint's edge is outside");
        helper.succeed();
    }

    public static void angleRulesHold(GameTestHelper helper) {
        Vec3d a = v(1, 0, 0);
        // Every call compares against +X with pipe radii R and R and joint radius R2. Dot 0.05
        // (≈87°) and 0.5 (60°) pass, while 0.9 (≈26°) and 0.9995 fail.
        helper.assertTrue(!JointRules.angleTooSmall(a, atDot(0.05), R, R, R2), "wide angles pass at once");
        helper.assertTrue(JointRules.angleTooSmall(a, atDot(0.9995), R, R, R2), "nearly the same direction fails at once");
        helper.assertTrue(!JointRules.angleTooSmall(a, atDot(0.5), R, R, R2), "60° leaves room for both pipes");
        helper.assertTrue(JointRules.angleTooSmall(a, atDot(0.9), R, R, R2), "26° does not");
        helper.succeed();
    }

    // ---- the placement validator -------------------------------------------------

    private static final Aabb CUBE = new Aabb(0, 0, 0, 1, 1, 1);

    /**
     * A tiny fake world: a set of unit cubes, each with its own shape. What it knows is the shape
     * of a block, never what block it is — which is all the rules need.
     */
    private static BlockShapes cubes(int[]... cells) {
        // Each lookup scans the given cells in order, so cubes() with no cells is a world with no
        // shapes anywhere, and a repeated cell still yields a single box.
        return new BlockShapes() {
            private List<Aabb> at(int x, int y, int z) {
                // A listed cell is a full unit cube at its own coordinates; collision and outline
                // return the same box.
                for (int[] c : cells) if (c[0] == x && c[1] == y && c[2] == z) return List.of(new Aabb(x, y, z, x + 1, y + 1, z + 1));
                return List.of();
            }
            @Override public List<Aabb> collision(int x, int y, int z) { return at(x, y, z); }
            @Override public List<Aabb> outline(int x, int y, int z) { return at(x, y, z); }
        };
    }

    /**
     * Every test edge has diameter D and the straight span from CurveGraphGameTests between the
     * two points.
     */
    private static CurveEdge edge(long id, long from, long to, Vec3d a, Vec3d b) {
        return new CurveEdge(id, from, to, D, CurveGraphGameTests.straight(a, b));
    }

    private static PlacementCandidate place(List<CurveNode> nodes, List<CurveEdge> edges) {
        // Candidates built here pass an empty set and an empty attachment map, so no end is tied
        // to a face; only validateRejectsFloatingAttachment supplies a map.
        return new PlacementCandidate(nodes, edges, Set.of(), Map.of());
    }

    /**
     * The face test: with the correct face a pipe end lies within 0.01 of it; a wrong face never
     * does.
     */
    public static void onFaceRulesHold(GameTestHelper helper) {
        List<Aabb> cube = List.of(CUBE);

        // Only y varies from the top at 1.0: 0.0099 lies inside the 0.01 band and 0.0101 outside.
        // (1.02, 1, 0.5) is level with the face but 0.02 past its x edge.
        helper.assertTrue(PlacementValidator.onFace(v(0.5, 1.0099, 0.5), 1, cube),
                "within 0.01 of the top");
        helper.assertTrue(!PlacementValidator.onFace(v(0.5, 1.0101, 0.5), 1, cube),
                "beyond 0.01 of the top");
        helper.assertTrue(!PlacementValidator.onFace(v(1.02, 1.0, 0.5), 1, cube),
                "beside the top face");

        // Face order these centres imply: 0 bottom (y=0), 1 top (y=1), 2 and 3 the z=0 and z=1
        // sides, 4 and 5 the x=0 and x=1 sides. opposite pairs each face with the one across the
        // cube.
        Vec3d[] centres = { v(0.5, 0, 0.5), v(0.5, 1, 0.5), v(0.5, 0.5, 0), v(0.5, 0.5, 1), v(0, 0.5, 0.5), v(1, 0.5, 0.5) };
        int[] opposite = { 1, 0, 3, 2, 5, 4 };
        for (int face = 0; face < 6; face++) {
            helper.assertTrue(PlacementValidator.onFace(centres[face], face, cube),
                    "face " + face + " holds its centre");
            helper.assertTrue(!PlacementValidator.onFace(centres[opposite[face]], face, cube),
                    "face " + face + " not the opposite");
        }

        // With an empty shape list there is no face to lie on, even at a point that would sit on a
        // full cube's top.
        helper.assertTrue(!PlacementValidator.onFace(v(0.5, 1, 0.5), 1, List.of()),
                "a block without a shape has no face");
        helper.succeed();
    }

    public static void reachAddsOneBlock(GameTestHelper helper) {
        // Reach 4.5 allows 5.5 blocks inclusive: exactly 5.5 passes, 5.5001 fails.
        helper.assertTrue(!Reach.tooFar(v(0, 0, 0), 4.5, v(5.5, 0, 0)), "exactly reach + 1 is allowed");
        helper.assertTrue(Reach.tooFar(v(0, 0, 0), 4.5, v(5.5001, 0, 0)), "beyond reach + 1 is too far");
        helper.succeed();
    }

    public static void costPlanRefundsAndCharges(GameTestHelper helper) {
        SolvedSpan four =
                CurveGraphGameTests.straight(v(0, 0, 0), v(4, 0, 0));
        SolvedSpan three =
                CurveGraphGameTests.straight(v(0, 0, 0), v(3, 0, 0));
        SolvedSpan five =
                CurveGraphGameTests.straight(v(0, 0, 0), v(5, 0, 0));

        // Straight spans are expected to cost their length in blocks, which makes the sums below
        // exact.
        helper.assertTrue(four.cost() == 4 && three.cost() == 3 && five.cost() == 5, "span costs");

        // new minus old: a longer pipe charges, a shorter one refunds
        helper.assertTrue(CostPlan.required(List.of(four, three), List.of(five)) == 2, "new minus old");
        // The first list holds the new spans and the second the old ones: 4 + 3 − 5 = 2 to pay,
        // and 3 − 5 = −2 back.
        helper.assertTrue(CostPlan.required(List.of(three), List.of(five)) == -2, "a shorter pipe refunds");

        // Arguments read as cost, amount held and creative. Cost 2 with 1 held fails unless
        // creative, and a negative cost passes even with nothing held.
        helper.assertTrue(!CostPlan.affordable(2, 1, false) && CostPlan.affordable(2, 1, true), "creative pays nothing");
        helper.assertTrue(CostPlan.affordable(-3, 0, false), "a refund is always affordable");
        helper.succeed();
    }

    public static void validateAcceptsFreeEdge(GameTestHelper helper) {
        Vec3d a = v(0, 0.5, 0.5), b = v(4, 0.5, 0.5);
        PlacementCandidate c = place(
                List.of(new CurveNode(1, a, false), new CurveNode(2, b, false)),
                List.of(edge(1, 1, 2, a, b)));

        // An empty graph and an empty world, so nothing can collide with the 4-block edge along x
        // at y=0.5, z=0.5.
        helper.assertTrue(PlacementValidator.validate(new CurveGraph(), c, cubes()).isEmpty(), "nothing in the way");
        helper.succeed();
    }

    public static void validateRejectsEdgeThroughBlock(GameTestHelper helper) {
        Vec3d a = v(0, 0.5, 0.5), b = v(4, 0.5, 0.5);
        PlacementCandidate c = place(
                List.of(new CurveNode(1, a, false), new CurveNode(2, b, false)),
                List.of(edge(1, 1, 2, a, b)));

        // The cube at (2,0,0) fills x 2–3, y 0–1, z 0–1, and the edge's centre line at y=0.5,
        // z=0.5 runs straight through it.
        helper.assertTrue(PlacementValidator.validate(new CurveGraph(), c, cubes(new int[]{2, 0, 0}))
                .equals(Optional.of(PlaceError.INTERSECT_BLOCK)), "a pipe cannot go through a block");
        helper.succeed();
    }

    public static void edgeRestingOnBlocksIsAllowed(GameTestHelper helper) {
        // The centre plane sits D/2 above the floor block's top, so the pipe's own surface
        // touches the block and goes no higher.
        Vec3d a = v(0, 1.1875, 0.5), b = v(4, 1.1875, 0.5);
        PlacementCandidate c = place(
                List.of(new CurveNode(1, a, false), new CurveNode(2, b, false)),
                List.of(edge(1, 1, 2, a, b)));

        // Four cubes cover x 0–4 under the whole edge, so every part of the pipe rests on a block
        // top.
        BlockShapes floor = cubes(new int[]{0, 0, 0}, new int[]{1, 0, 0}, new int[]{2, 0, 0}, new int[]{3, 0, 0});
        helper.assertTrue(PlacementValidator.validate(new CurveGraph(), c, floor).isEmpty(),
                "a pipe may lie on the floor");
        helper.succeed();
    }

    public static void validateRejectsCrossingPipes(GameTestHelper helper) {
        CurveGraph g = new CurveGraph();
        // The existing pipe runs along x at z=2, between nodes 11 and 12.
        g.putNode(new CurveNode(11, v(0, 0.5, 2), false));
        g.putNode(new CurveNode(12, v(4, 0.5, 2), false));
        g.putEdge(edge(1, 11, 12, v(0, 0.5, 2), v(4, 0.5, 2)));

        // A pipe along +Z that crosses it mid-air.
        Vec3d a = v(2, 0.5, 0), b = v(2, 0.5, 4);
        PlacementCandidate across = place(
                List.of(new CurveNode(21, a, false), new CurveNode(22, b, false)),
                List.of(edge(2, 21, 22, a, b)));
        // The new edge along z at x=2 meets the old one at (2, 0.5, 2), away from every node of
        // either pipe.
        helper.assertTrue(PlacementValidator.validate(g, across, cubes())
                .equals(Optional.of(PlaceError.INTERSECT_PIPE)), "pipes cannot cross");

        // A pipe that leaves an existing node is allowed to touch its pipe.
        Vec3d end = v(4, 0.5, 4);
        // The branch starts at node 12, which comes from the graph; the candidate lists only its
        // new node. Edge id 2 and node 22 are reused because each candidate is validated alone
        // against the unchanged g.
        PlacementCandidate branch = place(
                List.of(new CurveNode(22, end, false)),
                List.of(edge(2, 12, 22, v(4, 0.5, 2), end)));
        helper.assertTrue(PlacementValidator.validate(g, branch, cubes()).isEmpty(),
                "a pipe may leave another's node");
        helper.succeed();
    }

    public static void validateRejectsSameDirectionBranch(GameTestHelper helper) {
        CurveGraph g = new CurveGraph();
        g.putNode(new CurveNode(11, v(0, 0, 0), false));
        g.putNode(new CurveNode(12, v(4, 0, 0), false));
        g.putEdge(edge(1, 11, 12, v(0, 0, 0), v(4, 0, 0)));

        // A second pipe leaving node 11 nearly straight along +X — it runs inside the first pipe.
        Vec3d end = v(4, 0.05, 0);
        // The end (4, 0.05, 0) gives a direction whose dot with +X is about 0.99992, closer to +X
        // than even the 0.9995 case in angleRulesHold.
        PlacementCandidate c = place(
                List.of(new CurveNode(21, end, false)),
                List.of(edge(2, 11, 21, v(0, 0, 0), end)));
        helper.assertTrue(PlacementValidator.validate(g, c, cubes())
                .equals(Optional.of(PlaceError.ANGLE_TOO_SMALL)),
                "two pipes cannot leave a node the same way");
        helper.succeed();
    }

    public static void validateRejectsNodeInJoint(GameTestHelper helper) {
        // Pipes from (0,0,0) along +X and along +Z. A third pipe ends 0.2 blocks out along -X —
        // short of the joint radius √2·R ≈ 0.265, so it would be swallowed.
        CurveGraph g = new CurveGraph();
        g.putNode(new CurveNode(1, v(0, 0, 0), false));
        g.putNode(new CurveNode(2, v(4, 0, 0), false));
        g.putNode(new CurveNode(3, v(0, 0, 4), false));
        g.putEdge(edge(1, 1, 2, v(0, 0, 0), v(4, 0, 0)));
        g.putEdge(edge(2, 1, 3, v(0, 0, 0), v(0, 0, 4)));

        Vec3d stub = v(-0.2, 0, 0);
        // The span is built directly from its two points and 0.2 rather than through straight.
        CurveEdge shortEdge = new CurveEdge(3, 1, 4, D,
                new SolvedSpan(List.of(v(0, 0, 0), stub), 0.2));
        // Only the new node 4 is listed. The expected error arises only if node 1's two existing
        // edges and this candidate edge are counted together, giving three.
        PlacementCandidate c = place(List.of(new CurveNode(4, stub, false)), List.of(shortEdge));

        helper.assertTrue(PlacementValidator.validate(g, c, cubes())
                .equals(Optional.of(PlaceError.NODE_IN_JOINT)),
                "a third edge makes a joint of radius 0.265, and its far end lies inside it");
        helper.succeed();
    }

    public static void validateRejectsFloatingAttachment(GameTestHelper helper) {
        BlockShapes block = cubes(new int[]{0, 0, 0});
        Vec3d top = v(0.5, 1, 0.5);
        Vec3d above = v(0.5, 1.5, 0.5);

        // An end half a block above the top face is not on the face.
        PlacementCandidate lifted = new PlacementCandidate(
                List.of(new CurveNode(1, above, false), new CurveNode(2, v(0.5, 3.5, 0.5), false)),
                List.of(edge(1, 1, 2, above, v(0.5, 3.5, 0.5))), Set.of(),
                Map.of(1L, new FaceAttachment(0, 0, 0, 1)));
        // The attachment ties node 1 to block (0,0,0) and face 1, the top in onFace's order. The
        // end at y=1.5 is 0.5 off that face, far outside the 0.01 band, and the expected error is
        // INTERSECT_BLOCK.
        helper.assertTrue(PlacementValidator.validate(new CurveGraph(), lifted, block)
                .equals(Optional.of(PlaceError.INTERSECT_BLOCK)),
                "an end half a block above the face is not on it");

        // The same end lying on the top of the block at y=1 is fine.
        PlacementCandidate attached = new PlacementCandidate(
                List.of(new CurveNode(1, top, false), new CurveNode(2, v(0.5, 3, 0.5), false)),
                List.of(edge(1, 1, 2, top, v(0.5, 3, 0.5))), Set.of(),
                Map.of(1L, new FaceAttachment(0, 0, 0, 1)));
        // At y=1 the end sits exactly on the top face, and its edge rises straight up to y=3, away
        // from the block.
        helper.assertTrue(PlacementValidator.validate(new CurveGraph(), attached, block).isEmpty(),
                "an end on the face, leaving it, is fine");
        helper.succeed();
    }

}
