package com.fendedor.flowline.curved;

import com.fendedor.flowline.curve.PlaceError;

import org.jetbrains.annotations.Nullable;

/**
 * Outcome of an edit step. A {@code denied} edit is aborted without an error; an error carries the
 * {@link PlaceError}, and {@code missing} counts pipes that were lacking.
 */
public record EditResult(@Nullable PlaceError error, boolean denied, int missing) {
    public static final EditResult OK = new EditResult(null, false, 0);
    public static final EditResult DENIED = new EditResult(null, true, 0);

    public static EditResult error(PlaceError error) { return new EditResult(error, false, 0); }

    /** Not enough items for the run. */
    public static EditResult missing(int pipes) { return new EditResult(PlaceError.TOO_COSTLY, false, pipes); }

    public boolean ok() {
        return error == null && !denied;
    }

    public @Nullable PlaceError error() {
        return error;
    }
}
