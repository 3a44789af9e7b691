/*
 * Holds the nearest hit of a ray on a curve edge: the edge id, the segment, the distance along the
 * ray, the point and the fraction along the segment. CurveGraph.raycast returns it and CurveTarget
 * aims at curves with it.
 */
package com.fendedor.flowline.curve;

/**
 * A ray's hit on an edge: the segment struck, the distance along the ray, the point, and how
 * far along the segment it lies, from 0 to 1.
 */
public record RayHit(long edgeId, int segment, double distance, Vec3d point, double along) {
}
