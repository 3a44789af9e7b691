/* Stand-in of the game API: a failed game test check, with its message and the tick it failed at. */
package net.minecraft.gametest.framework;

import net.minecraft.network.chat.Component;

public class GameTestAssertException extends RuntimeException {
    private final int tick;

    public GameTestAssertException(Component message, int tick) {
        super(message.getString());
        this.tick = tick;
    }

    public int tick() {
        return tick;
    }
}
