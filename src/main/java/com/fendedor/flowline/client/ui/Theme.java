/*
 * Holds the GUI colours: accent maps each pipe type to one ARGB colour, which the side screen, the
 * curve HUD, the option wheel, the curve renderer and the curve preview use.
 */
package com.fendedor.flowline.client.ui;

import com.fendedor.flowline.pipe.PipeType;

/** The mod's GUI colours. */
public final class Theme {
    private Theme() {}

    /** The pipe type's colour, ARGB: rails, the HUD badge and the wheel. */
    public static int accent(PipeType type) {
        return switch (type) {
            case ITEM -> 0xFFE0A040;
            case FLUID -> 0xFF3F8FE0;
            case ENERGY -> 0xFFE8D040;
            case UNIVERSAL -> 0xFF9A6FE0;
        };
    }
}
