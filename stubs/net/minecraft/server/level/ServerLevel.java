/* Stand-in of the game API: a level on the server, ticked by its server. */
package net.minecraft.server.level;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(new ChunkMap(this));
    private final java.util.List<ServerPlayer> players = new java.util.ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.getWorldPath(LevelResource.ROOT).resolve("data"));
    }

    /** Particles are only shown to players; the server side has nothing to do. */
    public void sendParticles(net.minecraft.core.particles.BlockParticleOption particle, double x, double y, double z,
                              int count, double dx, double dy, double dz, double speed) {
    }

    /** Sounds are only heard by players; the server side has nothing to do. */
    public void playSound(@org.jetbrains.annotations.Nullable net.minecraft.world.entity.player.Player except, double x, double y, double z,
                          net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** A player joins the level; the chunks around it are watched from now on. */
    public void addNewPlayer(ServerPlayer player) {
        players.add(player);
        chunkSource.chunkMap.update(players);
    }

    public void removePlayerImmediately(ServerPlayer player) {
        players.remove(player);
        chunkSource.chunkMap.update(players);
    }

    public java.util.List<ServerPlayer> players() {
        return players;
    }

    /** The block update goes to the clients that watch the block's chunk. */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
        for (ServerPlayer player : chunkSource.chunkMap.getPlayers(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4), false)) {
            ClientLevel client = player.clientLevel();
            if (client != null) client.blockChanged(pos);
        }
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /**
     * One tick: LevelTickEvent.Pre, the entities, the block-entity tickers, LevelTickEvent.Post, the
     * players' open menus sync with their clients, then the game time moves on.
     */
    public void tick() {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this));
        tickEntities();
        tickBlockEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
        for (ServerPlayer player : players) player.containerMenu.broadcastChanges();
        chunkSource.chunkMap.update(players);
        gameTime++;
    }
}
