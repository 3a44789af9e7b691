/* Stand-in of the game API: a sound, by name. */
package net.minecraft.sounds;

public record SoundEvent(String name) {
}
