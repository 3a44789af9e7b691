package com.fendedor.flowline.curve;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the mesh of one edge: a glass tube drawn from outside and from inside, four metal rails
 * along its corners, brass bands at regular intervals and an optional piece at each end.
 */
public final class TubeMesh {
    private TubeMesh() {
    }

    public enum EndStyle {
        // Nothing at the end.
        NONE,
        // A short collar around the tube end.
        COLLAR,
        // A wider, deeper ring around the tube end.
        RING,
        // A glass lid closing the tube.
        CAP
    }

    private static final double PX = 1.0 / 16.0;

    private static final double RAIL_OUT = 3 * PX;
    private static final double RAIL_IN = 2 * PX;
    private static final double GLASS = 2.5 * PX;
    private static final double BAND = 3.5 * PX;
    private static final int BAND_EVERY = 4;

    private record Frame(Vec3d p, Vec3d t, Vec3d n, Vec3d b) {
        /**
         * A point of the section: (0,0) the spine, {@code u} and {@code w} along the frame axes.
         */
        Vec3d at(double u, double w) {
            return p.addScaled(n, u).addScaled(b, w);
        }

        Frame moved(double along) {
            return new Frame(p.addScaled(t, along), t, n, b);
        }
    }

    /**
     * One frame per sample point. The tangent is the average of the neighbouring segment directions
     * and the normal the sum of the neighbouring segment normals, made orthogonal to the tangent.
     * An end with a given tangent uses it instead and snaps its normal to the nearest block-aligned
     * direction.
     */
    private static List<Frame> frames(List<Vec3d> points, Vec3d startTangent, Vec3d endTangent) {
        List<Vec3d> segmentNormals = Frames.normals(points);
        int last = points.size() - 1;
        List<Frame> frames = new ArrayList<>(points.size());
        for (int i = 0; i <= last; i++) {
            Vec3d before = i > 0 ? points.get(i).sub(points.get(i - 1)).normalize() : null;
            Vec3d after = i < last ? points.get(i + 1).sub(points.get(i)).normalize() : null;
            Vec3d t = before == null ? after : after == null ? before : before.add(after).normalize();

            Vec3d n = i == 0 ? segmentNormals.get(0)
                    : i == last ? segmentNormals.get(last - 1)
                    : segmentNormals.get(i - 1).add(segmentNormals.get(i));
            Vec3d shared = i == 0 ? startTangent : i == last ? endTangent : null;
            if (shared != null) {
                t = shared;
                n = section(t, n);
            } else {
                n = n.addScaled(t, -n.dot(t)).normalize();
            }
            frames.add(new Frame(points.get(i), t, n, t.cross(n)));
        }
        return frames;
    }

    /**
     * Of the four block-aligned directions perpendicular to {@code t}, the one closest to {@code near}.
     */
    static Vec3d section(Vec3d t, Vec3d near) {
        Vec3d n = Frames.blockNormal(t);
        Vec3d b = t.cross(n);
        Vec3d best = n;
        for (Vec3d c : new Vec3d[] {b, n.scale(-1), b.scale(-1)}) {
            if (c.dot(near) > best.dot(near)) best = c;
        }
        return best;
    }

    public static List<MeshQuad> edge(List<Vec3d> points, EndStyle start, EndStyle end) {
        return edge(points, start, end, null, null);
    }

    public static List<MeshQuad> edge(List<Vec3d> points, EndStyle start, EndStyle end,
                                      Vec3d startTangent, Vec3d endTangent) {
        List<Frame> f = frames(points, startTangent, endTangent);
        List<MeshQuad> quads = new ArrayList<>();

        for (int i = 0; i + 1 < f.size(); i++) {
            Frame a = f.get(i), b = f.get(i + 1);

            // Four rails at the corners of the section.
            for (int cu = -1; cu <= 1; cu += 2) {
                for (int cw = -1; cw <= 1; cw += 2) {
                    double u0 = cu < 0 ? -RAIL_OUT : RAIL_IN, u1 = cu < 0 ? -RAIL_IN : RAIL_OUT;
                    double w0 = cw < 0 ? -RAIL_OUT : RAIL_IN, w1 = cw < 0 ? -RAIL_IN : RAIL_OUT;
                    rail(quads, a, b, u0, u1, w0, w1);
                }
            }

            // The glass walls, seen from outside and from inside.
            panels(quads, MeshPart.GLASS, a, b, GLASS, false, 5.5f, 10.5f);
            panels(quads, MeshPart.GLASS_INNER, a, b, GLASS, true, 5.5f, 10.5f);

            // A band every BAND_EVERY segments, never at the first point.
            if (i > 0 && i % BAND_EVERY == 0) band(quads, a);
        }

        endPiece(quads, f.get(0), 1, start);
        endPiece(quads, f.get(f.size() - 1), -1, end);
        return quads;
    }

    private static void rail(List<MeshQuad> q, Frame a, Frame b, double u0, double u1, double w0, double w1) {
        MeshPart r = MeshPart.RAIL;
        q.add(MeshQuad.of(r, a.at(u1, w0), a.at(u1, w1), b.at(u1, w1), b.at(u1, w0), 0f, 0f, 1f, 16f));
        q.add(MeshQuad.of(r, a.at(u0, w1), a.at(u0, w0), b.at(u0, w0), b.at(u0, w1), 0f, 0f, 1f, 16f));
        q.add(MeshQuad.of(r, a.at(u0, w1), b.at(u0, w1), b.at(u1, w1), a.at(u1, w1), 0f, 0f, 1f, 16f));
        q.add(MeshQuad.of(r, a.at(u1, w0), b.at(u1, w0), b.at(u0, w0), a.at(u0, w0), 0f, 0f, 1f, 16f));
    }

