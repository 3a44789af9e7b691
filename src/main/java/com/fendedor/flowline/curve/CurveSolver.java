/*
 * Solves a pipe chain by building one SpanLayout per pair of consecutive nodes, combining them in
 * a ChainProblem, and moving its vector z from the initial guess by damped Newton steps until the
 * squared residual falls below CurveRules.CONVERGED. Each iteration refills the finite-difference
 * Jacobian, adds a signed diagonal shift, solves the bordered band system and subtracts half of
 * the result. Bad input, a missing layout, a failed linear solve, a non-finite residual, a stall,
 * or a final shape that acceptable rejects all give an empty Optional. Otherwise the points and
 * steps become a SolvedChain.
 */
package com.fendedor.flowline.curve;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Solves a whole pipe chain through its nodes in one system, by damped
 * Newton iteration on the {@link ChainProblem}'s residual.
 */
public final class CurveSolver {

    private CurveSolver() {
    }

    public static Optional<SolvedChain> solve(List<Vec3d> nodes, double spacing,
                                              EndCondition start, EndCondition end) {
        if (nodes.size() < 2) {
            return Optional.empty();
        }
        for (Vec3d node : nodes) {
            if (!node.isFinite()) {
                return Optional.empty();
            }
        }
        if ((start.fixed() && !start.direction().isFinite())
            || (end.fixed() && !end.direction().isFinite())) {
            return Optional.empty();
        }
        List<SpanLayout> layouts = new ArrayList<>();
        for (int i = 0; i + 1 < nodes.size(); i++) {
            // Only the first span sees the start condition and only the last sees the end
            // condition; a single-span chain passes both to one layout.
            Optional<SpanLayout> layout = SpanLayout.of(nodes.get(i), nodes.get(i + 1), spacing,
                i == 0 ? start : EndCondition.FREE,
                i + 2 == nodes.size() ? end : EndCondition.FREE);
            if (layout.isEmpty()) {
                return Optional.empty();
            }
            layouts.add(layout.get());
        }
        ChainProblem problem = new ChainProblem(nodes, spacing, start, end, layouts);

        double[] z = problem.initialGuess();
        double r = squared(problem.residual(z));
        // When the straight-line guess already meets the threshold, no Jacobian is built and the
        // guess is returned as it stands.
        if (r >= CurveRules.CONVERGED) {
            // Allocated once; jacobian() clears and refills it on each pass.
            BorderedBandMatrix jacobian = new BorderedBandMatrix(
                problem.bandSize(), problem.spans(), ChainProblem.HALF_BAND);
            double previous = r;
            int iteration = 0;
            while (true) {
                problem.jacobian(z, jacobian);
                for (int k = 0; k < problem.size(); k++) {
                    // The shift must follow jacobian() on every pass, because jacobian() clears
                    // the matrix first.
                    jacobian.addDiagonal(k, problem.isMultiplier(k)
                        ? -CurveRules.REGULARISATION : CurveRules.REGULARISATION);
                }
                double[] delta = BorderedBandSolver.solve(jacobian, problem.residual(z));
                // A null result from the linear solve ends the solve with no chain.
                if (delta == null) {
                    return Optional.empty();
                }
                // Damped Newton step.
                for (int k = 0; k < z.length; k++) {
                    // A full Newton step would subtract all of delta; STEP cuts it to half.
                    z[k] -= CurveRules.STEP * delta[k];
                }
                r = squared(problem.residual(z));
                if (!Double.isFinite(r)) {
                    return Optional.empty();
                }
                if (r < CurveRules.CONVERGED) {
                    break;
                }
                // Counting from 0, iterations 0 to 3 always continue; after that, residuals 5, 3,
                // 3.5 stop the run at 3.5 with an empty result.
                if (iteration >= CurveRules.MAX_ITERATIONS
                    || !keepGoing(iteration, previous, r)) {
                    return Optional.empty();
                }
                previous = r;
                iteration++;
            }
        }
        List<List<Vec3d>> points = problem.points(z);
        double[] steps = new double[problem.spans()];
        for (int i = 0; i < steps.length; i++) {
            steps[i] = problem.step(z, i);
        }
        if (!acceptable(points, steps)) {
            return Optional.empty();
        }
        List<SolvedSpan> spans = new ArrayList<>();
        for (int i = 0; i < steps.length; i++) {
            spans.add(new SolvedSpan(points.get(i), steps[i]));
        }
        return Optional.of(new SolvedChain(spans));
    }

    /**
     * The first {@link CurveRules#FREE_ITERATIONS} iterations always go
     * on; after that only while the residual shrinks.
     */
    public static boolean keepGoing(int iteration, double previous, double current) {
        // Equal residuals count as no progress.
        return iteration < CurveRules.FREE_ITERATIONS || previous > current;
    }

    /**
     * Positive steps, and no segment turning a right angle or more from
     * the one before it.
     */
    public static boolean acceptable(List<List<Vec3d>> spans, double[] steps) {
        // Carried across span boundaries, so the turn at each interior node is checked as well.
        Vec3d previous = null;
        for (int i = 0; i < spans.size(); i++) {
            // Written as a negation so that a NaN step is rejected too.
            if (!(steps[i] > 0.0)) {
                return false;
            }
            List<Vec3d> points = spans.get(i);
            for (int j = 0; j + 1 < points.size(); j++) {
                Vec3d e = points.get(j + 1).sub(points.get(j));
                // A dot product of zero or less means a turn of 90 degrees or more; for example,
                // (1,0,0) after (0,1,0) gives 0 and is rejected.
                if (previous != null && e.dot(previous) <= 0.0) {
                    return false;
                }
                previous = e;
            }
        }
        return true;
    }

    /**
     * Sum of squares with no square root, the same measure CurveRules.CONVERGED is compared
     * against.
     */
    private static double squared(double[] f) {
        double sum = 0.0;
        for (double x : f) {
            sum += x * x;
        }
        return sum;
    }
}
