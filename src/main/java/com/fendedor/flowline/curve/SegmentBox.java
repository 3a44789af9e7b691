package com.fendedor.flowline.curve;

/**
 * The box of one segment of an edge.
 */
public record SegmentBox(long edgeId, int segment, Obb box) {
}
