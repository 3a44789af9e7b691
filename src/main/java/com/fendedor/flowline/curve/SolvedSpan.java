/*
 * Holds the solved centre line of one span as points, with the step it was solved for. segments
 * counts its pieces and cost rounds its length up to the pipe items it takes; every CurveEdge
 * carries one as its shape.
 */
package com.fendedor.flowline.curve;

import java.util.List;

/**
 * The centre line of one span, from its from-node to its to-node, with the step length it was
 * solved for.
 */
public record SolvedSpan(List<Vec3d> points, double step) {

    /** Rounding noise on a length is not charged for. */
    private static final double SLACK = 1.0e-6;

    public int segments() {
        return points.size() - 1;
    }

    /** The pipe items this span takes: its length in blocks, rounded up. */
    public int cost() {
        double length = 0.0;
        for (int k = 0; k < segments(); k++) {
            length += points.get(k + 1).sub(points.get(k)).length();
        }
        return (int) Math.ceil(length - SLACK);
    }
}
