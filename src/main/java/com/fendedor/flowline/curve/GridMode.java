/*
 * Lists the curve tool's snap grids, OFF first. next and previous step through them in a cycle, and
 * key gives each one's translation key for the HUD. CurvePlacer holds the current one (AXIAL at
 * start) and GridCandidates turns it into points.
 */
package com.fendedor.flowline.curve;

import java.util.Locale;

/**
 * The snap grids of the curve tool, in the order the middle click steps through them.
 */
public enum GridMode {
    OFF,
    /** The block centre and the axis lines through it. */
    AXIAL,
    /** Quarter points on the block's faces. */
    FACE_P,
    /** The corners of the quarter-inset cube. */
    CORNER_N,
    /** Quarter points on the block's edges. */
    EDGE_P,
    /** The edge middles of the quarter-inset cube. */
    EDGE_N;

    public GridMode next() {
        GridMode[] all = values();
        return all[(ordinal() + 1) % all.length];
    }

    public GridMode previous() {
        GridMode[] all = values();
        return all[(ordinal() + all.length - 1) % all.length];
    }

    /** The translation key of the mode's name. */
    public String key() {
        return "hud.flowline.grid." + name().toLowerCase(Locale.ROOT);
    }
}
