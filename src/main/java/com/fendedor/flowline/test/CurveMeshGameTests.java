/*
 * Game tests for the tube mesh builder and the client mesh cache. Straight and solved curve
 * polylines go through TubeMesh.edge, and the tests check quad counts, corner positions in pixel
 * units, and which way each face points. TubeMesh.joint is checked as a box of bars and glass. The
 * cache tests load synced edges and nodes into ClientCurves through CurveEdgesPayload, then read
 * meshes through MeshCache. They use its build counter to see which edges get rebuilt after
 * invalidate or after a new server copy.
 */
package com.fendedor.flowline.test;

import com.fendedor.flowline.client.ClientCurves;
import com.fendedor.flowline.client.curve.MeshCache;
import com.fendedor.flowline.curve.CurveSolver;
import com.fendedor.flowline.curve.EndCondition;
import com.fendedor.flowline.curve.MeshPart;
import com.fendedor.flowline.curve.MeshQuad;
import com.fendedor.flowline.curve.SolvedSpan;
import com.fendedor.flowline.curve.TubeMesh;
import com.fendedor.flowline.curve.Vec3d;
import com.fendedor.flowline.network.curve.CurveEdgesPayload;
import com.fendedor.flowline.pipe.PipeType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.ChunkPos;

/**
 * Each public static method is a self-contained test that takes a GameTestHelper, while the
 * private helpers build inputs and filter or count quads.
 */
public class CurveMeshGameTests {

    /**
     * One pixel as a fraction of a block (1/16); the profile offsets below are multiples of it.
     */
    private static final double PX = 0.0625;

    private static Vec3d v(double x, double y, double z) {
        return new Vec3d(x, y, z);
    }

    /**
     * Returns segments+1 points spaced 0.5 along x, so straight(4) runs from x=0 to x=2; with no
     * bend, profile offsets lie purely in y and z.
     */
    private static List<Vec3d> straight(int segments) {
        List<Vec3d> points = new ArrayList<>();
        for (int i = 0; i <= segments; i++) {
            points.add(v(i * 0.5, 0, 0));
        }
        return points;
    }

    /**
     * The average of the four corners stands for the quad's position when testing which way it
     * faces.
     */
    private static Vec3d centroid(MeshQuad q) {
        return q.a().add(q.b()).add(q.c()).add(q.d()).scale(0.25);
    }

    private static long count(List<MeshQuad> quads, MeshPart part) {
        return quads.stream().filter(q -> q.part() == part).count();
    }

    /**
     * A straight tube is four rails in the corners and glass faces between them.
     */
    public static void straightTubeHasTheBlockPipeProfile(GameTestHelper h) {
        // straight(4) has 4 segments, each giving 4+4+4 = 12 quads, so 4 × 12 = 96; both ends are
        // NONE, so no end pieces are added.
        List<MeshQuad> quads = TubeMesh.edge(straight(4), TubeMesh.EndStyle.NONE, TubeMesh.EndStyle.NONE);

        // Per segment: four rails, four outer and four inner glass faces
        h.assertTrue(quads.size() == 96, "4 rails and 4+4 glass faces per segment, got " + quads.size());
        // Because the path lies on the x axis, |y| and |z| of each corner are its offset from the
        // centre line; the 1e-9 margins absorb rounding.
        for (MeshQuad q : quads) {
            for (Vec3d p : List.of(q.a(), q.b(), q.c(), q.d())) {
                double y = Math.abs(p.y());
                double z = Math.abs(p.z());
                if (q.part() == MeshPart.RAIL) {
                    // Sits in the corner, 2–3 px from the middle
                    h.assertTrue(y >= 2 * PX - 1e-9 && y <= 3 * PX + 1e-9
                                    && z >= 2 * PX - 1e-9 && z <= 3 * PX + 1e-9,
                            "rails sit in the corners, 2–3 px from the middle: " + p);
                } else {
                    // Glass sits 2.5 px from the middle
                    h.assertTrue(Math.abs(Math.max(y, z) - 2.5 * PX) < 1e-9, "glass is 2.5 px from the middle: " + p);
                }
            }
        }
        h.succeed();
    }

