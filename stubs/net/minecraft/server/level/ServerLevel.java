/* Stand-in of the game API: a level on the server, ticked by its server. */
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension);
        this.server = server;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** One tick: LevelTickEvent.Pre, the block-entity tickers, LevelTickEvent.Post, then the game time moves on. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this));
        tickBlockEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
        gameTime++;
    }
}
