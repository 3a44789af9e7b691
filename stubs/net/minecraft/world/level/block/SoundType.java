/* Stand-in of the game API: the sounds a block makes and how loud. */
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public record SoundType(float volume, float pitch, SoundEvent breakSound) {
    public static final SoundType STONE = new SoundType(1.0F, 1.0F, new SoundEvent("block.stone.break"));

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public SoundEvent getBreakSound() {
        return breakSound;
    }
}
