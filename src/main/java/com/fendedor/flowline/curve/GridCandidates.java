/*
 * Computes the curve tool's snap points for one block cell: of lists a GridMode's points on the
 * cell's quarter lattice, free drops those too close to a box, and pick takes the one nearest the
 * crosshair. CurveTarget chains the three while a grid is on.
 */
package com.fendedor.flowline.curve;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The snap points of a block under a grid mode, and the choice among them.
 */
public final class GridCandidates {

    /** Candidates closer than this to a block are dropped. */
    private static final double CLEARANCE = 0.126;

    private GridCandidates() {
    }

    /**
     * The mode's points of block (bx, by, bz) in world space. Each is on the quarter lattice,
     * and is picked by how many of its offsets lie on the block's surface (0 or 1), at its middle
     * (1/2) or a quarter in (1/4 or 3/4).
     */
    public static List<Vec3d> of(GridMode mode, int bx, int by, int bz) {
        List<Vec3d> points = new ArrayList<>();
        for (int x = 0; x <= 4; x++) {
            for (int y = 0; y <= 4; y++) {
                for (int z = 0; z <= 4; z++) {
                    int surface = 0;
                    int middle = 0;
                    for (int q : new int[] {x, y, z}) {
                        surface += q % 4 == 0 ? 1 : 0;
                        middle += q == 2 ? 1 : 0;
                    }
                    int inset = 3 - surface - middle;
                    boolean keep = switch (mode) {
                        case OFF -> false;
                        case AXIAL -> middle >= 2;
                        case FACE_P -> surface == 1 && inset == 2;
                        case CORNER_N -> inset == 3;
                        case EDGE_P -> surface == 2 && inset == 1;
                        case EDGE_N -> inset == 2 && middle == 1;
                    };
                    if (keep) {
                        points.add(new Vec3d(bx + x / 4.0, by + y / 4.0, bz + z / 4.0));
                    }
                }
            }
        }
        return points;
    }

    /** The points farther than the clearance from every box. */
    public static List<Vec3d> free(List<Vec3d> points, List<Aabb> boxes) {
        return points.stream()
            .filter(p -> boxes.stream().noneMatch(b -> b.inflate(CLEARANCE).contains(p)))
            .toList();
    }

    /**
     * Of the points in front of the eye, the one nearest the crosshair on screen: the smallest
     * ratio of sideways offset to depth along {@code look}.
     */
    public static Optional<Vec3d> pick(List<Vec3d> points, Vec3d eye, Vec3d look) {
        Vec3d best = null;
        double bestRatio = Double.POSITIVE_INFINITY;
        for (Vec3d p : points) {
            Vec3d rel = p.sub(eye);
            double depth = rel.dot(look);
            if (depth <= 0) {
                continue;
            }
            double ratio = rel.addScaled(look, -depth).lengthSq() / (depth * depth);
            if (ratio < bestRatio) {
                best = p;
                bestRatio = ratio;
            }
        }
        return Optional.ofNullable(best);
    }
}
