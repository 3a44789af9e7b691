/* Stand-in of the game API: a level's chunk source; here only its map of watching players. */
package net.minecraft.server.level;

public final class ServerChunkCache {
    public final ChunkMap chunkMap;

    ServerChunkCache(ChunkMap chunkMap) {
        this.chunkMap = chunkMap;
    }
}
