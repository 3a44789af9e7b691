/*
 * Checks a build point against a player's reach: tooFar compares the squared distance from the eye
 * with the reach plus CurveRules.REACH_MARGIN. CurveEdits asks it on the server and CurvePreview on
 * the client.
 */
package com.fendedor.flowline.curve;

/**
 * How far from the eye a player may build.
 */
public final class Reach {

    private Reach() {
    }

    /** Beyond the reach plus {@link CurveRules#REACH_MARGIN}; the limit itself is allowed. */
    public static boolean tooFar(Vec3d eye, double reach, Vec3d p) {
        double limit = reach + CurveRules.REACH_MARGIN;
        return eye.distanceSq(p) > limit * limit;
    }
}
