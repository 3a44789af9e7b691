/* Stand-in of the game API: block-break particles showing a block state. */
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public record BlockParticleOption(ParticleTypes.ParticleType type, BlockState state) {
}
