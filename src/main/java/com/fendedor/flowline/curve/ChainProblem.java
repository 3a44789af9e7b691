package com.fendedor.flowline.curve;

import java.util.ArrayList;
import java.util.List;

/**
 * The chain of spans laid end to end, as the solver sees it.
 *
 * <p>Each segment of a span is held to the span's step length by one
 * constraint with its own multiplier.  The variables are the free interior
 * points and the multipliers, interleaved in chain order (the band),
 * followed by one step length per span (the border).  A fixed end
 * condition replaces the point next to the end by one placed along the
 * given direction at the span's step.
 */
public final class ChainProblem {

    /** Half bandwidth of the Jacobian's band part. */
    public static final int HALF_BAND = 11;
    /** Band columns sharing one finite-difference pass are this far apart. */
    private static final int COLOURS = 23;

    private static final int FIXED = -1;
    private static final int AFTER_START = -2;
    private static final int BEFORE_END = -3;

    private final List<Vec3d> nodes;
    private final EndCondition start;
    private final EndCondition end;
    private final int spans;
    private final int[][] pointIndex;
    private final int[][] multiplierIndex;
    private final boolean[] multiplier;
    private final int bandSize;
    private final List<SpanLayout> layouts;

    public ChainProblem(List<Vec3d> nodes, double spacing, EndCondition start,
                        EndCondition end, List<SpanLayout> spans) {
        if (spans.size() != nodes.size() - 1) {
            throw new IllegalArgumentException("one layout per span");
        }
        this.nodes = List.copyOf(nodes);
        this.start = start;
        this.end = end;
        this.spans = spans.size();
        this.layouts = List.copyOf(spans);

        this.pointIndex = new int[this.spans][];
        this.multiplierIndex = new int[this.spans][];
        int next = 0;
        List<Integer> multipliers = new ArrayList<>();
        for (int i = 0; i < this.spans; i++) {
            int m = spans.get(i).segments();
            pointIndex[i] = new int[m + 1];
            multiplierIndex[i] = new int[m];
            pointIndex[i][0] = FIXED;
            for (int j = 0; j < m; j++) {
                int p = j + 1;
                if (p == m) {
                    pointIndex[i][p] = FIXED;
                } else if (i == 0 && p == 1 && start.fixed()) {
                    pointIndex[i][p] = AFTER_START;
                } else if (i == this.spans - 1 && p == m - 1 && end.fixed()) {
                    pointIndex[i][p] = BEFORE_END;
                } else {
                    pointIndex[i][p] = next;
                    next += 3;
                }
                multiplierIndex[i][j] = next;
                multipliers.add(next++);
            }
        }
        this.bandSize = next;
        this.multiplier = new boolean[bandSize + this.spans];
        for (int k : multipliers) {
            multiplier[k] = true;
        }
    }

    public int size() {
        return bandSize + spans;
    }

    public int bandSize() {
        return bandSize;
    }

    public int spans() {
        return spans;
    }

    public boolean isMultiplier(int index) {
        return multiplier[index];
    }

    private int stepIndex(int span) {
        return bandSize + span;
    }

    public double step(double[] z, int span) {
        return z[stepIndex(span)];
    }

    /**
     * Free points spaced evenly along the straight line between each
     * span's nodes, with each span's initial step.
     */
    public double[] initialGuess() {
        double[] z = new double[size()];
        for (int i = 0; i < spans; i++) {
            int m = layouts.get(i).segments();
            Vec3d a = nodes.get(i);
            Vec3d b = nodes.get(i + 1);
            for (int p = 1; p < m; p++) {
                int k = pointIndex[i][p];
                if (k >= 0) {
                    Vec3d q = a.add(b.sub(a).scale((double) p / m));
                    z[k] = q.x();
                    z[k + 1] = q.y();
                    z[k + 2] = q.z();
                }
            }
            z[stepIndex(i)] = layouts.get(i).initialStep();
        }
        return z;
    }

    private Vec3d point(double[] z, int span, int p) {
        int k = pointIndex[span][p];
        if (k >= 0) {
            return new Vec3d(z[k], z[k + 1], z[k + 2]);
        }
        if (k == AFTER_START) {
            return nodes.get(0).addScaled(start.direction(), z[stepIndex(span)]);
        }
        if (k == BEFORE_END) {
            return nodes.get(spans).addScaled(end.direction(), -z[stepIndex(span)]);
        }
        return p == 0 ? nodes.get(span) : nodes.get(span + 1);
    }

    public List<List<Vec3d>> points(double[] z) {
        List<List<Vec3d>> all = new ArrayList<>(spans);
        for (int i = 0; i < spans; i++) {
            List<Vec3d> span = new ArrayList<>();
            for (int p = 0; p < pointIndex[i].length; p++) {
                span.add(point(z, i, p));
            }
            all.add(span);
        }
        return all;
    }

