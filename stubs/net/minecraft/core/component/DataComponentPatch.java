/* Stand-in of the game API: the components a stack sets (or removes) beyond its item's defaults, saved as a compound keyed by component id. */
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;

/** Each entry is a set value, or empty for a removed default. */
public record DataComponentPatch(Map<DataComponentType<?>, Optional<?>> changes) {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());

    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, DataComponentPatch patch) {
            // The ops argument is ignored: the result is always an NBT CompoundTag cast to T,
            // whereas the game's codec builds through whatever DynamicOps it is given.
            CompoundTag tag = new CompoundTag();
            for (var change : patch.changes().entrySet()) {
                DataComponentType<Object> type = (DataComponentType<Object>) change.getKey();
                String key = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString();
                if (change.getValue().isEmpty()) tag.put("!" + key, new CompoundTag());
                else if (type.codec() != null) tag.put(key, type.codec().encodeStart(NbtOps.INSTANCE, change.getValue().get()).getOrThrow());
            }
            return DataResult.success((T) tag);
        }

        @Override
        public <T> DataResult<DataComponentPatch> parse(DynamicOps<T> ops, T input) {
            if (!(input instanceof CompoundTag tag)) return DataResult.error("Not a compound: " + input);
            Map<DataComponentType<?>, Optional<?>> changes = new LinkedHashMap<>();
            for (String key : tag.keySet()) {
                boolean removed = key.startsWith("!");
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(removed ? key.substring(1) : key));
                if (type == null) return DataResult.error("Unknown component " + key);
                if (removed) {
                    changes.put(type, Optional.empty());
                } else if (type.codec() != null) {
                    DataResult<?> value = type.codec().parse(NbtOps.INSTANCE, (Tag) tag.get(key));
                    // A value that fails to parse is kept as an empty entry, so it reads as a
                    // removed default; the game's codec reports the parse error instead.
                    changes.put(type, value.resultOrPartial(e -> { }));
                }
            }
            return DataResult.success(new DataComponentPatch(changes));
        }
    };
}
