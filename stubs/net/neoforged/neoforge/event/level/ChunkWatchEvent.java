/* Stand-in of the game API: a player starts or stops watching a chunk (it is sent to, or dropped from, their client). */
package net.neoforged.neoforge.event.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.Event;

public abstract class ChunkWatchEvent extends Event {
    private final ServerPlayer player;
    private final ChunkPos pos;
    private final ServerLevel level;

    protected ChunkWatchEvent(ServerPlayer player, ChunkPos pos, ServerLevel level) {
        this.player = player;
        this.pos = pos;
        this.level = level;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public static class Watch extends ChunkWatchEvent {
        /**
         * Takes a ChunkPos; NeoForge's Watch takes the sent LevelChunk and has getChunk.
         */
        public Watch(ServerPlayer player, ChunkPos pos, ServerLevel level) {
            super(player, pos, level);
        }
    }

    public static class UnWatch extends ChunkWatchEvent {
        public UnWatch(ServerPlayer player, ChunkPos pos, ServerLevel level) {
            super(player, pos, level);
        }
    }
}
