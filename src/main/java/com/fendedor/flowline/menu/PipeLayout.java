/*
 * Fixes the pixel rectangles of the pipe screen in panel-local coordinates and answers hit tests
 * against them. Rect supplies half-open containment and overlap checks. bay and faceCell build
 * rects from fixed origins, and faceAt scans all six directions to map a point to a face button.
 */
package com.fendedor.flowline.menu;

import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

/**
 * Pixel geometry of the Pipe Hub screen: panel size, inventory/hotbar
 * placement, the state rack, its action bays and the face-button cells.
 */
public final class PipeLayout {
    public static final int WIDTH = 310;
    public static final int HEIGHT = 230;
    public static final int INVENTORY_X = 8;
    public static final int INVENTORY_Y = 152;
    public static final int HOTBAR_Y = 210;

    private PipeLayout() {}

    /**
     * Panel-local rect (top-left origin), right and bottom edges exclusive.
     */
    public record Rect(int l, int t, int r, int b) {
        public boolean contains(double x, double y) {
            // A point on l or t counts as inside, while one on r or b does not.
            return x >= this.l && x < this.r && y >= this.t && y < this.b;
        }

        public boolean overlaps(Rect o) {
            // Strict comparisons mean rects that only share an edge do not overlap, so (0,0,10,10)
            // and (10,0,20,10) return false.
            return l < o.r && o.l < r && t < o.b && o.t < b;
        }
    }

    /** The state rack. */
    public static final Rect RACK = new Rect(260, 4, 304, 226);
    public static final int BAY_X = 281;
    public static final int BAY_Y0 = 20;
    public static final int BAY_STEP = 21;
    /** Face-button cell size. */
    private static final int CELL_SIZE = 15;
    /** Size of an action-bay slot on the rack. */
    private static final int BAY_SIZE = 16;

    public static Rect bay(int i) {
        // Bays stack downward at BAY_STEP spacing, so bay 2 spans y 62 to 78 (20 + 2*21 = 62) and
        // leaves a 5-pixel gap before the next bay.
        int y = BAY_Y0 + i * BAY_STEP;
        return new Rect(BAY_X, y, BAY_X + BAY_SIZE, y + BAY_SIZE);
    }

    /** Face-button cell for side {@code d} in the D-pad cross. */
    public static Rect faceCell(Direction d) {
        int col;
        int row;
        // Cells sit 17 pixels apart in a cross: UP is above NORTH, WEST and EAST are beside it,
        // DOWN is below it, and SOUTH is at the lower right.
        switch (d) {
            case UP -> {
                col = 38;
                row = 43;
            }
            case WEST -> {
                col = 21;
                row = 59;
            }
            case NORTH -> {
                col = 38;
                row = 59;
            }
            case EAST -> {
                col = 55;
                row = 59;
            }
            case DOWN -> {
                col = 38;
                row = 75;
            }
            case SOUTH -> {
                col = 55;
                row = 75;
            }
            default -> throw new IllegalStateException();
        }
        return cell(col, row);
    }

    private static Rect cell(int x, int y) {
        return new Rect(x, y, x + CELL_SIZE, y + CELL_SIZE);
    }

    /** Which face button is under panel-local point (x, y), or null. */
    public static @Nullable Direction faceAt(double x, double y) {
        // Returns the first hit in Direction.values() order; the six cells never overlap, so at
        // most one can contain the point.
        for (Direction d : Direction.values()) if (faceCell(d).contains(x, y)) return d;
        return null;
    }
}
