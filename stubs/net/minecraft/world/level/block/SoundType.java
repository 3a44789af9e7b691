/* Stand-in of the game API: the sounds a block makes and how loud. */
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

public record SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent hitSound) {
    public static final SoundType STONE = new SoundType(1.0F, 1.0F, new SoundEvent("block.stone.break"), new SoundEvent("block.stone.hit"));

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public SoundEvent getHitSound() {
        return hitSound;
    }

    public SoundEvent getBreakSound() {
        return breakSound;
    }
}