    /**
     * Outer glass faces away from the centre line, inner glass towards it.
     */
    public static void tubeQuadsFaceOutwards(GameTestHelper h) {
        // Solves a curve from the origin to (2,2,0) that starts heading +y and ends heading +x, so
        // it bends; only the first span's points are meshed.
        List<Vec3d> points = CurveSolver.solve(
                        List.of(v(0, 0, 0), v(2, 2, 0)), 0.375,
                        new EndCondition(v(0, 1, 0)),
                        new EndCondition(v(1, 0, 0))).orElseThrow()
                .spans().get(0).points();

        for (MeshQuad q : TubeMesh.edge(points, TubeMesh.EndStyle.NONE, TubeMesh.EndStyle.NONE)) {
            if (q.part() != MeshPart.GLASS && q.part() != MeshPart.GLASS_INNER) {
                continue;
            }
            // The polyline point nearest to the centroid stands in for the centre line there; a
            // positive dot of the normal with the offset from it means the face points away.
            Vec3d c = centroid(q);
            Vec3d nearest = points.get(0);
            for (Vec3d p : points) {
                if (p.distanceSq(c) < nearest.distanceSq(c)) {
                    nearest = p;
                }
            }
            double facing = q.normal().dot(c.sub(nearest));
            h.assertTrue(q.part() == MeshPart.GLASS ? facing > 0 : facing < 0,
                    q.part() + " faces the wrong way at " + c + " (" + facing + ")");
        }
        h.succeed();
    }

    /**
     * Collar and ring add their pieces; an open end gets a glass cap.
     */
    public static void endStylesAddTheirPieces(GameTestHelper h) {
        // The same 4-segment path under four end-style pairs, so any difference in counts comes
        // only from the end styles.
        List<MeshQuad> none = TubeMesh.edge(straight(4), TubeMesh.EndStyle.NONE, TubeMesh.EndStyle.NONE);
        List<MeshQuad> collar = TubeMesh.edge(straight(4), TubeMesh.EndStyle.COLLAR, TubeMesh.EndStyle.NONE);
        List<MeshQuad> ring = TubeMesh.edge(straight(4), TubeMesh.EndStyle.NONE, TubeMesh.EndStyle.RING);
        List<MeshQuad> cap = TubeMesh.edge(straight(4), TubeMesh.EndStyle.CAP, TubeMesh.EndStyle.CAP);

        h.assertTrue(count(none, MeshPart.COLLAR) == 0 && count(none, MeshPart.RING) == 0, "no end pieces");
        h.assertTrue(count(collar, MeshPart.COLLAR) == 5, "a collar: four sides and its front, got " + count(collar, MeshPart.COLLAR));
        h.assertTrue(count(ring, MeshPart.RING) == 5, "an extract ring the same way");
        // CAP on both ends must add exactly two quads over the NONE mesh, one per end.
        h.assertTrue(cap.size() == none.size() + 2, "a glass cap on each free end");

        // straight(8) has 9 points and NONE ends, so any RING quad here must be a band along the
        // duct, not an end piece.
        h.assertTrue(TubeMesh.edge(straight(8), TubeMesh.EndStyle.NONE, TubeMesh.EndStyle.NONE)
                .stream().anyMatch(q -> q.part() == MeshPart.RING), "a long duct gets a band every 4 points");

        h.succeed();
    }

    /**
     * The joint is a cube of thin bars with glass in every face.
     */
    public static void jointIsAFramedGlassBox(GameTestHelper h) {
        Vec3d centre = v(1.0, 2.0, 3.0);
        // 3√2 px plus 1 px, about 0.328 blocks, is the half-width of the joint cube.
        double half = 3 * PX * Math.sqrt(2) + PX;
        List<MeshQuad> quads = TubeMesh.joint(centre, half);

        // Faces of all twelve bars are metal
        h.assertTrue(count(quads, MeshPart.JOINT) == 72, "12 metal bars of 6 faces, got " + count(quads, MeshPart.JOINT));
        // And glass in every face, outer and inner
        h.assertTrue(count(quads, MeshPart.GLASS) == 6 && count(quads, MeshPart.GLASS_INNER) == 6,
                "six glass faces, seen from outside and inside");

        for (MeshQuad q : quads) {
            // The centroid relative to the box centre, so its dot with the normal tells outward
            // from inward.
            Vec3d mid = q.a().add(q.b()).add(q.c()).add(q.d()).scale(0.25).sub(centre);
            for (Vec3d p : List.of(q.a(), q.b(), q.c(), q.d())) {
                Vec3d d = p.sub(centre);
                // The largest axis offset must stay within half, so every corner lies inside the
                // cube.
                h.assertTrue(Math.max(Math.abs(d.x()), Math.max(Math.abs(d.y()), Math.abs(d.z()))) <= half + 1e-9,
                        "a corner outside the box: " + p);
            }
            // Glass faces outward, inner faces inward
            if (q.part() == MeshPart.GLASS) {
                h.assertTrue(q.normal().dot(mid) > 0, "outer glass faces out");
            }
            if (q.part() == MeshPart.GLASS_INNER) {
                h.assertTrue(q.normal().dot(mid) < 0, "inner glass faces in");
            }
        }
        h.succeed();
    }

