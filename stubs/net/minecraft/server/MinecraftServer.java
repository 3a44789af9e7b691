/* Stand-in of the game API: the server: a world folder and its levels (only the overworld here), ticked one tick at a time. */
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

import org.jetbrains.annotations.Nullable;

public class MinecraftServer {
    private final Path worldPath;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();

    public MinecraftServer(Path worldPath) {
        this.worldPath = worldPath;
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
    }

    public Path getWorldPath(LevelResource resource) {
        return worldPath.resolve(resource.getId()).normalize();
    }

    public net.minecraft.core.RegistryAccess registryAccess() {
        return net.minecraft.core.RegistryAccess.BUILT_IN;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    /** The level, or null for a dimension the server does not have. */
    public @Nullable ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    /** Writes every level's saved data. */
    public void saveEverything() {
        for (ServerLevel level : levels.values()) level.getDataStorage().save();
    }

    /** One tick of every level. */
    public void tickServer() {
        for (ServerLevel level : levels.values()) level.tick();
    }
}
