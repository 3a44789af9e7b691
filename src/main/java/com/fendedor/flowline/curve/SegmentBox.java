/*
 * Pairs the oriented box of one segment with its edge id and segment index. CurveGraph.boxesNear
 * returns these from its spatial index for collisions, placement checks and ray casts.
 */
package com.fendedor.flowline.curve;

/**
 * The box of one segment of an edge.
 */
public record SegmentBox(long edgeId, int segment, Obb box) {
}
