/* Stand-in of the game API: the level's renderer; the stand-in has no light engine, so all is fully lit. */
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public class LevelRenderer {
    /** Packed block and sky light, 15 each. */
    public static int getLightCoords(BlockGetter level, BlockPos pos) {
        return 15 << 20 | 15 << 4;
    }
}
