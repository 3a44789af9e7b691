/* Stand-in of the game API: keys and mouse buttons by code (GLFW's numbering), and whether a key is held in the window. */
package com.mojang.blaze3d.platform;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final int KEY_B = 66;
    public static final int KEY_R = 82;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_LALT = 342;
    public static final int MOUSE_BUTTON_LEFT = 0;
    public static final int MOUSE_BUTTON_RIGHT = 1;
    public static final int MOUSE_BUTTON_MIDDLE = 2;

    private InputConstants() {
    }

    public enum Type {
        KEYSYM,
        MOUSE;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    public record Key(Type type, int value) {
        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** A printable key by its character, others by their code; mouse buttons counted from 1. */
        public Component getDisplayName() {
            if (type == Type.MOUSE) return Component.literal("Button " + (value + 1));
            return Component.literal(value > 32 && value < 97 ? String.valueOf((char) value) : "Key " + value);
        }
    }

    public static boolean isKeyDown(Window window, int key) {
        return window.isKeyDown(key);
    }
}
