package com.fendedor.flowline.curve;

import java.util.Collection;

/**
 * The cost rule for placing and removing spans.
 */
public final class CostPlan {

    private CostPlan() {
    }

    /**
     * The net cost of a plan: the cost of the added spans minus that of
     * the removed ones.
     */
    public static int required(Collection<SolvedSpan> added,
                               Collection<SolvedSpan> removed) {
        int total = 0;
        for (SolvedSpan span : added) {
            total += span.cost();
        }
        for (SolvedSpan span : removed) {
            total -= span.cost();
        }
        return total;
    }

    public static boolean affordable(int required, int available, boolean creative) {
        return creative || required <= available;
    }
}
