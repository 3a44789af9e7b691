/*
 * Plans how CurveSolver cuts a span before solving: of picks the segment count from the span's
 * length and the spacing, one more per fixed end, and the initial step, or nothing for a span too
 * short. ChainProblem keeps the layouts of a chain.
 */
package com.fendedor.flowline.curve;

import java.util.Optional;

/**
 * How a span is cut before solving: its segment count and the step of the initial guess.
 */
public record SpanLayout(int segments, double initialStep) {

    /**
     * Segments of about {@code spacing}, between 1 and {@link CurveRules#MAX_BASE_SEGMENTS},
     * plus one for each fixed end, whose direction takes a point of its own. Empty for a span
     * shorter than {@link CurveRules#MIN_SPAN_FACTOR} times {@code spacing}.
     */
    public static Optional<SpanLayout> of(Vec3d a, Vec3d b, double spacing,
                                          EndCondition start, EndCondition end) {
        double length = b.sub(a).length();
        if (length < CurveRules.MIN_SPAN_FACTOR * spacing) {
            return Optional.empty();
        }
        int base = (int) Math.max(1, Math.min(CurveRules.MAX_BASE_SEGMENTS,
            Math.round(length / spacing)));
        int segments = base + (start.fixed() ? 1 : 0) + (end.fixed() ? 1 : 0);
        return Optional.of(new SpanLayout(segments, length / segments));
    }
}
