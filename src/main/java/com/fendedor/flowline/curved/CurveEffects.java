/*
 * When a span breaks, this looks up the pipe type's item; if it is a block item, particles of that
 * block are sent along every second centerline point and the block's break sound plays at the
 * middle point. Pipe types whose item is not a block item produce no feedback.
 */
package com.fendedor.flowline.curved;

import com.fendedor.flowline.curve.CurveEdge;
import com.fendedor.flowline.curve.Vec3d;
import com.fendedor.flowline.pipe.PipeType;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * World feedback for the curved network, beyond item drops: a particle trail
 * along a broken span and the break sound of the pipe's own block.
 */
public final class CurveEffects {
  /** Every nth centerline point carries particles. */
  private static final int EVERY = 2;
  /** Particles per point — a small cluster, not one pixel in the stream. */
  private static final int PIECES = 4;

  private CurveEffects() {
  }

  public static void broken(ServerLevel level, CurveEdge edge, PipeType type) {
    // Only a block item yields a block state to draw the particles and sound from.
    if (CurveCost.item(type) instanceof BlockItem block) {
      BlockState state = block.getBlock().defaultBlockState();
      var points = edge.shape().points();
      var pieces = new BlockParticleOption(ParticleTypes.BLOCK, state);
      for (int i = 0; i < points.size(); i += EVERY) {
        Vec3d p = points.get(i);
        // Each point gets PIECES particles, spread 0.1 on each axis, with speed 0.05.
        level.sendParticles(pieces, p.x(), p.y(), p.z(), PIECES, 0.1, 0.1, 0.1, 0.05);
      }
      SoundType sound = state.getSoundType();
      // Index size/2: seven points give index 3.
      Vec3d middle = points.get(points.size() / 2);
      // Volume is averaged with 1 and pitch is lowered by 20%; a volume of 0.6 plays at 0.8, and a
      // volume of 1.0 stays at 1.0.
      level.playSound(null, middle.x(), middle.y(), middle.z(), sound.getBreakSound(), SoundSource.BLOCKS, (sound.getVolume() + 1.0F) / 2.0F, sound.getPitch() * 0.8F);
    }
  }
}
