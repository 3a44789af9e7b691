/* Stand-in of the game API: small helpers; the clock in milliseconds. */
package net.minecraft.util;

public final class Util {
    private Util() {
    }

    public static long getMillis() {
        return System.nanoTime() / 1_000_000L;
    }
}
