/*
 * Orients the square section of a curved pipe: normals gives one normal per segment of a centre
 * line, carried from segment to segment with the end twist spread out, and blockNormal the
 * block-aligned start. EdgeShape and TubeMesh build the collision boxes and the mesh on them.
 */
package com.fendedor.flowline.curve;

import java.util.ArrayList;
import java.util.List;

/**
 * Normals along a polyline, one per segment, for orienting the pipe's square section.
 */
public final class Frames {

    private static final Vec3d UP = new Vec3d(0, 1, 0);
    private static final Vec3d SOUTH = new Vec3d(0, 0, 1);
    /** A tangent this close to vertical has no up to keep and faces z instead. */
    private static final double VERTICAL = 0.999999;

    private Frames() {
    }

    /**
     * The first segment takes the block normal of its tangent, and each next one the previous
     * normal carried over to its own tangent. The twist that then leaves the last segment short
     * of a block-aligned direction is spread evenly over the segments, so both ends meet the
     * grid.
     */
    public static List<Vec3d> normals(List<Vec3d> points) {
        int count = points.size() - 1;
        List<Vec3d> tangents = new ArrayList<>(count);
        List<Vec3d> carried = new ArrayList<>(count);
        Vec3d n = null;
        for (int k = 0; k < count; k++) {
            Vec3d t = points.get(k + 1).sub(points.get(k)).normalize();
            n = n == null ? blockNormal(t) : n.addScaled(t, -n.dot(t)).normalize();
            tangents.add(t);
            carried.add(n);
        }
        Vec3d t = tangents.get(count - 1);
        Vec3d target = TubeMesh.section(t, n);
        double twist = Math.atan2(t.cross(n).dot(target), n.dot(target));
        List<Vec3d> normals = new ArrayList<>(count);
        for (int k = 0; k < count; k++) {
            double angle = twist * k / Math.max(1, count - 1);
            Vec3d m = carried.get(k);
            normals.add(m.scale(Math.cos(angle)).addScaled(tangents.get(k).cross(m), Math.sin(angle)));
        }
        return normals;
    }

    /**
     * A unit normal square to the unit tangent {@code t}: world up made square to it, or +z for
     * a vertical tangent. With {@code t × blockNormal(t)} it spans the block-aligned section.
     */
    public static Vec3d blockNormal(Vec3d t) {
        Vec3d ref = Math.abs(t.y()) > VERTICAL ? SOUTH : UP;
        return ref.addScaled(t, -ref.dot(t)).normalize();
    }
}
