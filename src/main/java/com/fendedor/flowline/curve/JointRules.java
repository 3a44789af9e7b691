/*
 * Computes the size rules at a curve node where edges meet: the pipe and joint radii from the
 * edges' diameters, whether a lone end or a change of width goes without a joint, whether a far
 * node sits inside the joint, and whether two leaving pipes part too narrowly. PlacementValidator
 * checks edits with them and MeshCache sizes the drawn joints.
 */
package com.fendedor.flowline.curve;

/**
 * Sizes of joints and what they leave room for, from the diameters of the edges at a node.
 */
public final class JointRules {

    private JointRules() {
    }

    public static double pipeRadius(double diameter) {
        return diameter / 2.0;
    }

    /**
     * Half the widest diameter, grown by √2 for a forced joint or three edges or more, so the
     * joint's cube holds the pipes' corners.
     */
    public static double jointRadius(double[] diameters, boolean forced) {
        double widest = 0.0;
        for (double d : diameters) {
            widest = Math.max(widest, d);
        }
        double radius = pipeRadius(widest);
        return forced || diameters.length >= 3 ? radius * Math.sqrt(2.0) : radius;
    }

    /** A lone end, or two widths meeting: no joint unless forced. */
    public static boolean endOrTransition(double[] diameters, boolean forced) {
        return !forced && (diameters.length == 1
            || diameters.length == 2 && diameters[0] != diameters[1]);
    }

    /** Whether {@code node} lies strictly within {@code radius} of the joint. */
    public static boolean nodeInJoint(Vec3d joint, Vec3d node, double radius) {
        return joint.distanceSq(node) < radius * radius;
    }

    /**
     * Whether two pipes leaving a joint along unit directions {@code a} and {@code b} are too
     * close to part within it. Wide angles always pass and nearly equal directions always fail;
     * between them the pipes must be {@code (ra + rb) / 2} apart where they leave the joint.
     */
    public static boolean angleTooSmall(Vec3d a, Vec3d b, double ra, double rb, double rj) {
        double dot = a.dot(b);
        if (dot < CurveRules.ANGLE_FREE) {
            return false;
        }
        if (dot > CurveRules.ANGLE_SAME) {
            return true;
        }
        return rj * rj * (1.0 - dot * dot) < CurveRules.JOINT_MIN_SQ * (ra + rb) * (ra + rb);
    }
}
