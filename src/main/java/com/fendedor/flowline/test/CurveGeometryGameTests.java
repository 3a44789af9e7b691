/*
 * Game tests of the curve geometry core, run without a level. They check exact oriented-box
 * overlap and ray hits against a unit cube and against each other, the per-segment normals Frames
 * computes along a polyline, the boxes and bounds EdgeShape derives from a span, and the small
 * axis-aligned boxes CurveVoxels cuts from one oriented box. Each test builds its input with the
 * small helpers below and asserts through the GameTestHelper. It calls succeed only after every
 * assertion has passed. One test reads the compiled classes of the curve package to check that
 * none names a game package.
 */
package com.fendedor.flowline.test;

import com.fendedor.flowline.curve.Aabb;
import com.fendedor.flowline.curve.CurveSolver;
import com.fendedor.flowline.curve.CurveVoxels;
import com.fendedor.flowline.curve.EdgeShape;
import com.fendedor.flowline.curve.EndCondition;
import com.fendedor.flowline.curve.Frames;
import com.fendedor.flowline.curve.Obb;
import com.fendedor.flowline.curve.SolvedSpan;
import com.fendedor.flowline.curve.Vec3d;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import net.minecraft.gametest.framework.GameTestHelper;

/**
 * Tests of the geometry core: exact OBB intersection, curve frames and the
 * derived edge shape.
 */
public class CurveGeometryGameTests {

    /** Half width of the pipe used throughout these tests. */
    private static final double R = 3.0 * 2.0D / 32.0;

    /**
     * Faces lie at 0 and 1 on every axis, so the heights in the Obb tests below read directly
     * against the cube's top at y = 1 and its edge at x = y = 1.
     */
    private static final Aabb CUBE = new Aabb(0, 0, 0, 1, 1, 1);

    /**
     * The comparison is inclusive, so a difference of exactly eps still counts as equal.
     */
    private static boolean near(double a, double b, double eps) {
        return Math.abs(a - b) <= eps;
    }

    private static Vec3d v(double x, double y, double z) {
        return new Vec3d(x, y, z);
    }

    // --- Obb -----------------------------------------------------------------

    /**
     * A pipe resting on a block touches its face but does not overlap it; sunk
     * slightly into the block it does.
     */
    public static void obbAabbTouchingFaceIsNotOverlap(GameTestHelper h) {
        // The cube is the unit cube in the test coordinates; its block would be
        // at the origin in a world, which only shifts the same numbers.
        Obb resting = Obb.segment(v(0, 1 + R, 0.5), v(1, 1 + R, 0.5), v(0, 1, 0), R);
        // The centre line sits at y = 1 + R with half width R, so the lower face lies exactly on y
        // = 1, the cube's top; faces that only meet must not count as overlap.
        h.assertTrue(!resting.overlaps(CUBE), "a pipe resting on a block only touches it");

        // Lowered by 0.01, the lower face is at y = 0.99, inside the cube.
        Obb sunk = Obb.segment(v(0, 1 + R - 0.01, 0.5), v(1, 1 + R - 0.01, 0.5), v(0, 1, 0), R);
        h.assertTrue(sunk.overlaps(CUBE), "a pipe 0.01 into the block overlaps it");
        h.succeed();
    }

    /**
     * A pipe crossing a corner diagonally: overlapping bounds, but the exact
     * test decides. The clear case must not overlap, the deep case must.
     */
    public static void obbSeparatesDiagonalCorner(GameTestHelper h) {
        // A segment in the z = 0.5 plane passing the cube's edge at x = y = 1.
        // Its middle lies about 0.283 from that edge.
        Obb thin = Obb.segment(v(0.9, 1.5, 0.5), v(1.5, 0.9, 0.5), v(0, 0, 1), R);
        // The endpoints already reach 0.9 on x and y, inside the cube's 0..1 range, so any box
        // enclosing the segment meets the cube; only a separating axis can tell them apart.
        h.assertTrue(thin.bounds().intersects(CUBE), "the bounds overlap, so only the exact test can separate them");
        // The midpoint is (1.2, 1.2, 0.5), which is sqrt(0.2² + 0.2²) ≈ 0.283 from the edge, more
        // than R = 0.1875.
        h.assertTrue(!thin.overlaps(CUBE), "the corner is 0.283 away, more than the half width");

        // Only the half width changes, from 0.1875 to 0.30, which is just past the 0.283 gap.
        Obb wide = Obb.segment(v(0.9, 1.5, 0.5), v(1.5, 0.9, 0.5), v(0, 0, 1), 0.30);
        h.assertTrue(wide.overlaps(CUBE), "a 0.3 half width reaches the corner");
        h.succeed();
    }

