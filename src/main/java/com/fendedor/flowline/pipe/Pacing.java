/*
 * Computes the interval between a side's transfer steps from its speed upgrade count: it starts at
 * 20 ticks halved per upgrade, drops to three quarters after a step that moved something and grows
 * by a quarter after an idle one, staying between a quarter and twice the start. SideTick paces
 * each step with it and SideConfig.wake goes back to the start.
 */
package com.fendedor.flowline.pipe;

/**
 * The interval between a side's transfer steps: it shortens while work is found and lengthens
 * while idle, within bounds that speed upgrades lower.
 */
public final class Pacing {
    private Pacing() {}

    /** The interval a side starts (and wakes) with: 20 ticks, halved by each speed upgrade. */
    public static int start(int speedCount) {
        return Math.max(1, 20 >> Math.min(speedCount, 5));
    }

    /** The shortest interval: a quarter of the start. */
    static int floor(int speedCount) {
        return Math.max(1, start(speedCount) / 4);
    }

    /** The longest interval while idle: twice the start. */
    static int ceiling(int speedCount) {
        return start(speedCount) * 2;
    }

    public static int afterWork(int interval, int speedCount) {
        return Math.max(floor(speedCount), Math.min(interval, start(speedCount)) * 3 / 4);
    }

    public static int afterIdle(int interval, int speedCount) {
        return Math.min(ceiling(speedCount), interval + Math.max(1, interval / 4));
    }
}
