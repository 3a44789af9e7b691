/*
 * Stand-in of the game API: which players watch which chunks: those within VIEW_DISTANCE chunks of
 * them. update() follows the players' moves: a chunk a player starts to watch goes to its client, then
 * ChunkWatchEvent.Watch is posted; for one it stops watching UnWatch is posted and its client forgets it.
 */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;

public final class ChunkMap {
    public static final int VIEW_DISTANCE = 4;

    private final ServerLevel level;
    private final Map<ServerPlayer, Set<ChunkPos>> watched = new LinkedHashMap<>();

    ChunkMap(ServerLevel level) {
        this.level = level;
    }

    public List<ServerPlayer> getPlayers(ChunkPos chunk, boolean onlyOnBoundary) {
        List<ServerPlayer> players = new ArrayList<>();
        watched.forEach((player, chunks) -> {
            if (chunks.contains(chunk)) players.add(player);
        });
        return players;
    }

    /** Brings every player's watched chunks up to date with where they stand. */
    void update(List<ServerPlayer> players) {
        for (ServerPlayer player : players) {
            Set<ChunkPos> now = new HashSet<>();
            int cx = (int) Math.floor(player.getX()) >> 4, cz = (int) Math.floor(player.getZ()) >> 4;
            for (int x = cx - VIEW_DISTANCE; x <= cx + VIEW_DISTANCE; x++)
                for (int z = cz - VIEW_DISTANCE; z <= cz + VIEW_DISTANCE; z++) now.add(new ChunkPos(x, z));
            Set<ChunkPos> before = watched.getOrDefault(player, Set.of());
            watched.put(player, now);
            for (ChunkPos chunk : before) if (!now.contains(chunk)) unwatch(player, chunk);
            for (ChunkPos chunk : now) {
                if (before.contains(chunk)) continue;
                ClientLevel client = player.clientLevel();
                if (client != null) client.loadChunk(chunk);
                NeoForge.EVENT_BUS.post(new ChunkWatchEvent.Watch(player, chunk, level));
            }
        }
        for (ServerPlayer gone : new ArrayList<>(watched.keySet())) {
            if (players.contains(gone)) continue;
            for (ChunkPos chunk : watched.remove(gone)) unwatch(gone, chunk);
        }
    }

    private void unwatch(ServerPlayer player, ChunkPos chunk) {
        NeoForge.EVENT_BUS.post(new ChunkWatchEvent.UnWatch(player, chunk, level));
        ClientLevel client = player.clientLevel();
        if (client != null) client.forgetChunk(chunk);
    }
}
