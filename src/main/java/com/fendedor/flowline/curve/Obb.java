/*
 * Holds an oriented box, the shape of one curved pipe segment: segment builds it around a run,
 * bounds gives its axis-aligned box for the spatial index, overlaps runs a separating-axis test
 * against an Aabb or another Obb, and rayHit a slab test. Collisions, placement checks and ray
 * picking rest on it.
 */
package com.fendedor.flowline.curve;

/**
 * An oriented box: a centre, three orthonormal axes and the half extent along each. {@code u}
 * runs along the pipe.
 */
public record Obb(Vec3d center, Vec3d u, Vec3d v, Vec3d w, double hu, double hv, double hw) {

    private static final Vec3d X = new Vec3d(1, 0, 0);
    private static final Vec3d Y = new Vec3d(0, 1, 0);
    private static final Vec3d Z = new Vec3d(0, 0, 1);

    /**
     * The box of a pipe segment from {@code a} to {@code b}, without end caps; {@code v} is
     * {@code normal} made square to the run, {@code w = u × v}.
     */
    public static Obb segment(Vec3d a, Vec3d b, Vec3d normal, double halfWidth) {
        Vec3d run = b.sub(a);
        Vec3d u = run.normalize();
        Vec3d v = normal.addScaled(u, -normal.dot(u)).normalize();
        return new Obb(a.add(b).scale(0.5), u, v, u.cross(v), 0.5 * run.length(),
            halfWidth, halfWidth);
    }

    /** The tight axis-aligned bounds of the eight corners. */
    public Aabb bounds() {
        double ex = radius(X);
        double ey = radius(Y);
        double ez = radius(Z);
        return new Aabb(center.x() - ex, center.y() - ey, center.z() - ez,
            center.x() + ex, center.y() + ey, center.z() + ez);
    }

    /** Strict: boxes that only touch do not overlap. */
    public boolean overlaps(Aabb box) {
        Vec3d min = new Vec3d(box.minX(), box.minY(), box.minZ());
        Vec3d max = new Vec3d(box.maxX(), box.maxY(), box.maxZ());
        Vec3d half = max.sub(min).scale(0.5);
        return overlaps(new Obb(min.add(half), X, Y, Z, half.x(), half.y(), half.z()));
    }

    /**
     * Separating-axis test over both boxes' axes and their nine cross products. Projections
     * that meet within {@link CurveRules#OVERLAP_EPS} count as separate.
     */
    public boolean overlaps(Obb o) {
        Vec3d between = o.center.sub(center);
        Vec3d[] mine = {u, v, w};
        Vec3d[] theirs = {o.u, o.v, o.w};
        for (int i = 0; i < 3; i++) {
            if (separates(o, between, mine[i]) || separates(o, between, theirs[i])) {
                return false;
            }
            for (Vec3d other : theirs) {
                Vec3d axis = mine[i].cross(other);
                // Parallel axes give no new direction; the face axes cover them.
                if (axis.lengthSq() > 1.0e-18 && separates(o, between, axis.normalize())) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean separates(Obb o, Vec3d between, Vec3d axis) {
        return Math.abs(between.dot(axis))
            >= radius(axis) + o.radius(axis) - CurveRules.OVERLAP_EPS;
    }

    /** The half length of the box's projection onto a unit axis. */
    private double radius(Vec3d axis) {
        return hu * Math.abs(u.dot(axis)) + hv * Math.abs(v.dot(axis))
            + hw * Math.abs(w.dot(axis));
    }

    /**
     * Slab test in box space: the entry distance in units of {@code dir}, 0 from inside, NaN on a
     * miss or beyond {@code maxDist}.
     */
    public double rayHit(Vec3d origin, Vec3d dir, double maxDist) {
        Vec3d rel = origin.sub(center);
        Vec3d[] axes = {u, v, w};
        double[] half = {hu, hv, hw};
        double near = 0.0;
        double far = maxDist;
        for (int i = 0; i < 3; i++) {
            double o = rel.dot(axes[i]);
            double d = dir.dot(axes[i]);
            if (d == 0.0) {
                if (Math.abs(o) > half[i]) {
                    return Double.NaN;
                }
                continue;
            }
            double t1 = (-half[i] - o) / d;
            double t2 = (half[i] - o) / d;
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
        }
        return near <= far ? near : Double.NaN;
    }
}
