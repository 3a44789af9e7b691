/*
 * Lists the reasons a curve edit is refused. code numbers them from 1 for CurveResultPayload, where
 * 0 means success; byCode maps a code back and key gives the message's translation key.
 * PlacementValidator and CurveEdits report them and CurveHud shows them.
 */
package com.fendedor.flowline.curve;

import java.util.Locale;
import java.util.Optional;

/**
 * Why an edit was refused. The code travels on the wire, where 0 means success.
 */
public enum PlaceError {
    INVALID_SHAPE,
    INVALID_OBJECT,
    TOO_COSTLY,
    TOO_FAR,
    INTERSECT_BLOCK,
    INTERSECT_PIPE,
    ANGLE_TOO_SMALL,
    NODE_IN_JOINT;

    /** From 1, in declaration order. */
    public int code() {
        return ordinal() + 1;
    }

    public static Optional<PlaceError> byCode(int code) {
        PlaceError[] all = values();
        return code >= 1 && code <= all.length ? Optional.of(all[code - 1]) : Optional.empty();
    }

    /** The translation key of the message. */
    public String key() {
        return "message.flowline.curve." + name().toLowerCase(Locale.ROOT);
    }
}