    /**
     * Two parallel pipes side by side only touch; nudged by 0.005 into each
     * other they overlap.
     */
    public static void obbObbParallelNeighbours(GameTestHelper h) {
        // The first pipe is centred on y = 0 and the second on y = 2R, so their faces meet exactly
        // at y = R.
        Obb a = Obb.segment(v(0, 0, 0), v(2, 0, 0), v(0, 1, 0), R);
        Obb touching = Obb.segment(v(0, 2 * R, 0), v(2, 2 * R, 0), v(0, 1, 0), R);
        Obb into = Obb.segment(v(0, 2 * R - 0.005, 0), v(2, 2 * R - 0.005, 0), v(0, 1, 0), R);

        // Both call orders are checked so that the result does not depend on which box runs the
        // test.
        h.assertTrue(!a.overlaps(touching) && !touching.overlaps(a), "pipes side by side only touch");
        h.assertTrue(a.overlaps(into) && into.overlaps(a), "pipes 0.005 into each other overlap");
        h.succeed();
    }

    /** Rays hit from outside, miss when pointing away and stop inside. */
    public static void obbRayHitsFromOutsideAndInside(GameTestHelper h) {
        // The top face of this box lies at y = 1 + R = 1.1875.
        Obb box = Obb.segment(v(0, 1, 0.5), v(1, 1, 0.5), v(0, 1, 0), R);

        // Starting at y = 5 and going down, the ray travels 5 - 1.1875 = 3.8125 before the top
        // face, well inside the limit of 10.
        double down = box.rayHit(v(0.5, 5, 0.5), v(0, -1, 0), 10);
        h.assertTrue(near(down, 5 - 1 - R, 1e-9), "a ray from above hits the top face, got " + down);

        // A miss is reported as NaN, not as a sentinel distance.
        h.assertTrue(Double.isNaN(box.rayHit(v(0.5, 5, 0.5), v(0, 1, 0), 10)), "a ray going away misses");
        // An origin inside the box gives a hit distance of exactly 0.
        h.assertTrue(box.rayHit(v(0.5, 1, 0.5), v(0, -1, 0), 10) == 0, "a ray starting inside hits at once");
        h.succeed();
    }

    // --- Frames and the derived shape -----------------------------------------

    private static List<Vec3d> straight(Vec3d step, int segments) {
        // Returns segments + 1 points, i × step from the origin; with step 0.5 and 8 segments the
        // run ends at x = 4.
        List<Vec3d> points = new ArrayList<>();
        for (int i = 0; i <= segments; i++) {
            points.add(step.scale(i));
        }
        return points;
    }

    /**
     * A single span solved with width 0.375, leaving upward and arriving eastward; orElseThrow
     * turns a solver failure into a test failure.
     */
    private static SolvedSpan elbow() {
        // From the origin heading up, arriving heading east. Both ends bend.
        return CurveSolver.solve(
                        List.of(v(0, 0, 0), v(2, 2, 0)),
                        0.375, new EndCondition(v(0, 1, 0)), new EndCondition(v(1, 0, 0)))
                .orElseThrow()
                .spans().get(0);
    }

    /**
     * Unit direction from point segment to point segment + 1, so segment must be below
     * points.size() - 1.
     */
    private static Vec3d tangent(List<Vec3d> points, int segment) {
        return points.get(segment + 1).sub(points.get(segment)).normalize();
    }

    /** On a straight pipe along x, keeping the top up is the obvious rest frame. */
    public static void framesStraightAlongXUseUp(GameTestHelper h) {
        // A squared distance below 1e-24 means within 1e-12, so the normal must be (0, 1, 0)
        // almost exactly.
        for (Vec3d n : Frames.normals(straight(v(0.5, 0, 0), 8))) {
            h.assertTrue(n.distanceSq(v(0, 1, 0)) < 1e-24, "a pipe along x keeps its top up, got " + n);
        }
        h.succeed();
    }

    /** A vertical pipe has no up to keep; the frame must still stay square. */
    public static void framesVerticalUseZ(GameTestHelper h) {
        // With the tangent along y, up cannot serve as a normal, and the expected fallback is +z.
        for (Vec3d n : Frames.normals(straight(v(0, 0.5, 0), 8))) {
            h.assertTrue(n.distanceSq(v(0, 0, 1)) < 1e-24, "a vertical pipe faces z, got " + n);
        }
        h.succeed();
    }

