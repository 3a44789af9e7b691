/* Stand-in of the game API: the game window: its GUI size, the keyboard keys held in it and the cursor (in GUI pixels). */
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class Window {
    private final Set<Integer> keysDown = new HashSet<>();
    public double mouseX, mouseY;

    /** 1920 x 1080 at GUI scale 4. */
    public int getGuiScaledWidth() {
        return 480;
    }

    public int getGuiScaledHeight() {
        return 270;
    }

    public boolean isKeyDown(int key) {
        return keysDown.contains(key);
    }

    /** The host's part: a keyboard key goes down or up. */
    public void setKeyDown(int key, boolean down) {
        if (down) keysDown.add(key);
        else keysDown.remove(key);
    }
}