    /**
     * A node on the x axis at x; the other fields are fixed for every test node.
     */
    private static CurveEdgesPayload.NodeSync syncNode(long id, double x) {
        return new CurveEdgesPayload.NodeSync(id, v(x, 0, 0), false, (byte) 0, false);
    }

    /**
     * An ITEM edge between nodes from and to, with three points: both ends and the midpoint; e.g.
     * (1,10,0,11,1) gives (0,0,0), (0.5,0,0), (1,0,0).
     */
    private static CurveEdgesPayload.EdgeSync syncEdge(long id, long from, double x0, long to, double x1) {
        return new CurveEdgesPayload.EdgeSync(id, from, to, PipeType.ITEM, -1, 0.5, List.of(
                v(x0, 0, 0), v((x0 + x1) / 2, 0, 0), v(x1, 0, 0)));
    }

    /**
     * The cache rebuilds only what changed.
     */
    public static void meshCacheRebuildsOnlyChangedEdges(GameTestHelper h) {
        // Two collinear edges, 1 (nodes 10→11) and 2 (11→12), form one straight line from x=0 to
        // x=2.
        ClientCurves curves = new ClientCurves();
        curves.apply(new CurveEdgesPayload(new ChunkPos(0, 0),
                List.of(syncEdge(1, 10, 0, 11, 1), syncEdge(2, 11, 1, 12, 2)),
                List.of(syncNode(10, 0), syncNode(11, 1), syncNode(12, 2)),
                List.of(), List.of()));

        MeshCache cache = new MeshCache(curves);
        // The second round must be served from the cache, so the build count stays at 2.
        for (int i = 0; i < 2; i++) {
            cache.edge(1);
            cache.edge(2);
        }
        h.assertTrue(cache.builds() == 2, "each edge is built once, got " + cache.builds());

        // One edge changes, the neighbour keeps its mesh
        cache.invalidate(1);
        // Only edge 1 lost its cached mesh, so the count rises by exactly one.
        cache.edge(1);
        cache.edge(2);
        h.assertTrue(cache.builds() == 3, "only the invalidated edge is built again, got " + cache.builds());

        // A replaced edge comes as a new copy from the server
        curves.apply(new CurveEdgesPayload(new ChunkPos(0, 0),
                List.of(syncEdge(2, 11, 1, 12, 3)), List.of(syncNode(12, 3)), List.of(), List.of()));
        cache.edge(1);
        cache.edge(2);
        h.assertTrue(cache.builds() == 4, "a new copy from the server rebuilds that edge, got " + cache.builds());

        // Edge 1 has 3 points, giving 2 segments × 4 outer panels = 8, plus one cap at node 10,
        // which only edge 1 touches: 9.
        h.assertTrue(cache.edge(1).stream().filter(q -> q.part() == MeshPart.GLASS).count() == 9,
                "a lone free end gets a cap: 2 segments of 4 panels plus 1");

        h.succeed();
    }

    /**
     * Collects corners of the given part lying on the plane through at with normal tangent, and
     * within squared distance 0.1 of it: the cross-section ring at a node. Duplicate corners are
     * kept.
     */
    private static List<Vec3d> ring(List<MeshQuad> quads, MeshPart part, Vec3d at, Vec3d tangent) {
        List<Vec3d> ring = new ArrayList<>();
        for (MeshQuad q : quads) {
            if (q.part() != part) {
                continue;
            }
            for (Vec3d p : List.of(q.a(), q.b(), q.c(), q.d())) {
                if (Math.abs(p.sub(at).dot(tangent)) < 1e-9 && p.distanceSq(at) < 0.1) {
                    ring.add(p);
                }
            }
        }
        return ring;
    }