    /**
     * The four walls of a square tube between two cross-sections, wound outward; inward flips each one.
     */
    private static void panels(List<MeshQuad> q, MeshPart part, Frame a, Frame b,
                               double h, boolean inward, float t0, float t1) {
        MeshQuad[] sides = {
                MeshQuad.of(part, a.at(h, -h), a.at(h, h), b.at(h, h), b.at(h, -h), t0, 0f, t1, 16f),
                MeshQuad.of(part, a.at(-h, h), a.at(-h, -h), b.at(-h, -h), b.at(-h, h), t0, 0f, t1, 16f),
                MeshQuad.of(part, a.at(-h, h), b.at(-h, h), b.at(h, h), a.at(h, h), t0, 0f, t1, 16f),
                MeshQuad.of(part, a.at(h, -h), b.at(h, -h), b.at(-h, -h), a.at(-h, -h), t0, 0f, t1, 16f)
        };
        for (MeshQuad side : sides) q.add(inward ? side.flipped() : side);
    }

    private static void band(List<MeshQuad> q, Frame at) {
        panels(q, MeshPart.RING, at.moved(-PX / 2), at.moved(PX / 2), BAND, false, 4.5f, 11.5f);
    }

    private static void endPiece(List<MeshQuad> q, Frame end, int into, EndStyle style) {
        switch (style) {
            case CAP -> q.add(lid(MeshPart.GLASS, end, GLASS, -into, 5.5f, 10.5f));
            case COLLAR -> collar(q, end, into, MeshPart.COLLAR, 4 * PX, 2 * PX);
            case RING -> collar(q, end, into, MeshPart.RING, 5 * PX, GLASS);
            default -> { }
        }
    }

    private static void collar(List<MeshQuad> q, Frame end, int into, MeshPart part, double h, double depth) {
        Frame front = end.moved(depth * into);
        Frame deep = into > 0 ? end : front, shallow = into > 0 ? front : end;
        panels(q, part, deep, shallow, h, false, 8 - (float) (h / PX), 8 + (float) (h / PX));
        q.add(lid(part, front, h, into, 8 - (float) (h / PX), 8 + (float) (h / PX)));
    }

    /**
     * The square face of a section, wound to face along the tangent times {@code facing}.
     */
    private static MeshQuad lid(MeshPart part, Frame at, double h, int facing, float t0, float t1) {
        MeshQuad lid = MeshQuad.of(part, at.at(-h, -h), at.at(-h, h), at.at(h, h), at.at(h, -h),
                t0, t0, t1, t1);
        return lid.normal().dot(at.t()) * facing < 0 ? lid.flipped() : lid;
    }

    /**
     * A cube-shaped junction: a glass box seen from outside and from inside, framed by twelve bars
     * along its edges.
     */
    public static List<MeshQuad> joint(Vec3d centre, double half) {
        List<MeshQuad> q = new ArrayList<>();
        double g = half - PX / 2;

        box(q, MeshPart.GLASS, centre, new double[]{-g, -g, -g}, new double[]{g, g, g}, false, 2f, 14f);
        box(q, MeshPart.GLASS_INNER, centre, new double[]{-g, -g, -g}, new double[]{g, g, g}, true, 2f, 14f);

        // For each axis, one bar along each of the four edges parallel to it.
        for (int axis = 0; axis < 3; axis++) {
            for (int s1 = -1; s1 <= 1; s1 += 2) {
                for (int s2 = -1; s2 <= 1; s2 += 2) {
                    double[] lo = new double[3], hi = new double[3];
                    lo[axis] = -half;
                    hi[axis] = half;
                    int a1 = (axis + 1) % 3, a2 = (axis + 2) % 3;
                    lo[a1] = s1 < 0 ? -half : half - PX;
                    hi[a1] = s1 < 0 ? -half + PX : half;
                    lo[a2] = s2 < 0 ? -half : half - PX;
                    hi[a2] = s2 < 0 ? -half + PX : half;
                    box(q, MeshPart.JOINT, centre, lo, hi, false, 0, 1);
                }
            }
        }
        return q;
    }

    private static void box(List<MeshQuad> q, MeshPart part, Vec3d centre,
                            double[] lo, double[] hi, boolean inward, float t0, float t1) {
        for (int axis = 0; axis < 3; axis++) {
            int a1 = (axis + 1) % 3, a2 = (axis + 2) % 3;
            for (int side = -1; side <= 1; side += 2) {
                double[][] corners = new double[4][3];
                double[][] uv = {{lo[a1], lo[a2]}, {hi[a1], lo[a2]}, {hi[a1], hi[a2]}, {lo[a1], hi[a2]}};
                for (int k = 0; k < 4; k++) {
                    corners[k][axis] = side < 0 ? lo[axis] : hi[axis];
                    corners[k][a1] = uv[k][0];
                    corners[k][a2] = uv[k][1];
                }
                MeshQuad face = MeshQuad.of(part, at(centre, corners[0]), at(centre, corners[1]),
                        at(centre, corners[2]), at(centre, corners[3]), t0, t0, t1, t1);
                double[] out = new double[]{0, 0, 0};
                out[axis] = side * (inward ? -1 : 1);
                if (face.normal().dot(new Vec3d(out[0], out[1], out[2])) < 0) face = face.flipped();
                q.add(face);
            }
        }
    }

    private static Vec3d at(Vec3d c, double[] d) {
        return new Vec3d(c.x() + d[0], c.y() + d[1], c.z() + d[2]);
    }
}
