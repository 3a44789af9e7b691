/*
 * Writes a list of stacks under "items" with the optional stack codec, so empty slots stay as
 * entries and list index equals slot. load reads "items" by index, or falls back to the old
 * "Items" list, whose entries each carry their own Slot byte. Old entries are first upgraded by
 * the data fixer from a source version chosen per entry, then parsed with the same registry ops. A
 * stack that fails to parse becomes empty and a warning is logged, so one bad entry never aborts
 * the load. Slots the data does not cover keep their previous contents.
 */
package com.fendedor.flowline.util;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Dynamic;

import net.minecraft.SharedConstants;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.RegistryOps;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.util.datafix.fixes.References;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;

/**
 * Saves and loads an inventory as a list of stacks. Old "Items" lists are
 * passed through the vanilla data fixers as NBT and only parsed after, so
 * stacks saved by 1.20.1 and 1.21.1 still load.
 */
public final class Inventories {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Data versions passed to the fixer as the source version of an old entry.
     */
    private static final int V1_20_1 = 3465;
    private static final int V1_21_1 = 3955;

    private Inventories() {}

    public static CompoundTag save(NonNullList<ItemStack> items) {
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        RegistryOps<Tag> ops = ComponentData.registries().createSerializationContext(NbtOps.INSTANCE);
        for (ItemStack stack : items) {
            list.add(ItemStack.OPTIONAL_CODEC.encodeStart(ops, stack).getOrThrow());
        }
        tag.put("items", list);
        return tag;
    }

    public static void load(CompoundTag tag, NonNullList<ItemStack> items) {
        RegistryOps<Tag> ops = ComponentData.registries().createSerializationContext(NbtOps.INSTANCE);
        // "items" wins when both keys exist; the old list is read only when the new key is
        // missing.
        if (!tag.contains("items") && tag.contains("Items")) {
            loadOld(tag.getListOrEmpty("Items"), items, ops);
            return;
        }

        ListTag list = tag.getListOrEmpty("items");
        // Extra entries are ignored and trailing slots are left untouched: 3 entries loaded into 5
        // slots set slots 0 to 2 only.
        for (int i = 0; i < Math.min(list.size(), items.size()); i++) {
            items.set(i, parse(ops, list.get(i)));
        }
    }

    private static void loadOld(ListTag list, NonNullList<ItemStack> items, RegistryOps<Tag> ops) {
        int current = SharedConstants.getCurrentVersion().dataVersion().version();
        for (Tag raw : list) {
            if (!(raw instanceof CompoundTag item)) {
                continue;
            }
            // Masking reads the byte unsigned, so a stored -1 becomes 255 and is then skipped as
            // out of range; a missing Slot means slot 0.
            int slot = item.getByteOr("Slot", (byte) 0) & 255;
            if (slot >= items.size()) {
                continue;
            }

            // An entry with a "Count" key is treated as the older layout; any other entry is fixed
            // from V1_21_1.
            int from = item.contains("Count") ? V1_20_1 : V1_21_1;
            // The fixer runs on raw NBT through plain NbtOps; the registry ops are needed only for
            // the final parse.
            Tag fixed = DataFixers.getDataFixer()
                    .update(References.ITEM_STACK, new Dynamic<>(NbtOps.INSTANCE, item), from, current)
                    .getValue();
            items.set(slot, parse(ops, fixed));
        }
    }

    private static ItemStack parse(RegistryOps<Tag> ops, Tag tag) {
        // Uses the codec's partial result when it offers one, otherwise the empty stack.
        return ItemStack.OPTIONAL_CODEC.parse(ops, tag)
                .resultOrPartial(message -> LOGGER.warn("Dropped an upgrade stack that does not load: {}", message))
                .orElse(ItemStack.EMPTY);
    }
}
