/* Stand-in of the game API: a registry mapping ids to values (blocks, items ...) and back, with their tags. */
package net.minecraft.core;

import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

import org.jetbrains.annotations.Nullable;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** Adds an entry; an id can be registered once. */
    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        Identifier id = key.identifier();
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + registry.key);
        Holder.Reference<V> ref = new Holder.Reference<>(key, value);
        registry.byId.put(id, ref);
        // A value registered under a second id silently takes over the reverse lookup here, so
        // getKey gives the later id; the game's registry refuses a duplicate value with an
        // IllegalStateException.
        registry.byValue.put(value, ref);
        return value;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public @Nullable Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().identifier();
    }

    public @Nullable T getValue(Identifier id) {
        Holder.Reference<T> ref = byId.get(id);
        return ref == null ? null : ref.value();
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** Every entry, in registration order. */
    public Stream<Holder.Reference<T>> listElements() {
        return byId.values().stream();
    }

    /** Replaces the tags: each tag lists the entries in it. */
    public void bindTags(Map<TagKey<T>, ? extends Collection<T>> tags) {
        for (Holder.Reference<T> ref : byId.values()) ref.tags.clear();
        tags.forEach((tag, values) -> {
            for (T value : values) {
                Holder.Reference<T> ref = byValue.get(value);
                if (ref != null) ref.tags.add(tag);
            }
        });
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}
