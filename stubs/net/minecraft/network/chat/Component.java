/* Stand-in of the game API: a piece of text shown to players, literal or translated. */
package net.minecraft.network.chat;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** Text looked up by key in the language file when read; %s in it take the arguments. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** The plain text, translated. */
    String getString();

    MutableComponent copy();
}
