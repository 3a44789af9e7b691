/* Stand-in of the game API: the volume slider a sound belongs to. */
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS
}
