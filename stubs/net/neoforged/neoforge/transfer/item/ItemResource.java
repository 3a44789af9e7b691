/* Stand-in of the game API: an item with its data components, without a count; equal by item and components. */
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.transfer.resource.Resource;

public final class ItemResource implements Resource {
    public static final ItemResource EMPTY = new ItemResource(ItemStack.EMPTY);

    /** A one-item stack this resource describes. */
    private final ItemStack stack;

    private ItemResource(ItemStack stack) {
        this.stack = stack;
    }

    public static ItemResource of(ItemStack stack) {
        return stack.isEmpty() ? EMPTY : new ItemResource(stack.copyWithCount(1));
    }

    public static ItemResource of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public Item getItem() {
        return stack.getItem();
    }

    public boolean is(Item item) {
        return stack.is(item);
    }

    @Override
    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public int getMaxStackSize() {
        return stack.getMaxStackSize();
    }

    public ItemStack toStack(int count) {
        return stack.copyWithCount(count);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemResource r && ItemStack.isSameItemSameComponents(stack, r.stack);
    }

    @Override
    public int hashCode() {
        // Hashes the item alone, so resources that differ only in components share a hash;
        // NeoForge's ItemResource hashes the components too.
        return getItem().hashCode();
    }

    @Override
    public String toString() {
        return "ItemResource[" + getItem() + "]";
    }
}
