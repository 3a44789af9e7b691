/*
 * Holds an immutable 3D vector of doubles with the arithmetic the curve code needs: sums, scaling,
 * dot and cross products, length and normalisation. The curve package works in it throughout and
 * imports no game class.
 */
package com.fendedor.flowline.curve;

/**
 * An immutable 3D vector or point, compared by value.
 */
public record Vec3d(double x, double y, double z) {

    public Vec3d add(Vec3d o) {
        return new Vec3d(x + o.x, y + o.y, z + o.z);
    }

    public Vec3d sub(Vec3d o) {
        return new Vec3d(x - o.x, y - o.y, z - o.z);
    }

    public Vec3d scale(double s) {
        return new Vec3d(x * s, y * s, z * s);
    }

    /** {@code this + v * s}. */
    public Vec3d addScaled(Vec3d v, double s) {
        return new Vec3d(x + v.x * s, y + v.y * s, z + v.z * s);
    }

    public double dot(Vec3d o) {
        return x * o.x + y * o.y + z * o.z;
    }

    /** The right-handed cross product. */
    public Vec3d cross(Vec3d o) {
        return new Vec3d(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x);
    }

    /** The unit vector of the same direction; an axis unit vector comes back unchanged. */
    public Vec3d normalize() {
        double length = length();
        return new Vec3d(x / length, y / length, z / length);
    }

    public double length() {
        return Math.sqrt(lengthSq());
    }

    public double lengthSq() {
        return dot(this);
    }

    public double distanceSq(Vec3d o) {
        return sub(o).lengthSq();
    }

    public boolean isFinite() {
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);
    }
}
