/* Stand-in of the game API: a count of an item plus the data components it carries beyond the item's defaults. */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0, new HashMap<>());

    /** A stack as {id, count, components}; the empty stack as an empty compound. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            // The ops argument is ignored: the stack is always built as an NBT compound and cast
            // to the caller's type, so only NBT ops work, unlike the game's codec, which encodes
            // to any DynamicOps.
            CompoundTag tag = new CompoundTag();
            if (stack.isEmpty()) return DataResult.success((T) tag);
            tag.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
            tag.putInt("count", stack.getCount());
            if (!stack.patch.isEmpty()) tag.put("components", DataComponentPatch.CODEC.encodeStart(NbtOps.INSTANCE, stack.getComponentsPatch()).getOrThrow());
            return DataResult.success((T) tag);
        }

        @Override
        public <T> DataResult<ItemStack> parse(DynamicOps<T> ops, T input) {
            if (!(input instanceof CompoundTag tag)) return DataResult.error("Not a compound: " + input);
            if (!tag.contains("id")) return DataResult.success(EMPTY);
            Identifier id = Identifier.tryParse(tag.getStringOr("id", ""));
            Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
            if (item == null) return DataResult.error("Unknown item " + tag.getStringOr("id", ""));
            // The count is read with a default of 1 and no range check, unlike the game's codec,
            // which rejects counts outside 1 to 99.
            ItemStack stack = new ItemStack(item, tag.getIntOr("count", 1));
            return DataComponentPatch.CODEC.parse(NbtOps.INSTANCE, (Tag) tag.getCompoundOrEmpty("components")).map(patch -> {
                stack.applyComponents(patch);
                return stack;
            });
        }
    };

    private final @Nullable Item item;
    private int count;
    /** Components set on this stack that differ from the item's defaults. */
    private final Map<DataComponentType<?>, Object> patch;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new HashMap<>());
    }

    private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Object> patch) {
        this.item = item;
        this.count = count;
        this.patch = patch;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return holder().map(h -> h.is(tag)).orElse(false);
    }

    /** The item tags the item is in. */
    public Stream<TagKey<Item>> getTags() {
        return holder().map(Holder.Reference::tags).orElse(Stream.empty());
    }

    private java.util.Optional<Holder.Reference<Item>> holder() {
        return BuiltInRegistries.ITEM.get(BuiltInRegistries.ITEM.getKey(getItem()));
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Keeps at most the given count. */
    public void limitSize(int max) {
        if (!isEmpty() && count > max) setCount(max);
    }

    /** Takes up to the amount off this stack into a new one. */
    public ItemStack split(int amount) {
        int n = Math.min(amount, getCount());
        ItemStack taken = copyWithCount(n);
        shrink(n);
        return taken;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new HashMap<>(patch));
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public int getMaxStackSize() {
        // The item's default stack size is always used, and a MAX_STACK_SIZE component set on this
        // stack is ignored, unlike the game, which reads that component.
        return getItem().getDefaultMaxStackSize();
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : Component.translatable(getItem().getDescriptionId());
    }

    public DataComponentPatch getComponentsPatch() {
        Map<DataComponentType<?>, Optional<?>> changes = new HashMap<>();
        patch.forEach((type, value) -> changes.put(type, Optional.ofNullable(value)));
        return new DataComponentPatch(changes);
    }

    @SuppressWarnings("unchecked")
    public void applyComponents(DataComponentPatch changes) {
        changes.changes().forEach((type, value) -> set((DataComponentType<Object>) type, value.orElse(null)));
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        return patch.containsKey(type) ? (T) patch.get(type) : (T) getItem().components().get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    /** Sets the component and returns the old value; a value equal to the item's default is not kept in the patch. */
    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
        T old = get(type);
        if (Objects.equals(value, getItem().components().get(type))) patch.remove(type);
        else patch.put(type, value);
        return old;
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.patch.equals(b.patch));
    }

    /** Same item, components and count. */
    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
