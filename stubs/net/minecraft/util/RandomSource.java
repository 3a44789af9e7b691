/* Stand-in of the game API: a source of random numbers (java.util.Random underneath). */
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        Random random = new Random();
        return random::nextInt;
    }

    /** A number from 0 (included) to the bound (excluded). */
    int nextInt(int bound);
}
