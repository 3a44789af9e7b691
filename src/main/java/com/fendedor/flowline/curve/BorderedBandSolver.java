package com.fendedor.flowline.curve;

/**
 * Solves a {@link BorderedBandMatrix} without ever forming it densely:
 *
 * <ol>
 *   <li>Extract {@code [b1 B2]} — the band right-hand side plus the border columns — and
 *       band-Gaussian-eliminate it. This writes the band unknowns in terms of the border
 *       unknowns: {@code y = b1 - B2*z}.</li>
 *   <li>{@code A11 = corner - bottom * B2}: small, dense, {@code s x s}.</li>
 *   <li>Substituting into the bottom rows gives the reduced system
 *       {@code A11 * z = b2 - bottom*b1}.</li>
 *   <li>Back-substitute {@code y = b1 - B2*z}, so the band is never densified.</li>
 * </ol>
 */
public final class BorderedBandSolver {
    /** Below this, an elimination pivot is treated as zero (degenerate geometry). */
    private static final double TINY = 1.0e-300;

    private BorderedBandSolver() {}

    /**
     * @return the solution {@code [y; z]} of {@code M * x = rhs}, or {@code null} when the
     *         system is singular.
     */
    public static double[] solve(BorderedBandMatrix m, double[] rhs) {
        int n = m.bandSize();
        int s = m.border();
        int kl = m.halfBand();
        int width = 3 * kl + 1;

        // Self-contained band: row i stores columns i-kl..i+2*kl, enough to hold the
        // fill-in of any row after a pivot row has been swapped into it.
        double[][] a = new double[n][width];
        for (int i = 0; i < n; i++) {
            for (int j = Math.max(0, i - kl); j <= Math.min(n - 1, i + kl); j++) {
                a[i][j - i + kl] = m.get(i, j);
            }
        }

        // The panel: b1 in column 0, B2 in columns 1..s.
        double[][] b = new double[n][s + 1];
        for (int i = 0; i < n; i++) {
            b[i][0] = rhs[i];
            for (int r = 0; r < s; r++) {
                b[i][r + 1] = m.get(i, n + r);
            }
        }

        // Band Gaussian elimination with partial pivoting. The pivot is chosen from rows
        // i..i+kl, which is why the row width is 3*kl + 1: a row's upper half reaches 2*kl
        // beyond its diagonal after a row beneath it has been swapped in.
        for (int i = 0; i < n; i++) {
            int last = Math.min(n - 1, i + kl);
            int pivot = i;
            for (int r = i + 1; r <= last; r++) {
                if (Math.abs(a[r][i - r + kl]) > Math.abs(a[pivot][i - pivot + kl])) pivot = r;
            }
            if (Math.abs(a[pivot][i - pivot + kl]) < TINY) return null;
            int right = Math.min(n - 1, i + 2 * kl);
            if (pivot != i) {
                for (int j = i; j <= right; j++) {
                    double t = a[i][j - i + kl];
                    a[i][j - i + kl] = a[pivot][j - pivot + kl];
                    a[pivot][j - pivot + kl] = t;
                }
                double[] t = b[i]; b[i] = b[pivot]; b[pivot] = t;
            }
            double diagonal = a[i][kl];
            for (int r = i + 1; r <= last; r++) {
                double factor = a[r][i - r + kl] / diagonal;
                if (factor == 0.0) continue;
                a[r][i - r + kl] = 0.0;
                for (int j = i + 1; j <= right; j++) a[r][j - r + kl] -= factor * a[i][j - i + kl];
                for (int v = 0; v <= s; v++) b[r][v] -= factor * b[i][v];
            }
        }
        // Back-substitution, fanned across the whole panel at once.
        for (int i = n - 1; i >= 0; i--) {
            int right = Math.min(n - 1, i + 2 * kl);
            for (int v = 0; v <= s; v++) {
                double sum = b[i][v];
                for (int j = i + 1; j <= right; j++) sum -= a[i][j - i + kl] * b[j][v];
                b[i][v] = sum / a[i][kl];
            }
        }

        // The reduced s x s system A11 * z = b2 - bottom * b1, kept dense.
        double[][] a11 = new double[s][s + 1];
        for (int r = 0; r < s; r++) {
            double rhs2 = rhs[n + r];
            for (int i = 0; i < n; i++) rhs2 -= m.get(n + r, i) * b[i][0];
            a11[r][s] = rhs2;
            for (int c = 0; c < s; c++) {
                double v = m.get(n + r, n + c);
                for (int i = 0; i < n; i++) v -= m.get(n + r, i) * b[i][c + 1];
                a11[r][c] = v;
            }
        }
        double[] z = denseSolve(a11, s);
        if (z == null) return null;

        double[] x = new double[n + s];
        for (int i = 0; i < n; i++) {
            double v = b[i][0];
            for (int c = 0; c < s; c++) v -= b[i][c + 1] * z[c];
            x[i] = v;
        }
        System.arraycopy(z, 0, x, n, s);
        return x;
    }

    /** Dense Gaussian elimination over an {@code s x s} augmented system. */
    private static double[] denseSolve(double[][] a, int s) {
        for (int i = 0; i < s; i++) {
            int pivot = i;
            for (int r = i + 1; r < s; r++) {
                if (Math.abs(a[r][i]) > Math.abs(a[pivot][i])) pivot = r;
            }
            if (Math.abs(a[pivot][i]) < TINY) return null;
            double[] t = a[i]; a[i] = a[pivot]; a[pivot] = t;
            for (int r = i + 1; r < s; r++) {
                double factor = a[r][i] / a[i][i];
                for (int j = i; j <= s; j++) a[r][j] -= factor * a[i][j];
            }
        }
        double[] z = new double[s];
        for (int i = s - 1; i >= 0; i--) {
            double sum = a[i][s];
            for (int j = i + 1; j < s; j++) sum -= a[i][j] * z[j];
            z[i] = sum / a[i][i];
        }
        return z;
    }
}
