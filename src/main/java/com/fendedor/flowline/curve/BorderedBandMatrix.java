package com.fendedor.flowline.curve;

import java.util.Arrays;

/**
 * A matrix with a banded core and a dense border (see {@link BorderedBandSolver}).
 * Entries group into four blocks of an augmented index {@code 0 .. c+s-1}:
 *
 * <pre>
 *   +--------------------+----------+
 *   |   band  (c x c)    | right    |
 *   |  |i-j| <= halfBand | (c x s)  |
 *   +--------------------+----------+
 *   |   bottom (s x c)   | corner   |
 *   |                    | (s x s)  |
 *   +--------------------+----------+
 * </pre>
 */
public final class BorderedBandMatrix {
    private final int bandSize;
    private final int border;
    private final int halfBand;
    private final double[][] band;
    private final double[][] right;   // bandSize x border
    private final double[][] bottom;  // border x bandSize
    private final double[][] corner;  // border x border

    public BorderedBandMatrix(int bandSize, int border, int halfBand) {
        this.bandSize = bandSize;
        this.border = border;
        this.halfBand = halfBand;
        this.band = new double[bandSize][2 * halfBand + 1];
        this.right = new double[bandSize][border];
        this.bottom = new double[border][bandSize];
        this.corner = new double[border][border];
    }

    public int size() {
        return bandSize + border;
    }

    public int bandSize() {
        return bandSize;
    }

    public int border() {
        return border;
    }

    public int halfBand() {
        return halfBand;
    }

    /** Whether {@code (i, j)} falls inside the stored band (border entries are always stored). */
    public boolean holds(int i, int j) {
        return i >= bandSize || j >= bandSize || Math.abs(i - j) <= halfBand;
    }

    public double get(int i, int j) {
        if (i < bandSize && j < bandSize) return Math.abs(i - j) <= halfBand ? band[i][j - i + halfBand] : 0.0;
        if (i < bandSize) return right[i][j - bandSize];
        if (j < bandSize) return bottom[i - bandSize][j];
        return corner[i - bandSize][j - bandSize];
    }

    public void set(int i, int j, double v) {
        if (!holds(i, j)) throw new IllegalArgumentException("(" + i + ", " + j + ") lies outside the band");
        if (i < bandSize && j < bandSize) band[i][j - i + halfBand] = v;
        else if (i < bandSize) right[i][j - bandSize] = v;
        else if (j < bandSize) bottom[i - bandSize][j] = v;
        else corner[i - bandSize][j - bandSize] = v;
    }

    public void addDiagonal(int i, double v) {
        set(i, i, get(i, i) + v);
    }

    public void clear() {
        for (double[] r : band) Arrays.fill(r, 0.0);
        for (double[] r : right) Arrays.fill(r, 0.0);
        for (double[] r : bottom) Arrays.fill(r, 0.0);
        for (double[] r : corner) Arrays.fill(r, 0.0);
    }
}
