/* Stand-in of the game API: a player's 41 slots: 0-35 main (0-8 the hotbar), 36-39 armour, 40 the offhand. */
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    private static final int MAIN = 36;
    public static final int SLOT_OFFHAND = 40;

    public final Player player;
    private final NonNullList<ItemStack> items;
    /** The hotbar slot of the main hand (its one element, shared with a view). */
    private final int[] selected;

    public Inventory(Player player) {
        this(player, NonNullList.withSize(41, ItemStack.EMPTY), new int[1]);
    }

    private Inventory(Player player, NonNullList<ItemStack> items, int[] selected) {
        this.player = player;
        this.items = items;
        this.selected = selected;
    }

    /** The stand-in's slot sync: this inventory as another player (the client's) holds it, the same slots and selected slot. */
    public Inventory view(Player player) {
        return new Inventory(player, items, selected);
    }

    public int getSelectedSlot() {
        return selected[0];
    }

    public void setSelectedSlot(int slot) {
        selected[0] = slot;
    }

    /**
     * Puts as much of the stack as fits: onto matching stacks (the main hand's, the offhand's, then
     * the main slots'), then into empty main slots; true when any of it went in. What does not fit
     * stays in the stack.
     */
    public boolean add(ItemStack stack) {
        int before = stack.getCount();
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int i = pass == 0 ? -2 : 0; i < MAIN && !stack.isEmpty(); i++) {
                ItemStack here = items.get(i == -2 ? selected[0] : i == -1 ? SLOT_OFFHAND : i);
                int max = Math.min(getMaxStackSize(), stack.getMaxStackSize());
                if (pass == 0 && !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                    int n = Math.min(max - here.getCount(), stack.getCount());
                    if (n > 0) {
                        here.grow(n);
                        stack.shrink(n);
                    }
                } else if (pass == 1 && here.isEmpty()) {
                    items.set(i, stack.split(max));
                }
            }
        }
        return stack.getCount() < before;
    }

    /** Puts the stack into the inventory as add does; what does not fit drops at the player. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) {
            player.level().addFreshEntity(new ItemEntity(player.level(), player.getX(), player.getY(), player.getZ(), stack.split(stack.getCount())));
        }
    }

    public void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return items.get(slot).split(amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return items.set(slot, ItemStack.EMPTY);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    /** The stand-in does not save players, so nothing follows. */
    @Override
    public void setChanged() {
    }
}
