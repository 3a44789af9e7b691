package com.fendedor.flowline.curve;

import java.util.ArrayList;
import java.util.List;

/**
 * Axis-aligned boxes approximating an oriented box.
 */
public final class CurveVoxels {

    /** An axis this close to a world axis counts as aligned with it. */
    private static final double ALIGNED = 0.999999999;
    /** Subdivisions across each side of a box that is not axis-aligned. */
    private static final int CROSS = 3;

    private CurveVoxels() {
    }

    /**
     * Slices {@code box} along its run into pieces no longer than
     * {@code slice}, and, unless its cross-section is aligned with the
     * world axes, into a {@code CROSS} by {@code CROSS} grid across; each
     * piece contributes its bounds.
     */
    public static List<Aabb> boxes(Obb box, double slice) {
        int along = Math.max(1, (int) Math.ceil(2.0 * box.hu() / slice));
        int across = aligned(box.v()) && aligned(box.w()) ? 1 : CROSS;
        double su = box.hu() / along;
        double sv = box.hv() / across;
        double sw = box.hw() / across;
        List<Aabb> boxes = new ArrayList<>(along * across * across);
        for (int i = 0; i < along; i++) {
            double cu = -box.hu() + (2 * i + 1) * su;
            for (int j = 0; j < across; j++) {
                double cv = -box.hv() + (2 * j + 1) * sv;
                for (int k = 0; k < across; k++) {
                    double cw = -box.hw() + (2 * k + 1) * sw;
                    Vec3d c = box.center()
                        .addScaled(box.u(), cu)
                        .addScaled(box.v(), cv)
                        .addScaled(box.w(), cw);
                    boxes.add(new Obb(c, box.u(), box.v(), box.w(), su, sv, sw).bounds());
                }
            }
        }
        return boxes;
    }

    private static boolean aligned(Vec3d axis) {
        return Math.abs(axis.x()) > ALIGNED
            || Math.abs(axis.y()) > ALIGNED
            || Math.abs(axis.z()) > ALIGNED;
    }
}
