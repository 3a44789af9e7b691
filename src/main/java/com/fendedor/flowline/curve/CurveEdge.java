package com.fendedor.flowline.curve;

/**
 * A pipe between two nodes, along a solved span.
 */
public record CurveEdge(long id, long from, long to, double diameter, SolvedSpan shape) {
}
