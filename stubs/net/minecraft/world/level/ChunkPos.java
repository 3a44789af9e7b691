/* Stand-in of the game API: the x and z of a 16 by 16 chunk column. */
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {
}
