package com.fendedor.flowline.curve;

/**
 * Shared parameters for pipes, curves and joints.
 */
public final class CurveRules {

    private CurveRules() {
    }

    /** Pipe diameter in world units. */
    public static final double DIAMETER = 0.375;
    public static final double RADIUS = DIAMETER / 2.0;

    public static final int MAX_BASE_SEGMENTS = 64;

    public static final double MIN_SPAN_FACTOR = 0.5;

    /** Convergence threshold on the squared residual. */
    public static final double CONVERGED = 1.0e-2;

    /** Damping of the Newton step. */
    public static final double STEP = 0.5;

    /** Iterations during which the residual may grow. */
    public static final int FREE_ITERATIONS = 4;

    public static final int MAX_ITERATIONS = 200;

    /**
     * Diagonal regularisation of the Jacobian, applied with a negative
     * sign on multiplier rows.
     */
    public static final double REGULARISATION = 1.0e-8;

    public static final double FACE_TOLERANCE = 0.01;
    public static final double REACH_MARGIN = 1.0;

    public static final double ANGLE_FREE = 0.1;

    public static final double ANGLE_SAME = 0.999;

    public static final double JOINT_MIN_SQ = 0.25;

    public static final double OVERLAP_EPS = 1.0e-6;
}
