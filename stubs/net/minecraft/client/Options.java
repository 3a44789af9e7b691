/* Stand-in of the game API: the client's settings: the game's key mappings and whether the HUD is hidden. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

/**
 * Holds four key mappings and hideGui only; the game's Options holds many more settings and loads
 * them from a file.
 */
public class Options {
    private static final KeyMapping.Category GAMEPLAY = KeyMapping.Category.register(Identifier.withDefaultNamespace("gameplay"));

    public final KeyMapping keyAttack = key("key.attack", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_LEFT);
    public final KeyMapping keyUse = key("key.use", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_RIGHT);
    public final KeyMapping keyPickItem = key("key.pickItem", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_MIDDLE);
    public final KeyMapping keyShift = key("key.sneak", InputConstants.Type.KEYSYM, InputConstants.KEY_LSHIFT);
    public boolean hideGui;

    private static KeyMapping key(String name, InputConstants.Type type, int code) {
        KeyMapping mapping = new KeyMapping(name, type, code, GAMEPLAY);
        KeyMapping.register(mapping);
        return mapping;
    }
}
