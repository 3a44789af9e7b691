/*
 * Holds an immutable axis-aligned box of doubles, with union, inflate and closed intersection and
 * containment tests. CurveGraph's box queries, the collision checks and the snap grid work in it.
 */
package com.fendedor.flowline.curve;

/**
 * An axis-aligned box, min corner first.
 */
public record Aabb(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {

    /** The smallest box holding every point. */
    public static Aabb of(Vec3d... points) {
        Vec3d p = points[0];
        Aabb box = new Aabb(p.x(), p.y(), p.z(), p.x(), p.y(), p.z());
        for (Vec3d q : points) {
            box = box.union(new Aabb(q.x(), q.y(), q.z(), q.x(), q.y(), q.z()));
        }
        return box;
    }

    public Aabb union(Aabb o) {
        return new Aabb(Math.min(minX, o.minX), Math.min(minY, o.minY), Math.min(minZ, o.minZ),
            Math.max(maxX, o.maxX), Math.max(maxY, o.maxY), Math.max(maxZ, o.maxZ));
    }

    /** Grown by {@code d} on every side; a negative {@code d} shrinks it. */
    public Aabb inflate(double d) {
        return new Aabb(minX - d, minY - d, minZ - d, maxX + d, maxY + d, maxZ + d);
    }

    /** Closed: boxes that only touch intersect. */
    public boolean intersects(Aabb o) {
        return minX <= o.maxX && o.minX <= maxX
            && minY <= o.maxY && o.minY <= maxY
            && minZ <= o.maxZ && o.minZ <= maxZ;
    }

    /** Inclusive of the faces. */
    public boolean contains(Vec3d p) {
        return p.x() >= minX && p.x() <= maxX
            && p.y() >= minY && p.y() <= maxY
            && p.z() >= minZ && p.z() <= maxZ;
    }
}
