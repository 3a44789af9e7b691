package com.fendedor.flowline.pipe;

/** How a side's redstone signal gates its transfer steps. */
public enum RedstoneMode {
    IGNORED,
    /** Works only while powered. */
    REQUIRE_SIGNAL,
    /** One step per rising edge; the host sets {@link SideConfig#pulsePending}. */
    PULSE;

    /** Whether a step may run with this signal; asked only for the level-driven modes. */
    public boolean allows(boolean signal) {
        return this != REQUIRE_SIGNAL || signal;
    }
}
