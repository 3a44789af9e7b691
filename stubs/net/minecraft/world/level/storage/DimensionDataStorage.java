/*
 * Stand-in of the game API: a level's saved data, read on first use from
 * <folder>/<namespace>/<path>.dat (compressed NBT, the data under "data") and written back by save().
 */
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jetbrains.annotations.Nullable;

public final class DimensionDataStorage {
    private final Path folder;
    private final Map<SavedDataType<?>, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    private Path file(SavedDataType<?> type) {
        return folder.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".dat");
    }

    /** The stored data, read from its file the first time; null when there is none. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> @Nullable T get(SavedDataType<T> type) {
        SavedData data = cache.get(type);
        if (data == null && Files.isRegularFile(file(type))) {
            try {
                Tag tag = NbtIo.readCompressed(file(type), NbtAccounter.unlimitedHeap()).getCompoundOrEmpty("data");
                data = type.codec().parse(NbtOps.INSTANCE, tag).getOrThrow();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            cache.put(type, data);
        }
        return (T) data;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type, data);
        data.setDirty();
    }

    /** Writes every dirty entry to its file. */
    @SuppressWarnings("unchecked")
    public void save() {
        cache.forEach((type, data) -> {
            if (!data.isDirty()) return;
            CompoundTag file = new CompoundTag();
            file.put("data", ((SavedDataType<SavedData>) type).codec().encodeStart(NbtOps.INSTANCE, data).getOrThrow());
            try {
                Files.createDirectories(file(type).getParent());
                NbtIo.writeCompressed(file, file(type));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        });
    }
}