    /** Normals stay unit length and square to their segment. */
    public static void framesStayPerpendicular(GameTestHelper h) {
        List<Vec3d> points = elbow().points();
        List<Vec3d> normals = Frames.normals(points);

        // Normals belong to segments, not points, so there is one fewer than there are points.
        h.assertTrue(normals.size() == points.size() - 1, "one normal per segment");
        for (int k = 0; k < normals.size(); k++) {
            h.assertTrue(near(normals.get(k).length(), 1, 1e-9), "unit normal " + k);
            // A near-zero dot product with the segment's own tangent means the normal is
            // perpendicular to it.
            h.assertTrue(Math.abs(normals.get(k).dot(tangent(points, k))) < 1e-9,
                    "normal " + k + " is square to its segment");
        }
        h.succeed();
    }

    /**
     * At the ends the model must meet the grid like a hand-placed straight
     * pipe: square to the block axis. At the last segment that holds up to a
     * quarter turn.
     */
    public static void framesEndsMatchBlockAxes(GameTestHelper h) {
        endsMatchBlockAxes(h, elbow().points());

        // A three span shape.
        List<Vec3d> twisted = new ArrayList<>();
        // Before each further span, the last point already collected is dropped, so the point
        // where adjoining spans join is listed only once.
        for (SolvedSpan span : CurveSolver.solve(
                List.of(v(0, 0, 0), v(2, 1, 1), v(3, 3, 0), v(4, 3, 3)),
                0.375, EndCondition.FREE, EndCondition.FREE).orElseThrow().spans()) {
            if (!twisted.isEmpty()) {
                twisted.remove(twisted.size() - 1);
            }
            twisted.addAll(span.points());
        }
        endsMatchBlockAxes(h, twisted);
        h.succeed();
    }

    private static void endsMatchBlockAxes(GameTestHelper h, List<Vec3d> points) {
        List<Vec3d> normals = Frames.normals(points);

        // The first normal must equal the block-axis normal of the first tangent, with sign
        // included, within a distance of 1e-9.
        Vec3d first = Frames.blockNormal(tangent(points, 0));
        h.assertTrue(normals.get(0).distanceSq(first) < 1e-18, "the first segment is square to the block grid");

        int last = normals.size() - 1;
        Vec3d t = tangent(points, last);
        Vec3d target = Frames.blockNormal(t);
        Vec3d n = normals.get(last);
        // At the last segment either the block normal or that normal turned a quarter about the
        // tangent (t × target) is accepted, and in either sign.
        boolean aligned = Math.abs(n.dot(target)) > 1 - 1e-9 || Math.abs(n.dot(t.cross(target))) > 1 - 1e-9;
        h.assertTrue(aligned, "the last segment is square to the block grid up to a quarter turn, got " + n);
    }

    /** One box per segment, and the bounds fit the pipe. */
    public static void edgeBoxesCoverSegments(GameTestHelper h) {
        // Eight half-block segments along x from 0 to 4; the second argument of SolvedSpan is 0.5
        // here, as in the graph tests.
        List<Obb> boxes = EdgeShape.boxes(new SolvedSpan(straight(v(0.5, 0, 0), 8), 0.5), R);
        h.assertTrue(boxes.size() == 8, "one box per segment");

        Aabb b = EdgeShape.bounds(boxes);
        // The bounds end exactly at x = 0 and x = 4, not half a width past them, and reach ±R on y
        // and z.
        h.assertTrue(near(b.minX(), 0, 1e-9) && near(b.maxX(), 4, 1e-9)
                && near(b.minY(), -R, 1e-9) && near(b.maxY(), R, 1e-9)
                && near(b.minZ(), -R, 1e-9) && near(b.maxZ(), R, 1e-9), "bounds " + b);
        h.succeed();
    }

