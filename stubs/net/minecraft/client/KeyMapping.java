/*
 * Stand-in of the game API: a named action bound to a key. A registered mapping is down while its
 * key is held, and counts the presses not yet consumed.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new ArrayList<>();

    private final String name;
    private final InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
    }

    /** Where the mapping is listed in the controls screen. */
    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }

    /** Makes the mapping react to its key (the game's own mappings and those of RegisterKeyMappingsEvent). */
    public static void register(KeyMapping mapping) {
        REGISTERED.add(mapping);
    }

    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping m : REGISTERED) if (m.key.equals(key)) m.down = down;
    }

    public static void click(InputConstants.Key key) {
        for (KeyMapping m : REGISTERED) if (m.key.equals(key)) m.clickCount++;
    }

    /** Every mapping lets go (a screen opened). */
    public static void releaseAll() {
        for (KeyMapping m : REGISTERED) m.down = false;
    }

    public boolean isDown() {
        return down;
    }

    /** Takes one press; false when none is left. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }
}
