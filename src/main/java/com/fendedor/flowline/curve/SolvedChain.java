/*
 * Holds what CurveSolver.solve returns: the solved spans of a chain of nodes, in node order.
 * CurveEdits makes each span the shape of a new edge.
 */
package com.fendedor.flowline.curve;

import java.util.List;

/**
 * A solved chain: one span per pair of consecutive nodes.
 */
public record SolvedChain(List<SolvedSpan> spans) {
}
