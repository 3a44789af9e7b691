/*
 * Lists how redstone gates a side: ignored, needing a signal, or one step per pulse. SideConfig
 * saves it (IGNORED by default), the wrench and the side menu step through it, SideTick applies it,
 * and the pipe and curved end tickers mark pulses.
 */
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