    /**
     * The Lagrangian: each segment's length constraint times its
     * multiplier, plus a bending energy between each pair of consecutive
     * segments, weighted by the mean step of their two spans.
     */
    public double lagrangian(double[] z) {
        return evaluate(z, null);
    }

    public double[] residual(double[] z) {
        double[] f = new double[size()];
        evaluate(z, f);
        return f;
    }

    private void addPointGradient(double[] f, int span, int p, Vec3d g) {
        int k = pointIndex[span][p];
        if (k >= 0) {
            f[k] += g.x();
            f[k + 1] += g.y();
            f[k + 2] += g.z();
        } else if (k == AFTER_START) {
            f[stepIndex(span)] += g.dot(start.direction());
        } else if (k == BEFORE_END) {
            f[stepIndex(span)] -= g.dot(end.direction());
        }
    }

    private double evaluate(double[] z, double[] f) {
        double total = 0.0;
        int prevSpan = -1;
        int prevSeg = -1;
        for (int i = 0; i < spans; i++) {
            double h = z[stepIndex(i)];
            for (int j = 0; j < multiplierIndex[i].length; j++) {
                Vec3d e = point(z, i, j + 1).sub(point(z, i, j));
                double lambda = z[multiplierIndex[i][j]];
                double c = e.lengthSq() - h * h;
                total += lambda * c;
                if (f != null) {
                    f[multiplierIndex[i][j]] += c;
                    Vec3d ge = e.scale(2.0 * lambda);
                    addPointGradient(f, i, j + 1, ge);
                    addPointGradient(f, i, j, ge.scale(-1.0));
                    f[stepIndex(i)] -= 2.0 * lambda * h;
                }
                if (prevSeg >= 0) {
                    total += bend(z, prevSpan, prevSeg, i, j, f);
                }
                prevSpan = i;
                prevSeg = j;
            }
        }
        return total;
    }

    private double bend(double[] z, int sa, int ja, int sb, int jb, double[] f) {
        double ha = z[stepIndex(sa)];
        double hb = z[stepIndex(sb)];
        Vec3d ea = point(z, sa, ja + 1).sub(point(z, sa, ja));
        Vec3d eb = point(z, sb, jb + 1).sub(point(z, sb, jb));
        Vec3d ga = ea.scale(1.0 / ha);
        Vec3d gb = eb.scale(1.0 / hb);
        Vec3d d = gb.sub(ga);
        double w = 0.5 * (ha + hb);

        if (f != null) {
            Vec3d dEb = d.scale(2.0 * w / hb);
            Vec3d dEa = d.scale(-2.0 * w / ha);
            addPointGradient(f, sb, jb + 1, dEb);
            addPointGradient(f, sb, jb, dEb.scale(-1.0));
            addPointGradient(f, sa, ja + 1, dEa);
            addPointGradient(f, sa, ja, dEa.scale(-1.0));
            // Step derivatives: the weight's share plus the terms through ga and gb.
            double half = 0.5 * d.lengthSq();
            f[stepIndex(sb)] += half - 2.0 * w * d.dot(gb) / hb;
            f[stepIndex(sa)] += half + 2.0 * w * d.dot(ga) / ha;
        }
        return w * d.lengthSq();
    }

    public void jacobian(double[] z, BorderedBandMatrix out) {
        out.clear();
        double[] work = z.clone();
        double[] delta = new double[z.length];
        for (int k = 0; k < z.length; k++) {
            delta[k] = 1e-6 * Math.max(1.0, Math.abs(z[k]));
        }
        // Band columns, a colour at a time: columns COLOURS apart are
        // perturbed together, and each row is credited to the one column
        // of the colour within HALF_BAND of it.
        for (int colour = 0; colour < COLOURS && colour < bandSize; colour++) {
            for (int k = colour; k < bandSize; k += COLOURS) {
                work[k] = z[k] + delta[k];
            }
            double[] up = residual(work);
            for (int k = colour; k < bandSize; k += COLOURS) {
                work[k] = z[k] - delta[k];
            }
            double[] down = residual(work);
            for (int k = colour; k < bandSize; k += COLOURS) {
                work[k] = z[k];
            }
            for (int r = 0; r < bandSize; r++) {
                int k = r - HALF_BAND + Math.floorMod(colour - (r - HALF_BAND), COLOURS);
                if (k >= 0 && k < bandSize) {
                    out.set(r, k, (up[r] - down[r]) / (2.0 * delta[k]));
                }
            }
        }
        // Step columns reach every row, so each is perturbed on its own
        // and mirrored into the border rows.
        for (int i = 0; i < spans; i++) {
            int col = stepIndex(i);
            work[col] = z[col] + delta[col];
            double[] up = residual(work);
            work[col] = z[col] - delta[col];
            double[] down = residual(work);
            work[col] = z[col];
            for (int r = 0; r < size(); r++) {
                double value = (up[r] - down[r]) / (2.0 * delta[col]);
                out.set(r, col, value);
                if (r < bandSize) {
                    out.set(col, r, value);
                }
            }
        }
    }
}