    /** The curve package must not refer to game classes. */
    public static void curvePackageHasNoMinecraftTypes(GameTestHelper h) {
        Path dir;
        try {
            // Locates the directory holding Vec3d's compiled class; requireNonNull turns a missing
            // resource into an exception, and Path.of can throw for a URI that is not a plain
            // file, which the RuntimeException catch also covers.
            dir = Path.of(Objects.requireNonNull(Vec3d.class.getResource("Vec3d.class")).toURI())
                    .getParent();
        } catch (URISyntaxException | RuntimeException e) {
            // Failing to find the package must read as a failure, never as a pass.
            throw new IllegalStateException("cannot find the curve package", e);
        }

        List<Path> classes;
        // Files.walk also descends into subdirectories, so nested packages are scanned too;
        // try-with-resources closes the directory stream.
        try (Stream<Path> files = Files.walk(dir)) {
            classes = files.filter(p -> p.toString().endsWith(".class")).toList();
        } catch (IOException e) {
            throw new IllegalStateException("cannot list " + dir, e);
        }

        // Without this check, an empty listing would let the loop below pass having checked
        // nothing.
        h.assertTrue(!classes.isEmpty(), "the curve package must be found at " + dir);
        for (Path file : classes) {
            String bytes;
            try {
                // ISO-8859-1 maps each byte to one char, so ASCII names in the constant pool can
                // be searched as substrings without decoding errors.
                bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
            // The prefix is checked on the raw class file: every class reference
            // in its constant pool is spelled out this way.
            for (String banned : List.of("net/minecraft", "com/mojang", "net/minecraftforge")) {
                h.assertTrue(!bytes.contains(banned), file.getFileName() + " refers to " + banned);
            }
        }
        h.succeed();
    }


    /**
     * The small boxes cover the whole box and stay within two pixels of it.
     */
    public static void obbVoxelsCoverTheBox(GameTestHelper h) {
        // px is 0.0625, so 3 * px equals R from the earlier tests and the cell size passed below
        // is 0.03125.
        double px = 2.0D / 32.0D;
        for (Obb box : List.of(
                // a diagonal span
                Obb.segment(v(0, 0, 0), v(0.4, 0.3, 0.2), v(0, 1, 0), 3 * px),
                // an axis aligned one along x (must not cut across)
                Obb.segment(v(0, 0, 0), v(0.5, 0, 0), v(0, 1, 0), 3 * px))) {
            List<Aabb> boxes = CurveVoxels.boxes(box, px / 2.0);
            // An upper bound of 200 keeps the split coarse; the exact count is checked only for
            // the axis-aligned case at the end.
            h.assertTrue(boxes.size() <= 200,
                    "a handful of boxes per segment, got " + boxes.size());

            // every sampled point of the box lies in some small box
            for (double a = -0.95; a <= 0.95; a += 0.19) {
                for (double b = -0.95; b <= 0.95; b += 0.19) {
                    for (double c = -0.95; c <= 0.95; c += 0.19) {
                        // Each point is built in the box's own axes: centre plus a·hu along u,
                        // b·hv along v and c·hw along w.
                        Vec3d p = box.center().addScaled(box.u(), a * box.hu())
                                .addScaled(box.v(), b * box.hv())
                                .addScaled(box.w(), c * box.hw());
                        h.assertTrue(boxes.stream().anyMatch(x -> x.contains(p)),
                                "a point of the box is covered: " + p);
                    }
                }
            }
            // the boxes stay within the pipe plus two pixels
            for (Aabb x : boxes) {
                for (int i = 0; i < 8; i++) {
                    // Bits 0, 1 and 2 of i choose min or max on x, y and z, so the eight values of
                    // i visit every corner.
                    Vec3d corner = new Vec3d(
                            (i & 1) == 0 ? x.minX() : x.maxX(),
                            (i & 2) == 0 ? x.minY() : x.maxY(),
                            (i & 4) == 0 ? x.minZ() : x.maxZ());
                    // a corner of a small box lies at most two pixels outside the
                    // physical pipe
                    Vec3d d = corner.sub(box.center());
                    // Each corner may stick out up to two pixels, plus 1e-9 to allow for rounding.
                    double out = 2 * px + 1e-9;
                    // The corner's offset is projected onto each box axis and compared with that
                    // half extent plus the allowance.
                    h.assertTrue(Math.abs(d.dot(box.u())) <= box.hu() + out
                                    && Math.abs(d.dot(box.v())) <= box.hv() + out
                                    && Math.abs(d.dot(box.w())) <= box.hw() + out,
                            "a box corner stays within two pixels: " + corner);
                }
            }
        }
        // an axis aligned run along x needs no cut across at all
        h.assertTrue(CurveVoxels.boxes(Obb.segment(v(0, 0, 0), v(0.5, 0, 0), v(0, 1, 0), 3 * px),
                px / 2.0).size() == 16, "a straight run along x needs no cut across");
        h.succeed();
    }
}
