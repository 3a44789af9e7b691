/*
 * Stand-in of the game API: a menu: its slots, the stack on the cursor, buttons and the shift-click
 * move. The server's menu sends its slots to the client's copy through its player's synchronizer.
 */
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final @Nullable MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;
    /** What the client's copy holds in each slot, as last sent. */
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private @Nullable BiConsumer<Integer, ItemStack> synchronizer;

    /** The type names the menu to the client. */
    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    /**
     * A click on the slot: the quick move, or (PICKUP) the slot's stack onto the empty cursor, or
     * the cursor's stack into the slot: onto the same item as far as it fits, else swapped.
     */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (slotId < 0 || slotId >= slots.size()) return;
        if (type == ClickType.QUICK_MOVE) {
            quickMoveStack(player, slotId);
            return;
        }
        Slot slot = slots.get(slotId);
        ItemStack here = slot.getItem();
        if (carried.isEmpty()) {
            if (here.isEmpty()) return;
            carried = here;
            slot.set(ItemStack.EMPTY);
        } else if (slot.mayPlace(carried)) {
            if (here.isEmpty()) {
                slot.set(carried.split(slot.getMaxStackSize(carried)));
            } else if (ItemStack.isSameItemSameComponents(here, carried)) {
                int n = Math.min(carried.getCount(), slot.getMaxStackSize(here) - here.getCount());
                here.grow(Math.max(n, 0));
                carried.shrink(Math.max(n, 0));
                slot.setChanged();
            } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                slot.set(carried);
                carried = here;
            }
        }
    }

    /** The server opens the menu for its player, whose client's copy gets every slot now. */
    public void setSynchronizer(BiConsumer<Integer, ItemStack> synchronizer) {
        this.synchronizer = synchronizer;
        remoteSlots.clear();
        for (int i = 0; i < slots.size(); i++) {
            remoteSlots.add(slots.get(i).getItem().copy());
            synchronizer.accept(i, remoteSlots.get(i).copy());
        }
    }

    /** Sends the client's copy each slot that changed since it was last sent (every tick, and after a click). */
    public void broadcastChanges() {
        if (synchronizer == null) return;
        for (int i = 0; i < slots.size(); i++) {
            ItemStack now = slots.get(i).getItem();
            if (ItemStack.matches(remoteSlots.get(i), now)) continue;
            remoteSlots.set(i, now.copy());
            synchronizer.accept(i, now.copy());
        }
    }

    /** The client's copy gets the server's stack for the slot (the player's own slots, shared here, already hold it). */
    public void setItem(int slot, ItemStack stack) {
        if (!ItemStack.matches(slots.get(slot).getItem(), stack)) slots.get(slot).set(stack);
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** Moves the stack in the slot elsewhere in the menu (a shift-click); what was moved, or empty. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** A button of the menu's screen; true when it did something. */
    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    /** The menu closes: the cursor's stack goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) player.getInventory().placeItemBackInInventory(carried);
        carried = ItemStack.EMPTY;
    }

    /**
     * Moves the stack into the slots from start to end (exclusive; backwards if reverse): onto
     * stacks of the same item first, then into the first empty slot that takes it. True if any moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
            Slot slot = slots.get(reverse ? end - 1 - k : start + k);
            ItemStack here = slot.getItem();
            if (here.isEmpty() || !ItemStack.isSameItemSameComponents(here, stack)) continue;
            int n = Math.min(stack.getCount(), slot.getMaxStackSize(here) - here.getCount());
            if (n <= 0) continue;
            here.grow(n);
            stack.shrink(n);
            slot.setChanged();
            moved = true;
        }
        for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
            Slot slot = slots.get(reverse ? end - 1 - k : start + k);
            if (slot.hasItem() || !slot.mayPlace(stack)) continue;
            slot.set(stack.split(slot.getMaxStackSize(stack)));
            return true;
        }
        return moved;
    }
}
