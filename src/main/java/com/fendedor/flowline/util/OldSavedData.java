/*
 * Locates and reads saved-data files in a dimension's data folder straight from disk. folder maps
 * the level's dimension to its directory under the world root, and read opens "<name>.dat" there,
 * decompresses it and returns its "data" compound. A missing file and a file that fails to read
 * both give an empty Optional, the latter after logging, so callers can treat them alike.
 */
package com.fendedor.flowline.util;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

/**
 * Reads the pre-26.1 saved-data files ({@code data/<id>.dat}) directly.
 */
public final class OldSavedData {

    private static final Logger LOGGER = LogUtils.getLogger();

    private OldSavedData() {}

    /** The {@code data} folder of the level's dimension. */
    public static Path folder(ServerLevel level) {
        Path root = level.getServer().getWorldPath(LevelResource.ROOT);
        ResourceKey<Level> dimension = level.dimension();
        Path dimensionFolder;
        // The overworld keeps its data directly under the world root, the nether and end use DIM-1
        // and DIM1, and any other dimension's folder is its identifier resolved against the root's
        // "dimensions" folder.
        if (dimension == Level.OVERWORLD) {
            dimensionFolder = root;
        } else if (dimension == Level.NETHER) {
            dimensionFolder = root.resolve("DIM-1");
        } else if (dimension == Level.END) {
            dimensionFolder = root.resolve("DIM1");
        } else {
            dimensionFolder = dimension.identifier().resolveAgainst(root.resolve("dimensions"));
        }
        return dimensionFolder.resolve("data");
    }

    /** The {@code data} tag of an old {@code <name>.dat} file, if there is one. */
    public static Optional<CompoundTag> read(ServerLevel level, String name) {
        Path file = folder(level).resolve(name + ".dat");
        // A missing path or a directory returns empty without logging.
        if (!Files.isRegularFile(file)) {
            return Optional.empty();
        }
        try {
            // No size limit is applied while reading; a file without a "data" key yields an empty
            // compound, not an empty Optional.
            return Optional.of(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompoundOrEmpty("data"));
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Could not read {} from before 26.1", file, e);
            return Optional.empty();
        }
    }
}
