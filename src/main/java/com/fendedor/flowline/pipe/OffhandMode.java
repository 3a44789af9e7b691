package com.fendedor.flowline.pipe;

/**
 * What a pipe held in the offhand does: build a line of block pipes for the player, or draw
 * curved pipes. The ordinal is sent over the network.
 */
public enum OffhandMode {
    BUILD_FOR_ME,
    CURVED;

    public static OffhandMode byOrdinal(int ordinal) {
        OffhandMode[] modes = values();
        return ordinal >= 0 && ordinal < modes.length ? modes[ordinal] : BUILD_FOR_ME;
    }
}
