package com.fendedor.flowline.curve;

/**
 * A node of the pipe graph at a world position.
 */
public record CurveNode(long id, Vec3d pos, boolean forceJoint) {
}
