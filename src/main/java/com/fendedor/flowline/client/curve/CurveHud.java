package com.fendedor.flowline.client.curve;

import com.fendedor.flowline.curve.PlaceError;
import com.fendedor.flowline.network.curve.CurveResultPayload;

import org.jetbrains.annotations.Nullable;

/** The curved mode's pure decisions, free of Minecraft classes. */
public final class CurveHud {
    private CurveHud() {
    }

    /**
     * The translation key for a server result: the denied message when denied,
     * null for success (code 0), otherwise the {@link PlaceError} key, falling
     * back to INVALID_OBJECT for unknown codes.
     */
    @Nullable
    public static String resultKey(CurveResultPayload result) {
        if (result.denied()) {
            return "message.flowline.curve.denied";
        }
        if (result.code() == 0) {
            return null;
        }
        return PlaceError.byCode(result.code()).map(PlaceError::key).orElse(PlaceError.INVALID_OBJECT.key());
    }
}