    /**
     * Rail and glass end where their neighbour begins.
     */
    public static void chainPiecesMeetAtTheirNode(GameTestHelper h) {
        // Three points give two spans that meet at (2,2,0.5), starting towards +y and ending
        // towards −y.
        List<SolvedSpan> spans = CurveSolver.solve(
                        List.of(v(0, 0, 0), v(2, 2, 0.5), v(4, 0, 1.5)), 0.375,
                        new EndCondition(v(0, 1, 0)), new EndCondition(v(0, -1, 0)))
                .orElseThrow().spans();

        List<Vec3d> a = spans.get(0).points();
        List<Vec3d> b = spans.get(1).points();
        Vec3d node = a.get(a.size() - 1);

        // The incoming direction of span a and the outgoing direction of span b at the shared
        // node; a dot below 0.9999 proves they are not parallel.
        Vec3d inA = node.sub(a.get(a.size() - 2)).normalize();
        Vec3d outB = b.get(1).sub(b.get(0)).normalize();
        h.assertTrue(inA.dot(outB) < 0.9999, "this chain does bend at its node, else the test proves nothing");

        // Both cut on the bisector
        Vec3d middle = inA.add(outB).normalize();
        // a gets middle as its last argument and b as its fourth, so a's end and b's start are cut
        // with the same direction.
        List<MeshQuad> qa = TubeMesh.edge(a, TubeMesh.EndStyle.NONE, TubeMesh.EndStyle.NONE, null, middle);
        List<MeshQuad> qb = TubeMesh.edge(b, TubeMesh.EndStyle.NONE, TubeMesh.EndStyle.NONE, middle, null);

        // For rails and glass, every corner of a's end ring needs a twin on b's start ring within
        // squared distance 1e-10. The non-empty check stops a vacuous pass, and extra corners on b
        // are not checked.
        for (MeshPart part : List.of(MeshPart.RAIL, MeshPart.GLASS)) {
            List<Vec3d> endA = ring(qa, part, node, middle);
            List<Vec3d> startB = ring(qb, part, node, middle);
            h.assertTrue(!endA.isEmpty(), "the first piece has an end ring of " + part);
            for (Vec3d p : endA) {
                h.assertTrue(startB.stream().anyMatch(q -> q.distanceSq(p) < 1e-10),
                        part + " corner " + p + " of the first piece has no match on the second");
            }
        }
        h.succeed();
    }

    /**
     * Bent edges meet, and a real bend gets a joint.
     */
    public static void meshCacheJoinsBentEdges(GameTestHelper h) {
        ClientCurves curves = new ClientCurves();
        // A slight bend and a right-angle bend, as the client receives them
        CurveEdgesPayload.EdgeSync slight = new CurveEdgesPayload.EdgeSync(2, 11, 12, PipeType.ITEM, -1, 0.5,
                List.of(v(1, 0, 0), v(1.5, 0, 0.06), v(2, 0, 0.18)));
        // Edge 2 turns slightly into z from (1,0,0) to (2,0,0.18). Edge 3 then rises straight up
        // in y, at a right angle to edge 2's last segment.
        CurveEdgesPayload.EdgeSync sharp = new CurveEdgesPayload.EdgeSync(3, 12, 13, PipeType.ITEM, -1, 0.5,
                List.of(v(2, 0, 0.18), v(2, 0.5, 0.18), v(2, 1, 0.18)));
        // Nodes 12 and 13 sit exactly at the ends of edges 2 and 3, so the edges share their end
        // points.
        curves.apply(new CurveEdgesPayload(new ChunkPos(0, 0),
                List.of(syncEdge(1, 10, 0, 11, 1), slight, sharp),
                List.of(syncNode(10, 0), syncNode(11, 1),
                        new CurveEdgesPayload.NodeSync(12, v(2, 0, 0.18), false, (byte) 0, false),
                        new CurveEdgesPayload.NodeSync(13, v(2, 1, 0.18), false, (byte) 0, false)),
                List.of(), List.of()));

        MeshCache cache = new MeshCache(curves);

        // A slight bend is one pipe: no joint, and both rails end on the plane
        // between them
        h.assertTrue(!cache.isJoint(11), "a slight bend is no joint");
        Vec3d node = v(1, 0, 0);
        List<MeshQuad> a = cache.edge(1);
        List<MeshQuad> b = cache.edge(2);
        // The bisector at node 11: the unit incoming direction (1,0,0) plus the unit direction of
        // edge 2's first segment, normalised.
        Vec3d middle = v(1, 0, 0).add(v(0.5, 0, 0.06).normalize()).normalize();
        List<Vec3d> endA = ring(a, MeshPart.RAIL, node, middle);
        List<Vec3d> startB = ring(b, MeshPart.RAIL, node, middle);
        // Every rail corner at the end of edge 1 must match one at the start of edge 2, and the
        // ring must not be empty.
        h.assertTrue(!endA.isEmpty() && endA.stream().allMatch(p -> startB.stream().anyMatch(q -> q.distanceSq(p) < 1e-10)),
                "both edges end on the same section at their node");

        // A right-angle bend gets a joint
        h.assertTrue(cache.isJoint(12) && !cache.joint(12).isEmpty(), "a right-angle bend gets a glass joint");

        h.succeed();
    }
}
