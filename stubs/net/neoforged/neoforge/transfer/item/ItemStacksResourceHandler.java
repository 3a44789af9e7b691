/* Stand-in of the game API: an item handler over its own list of stacks, changed inside transactions. */
package net.neoforged.neoforge.transfer.item;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class ItemStacksResourceHandler implements ResourceHandler<ItemResource> {
    /** The slots; a stack is replaced, never changed in place, so a snapshot can share them. */
    private final NonNullList<ItemStack> stacks;
    private final SnapshotJournal<ItemStack[]> journal = new SnapshotJournal<>() {
        @Override
        protected ItemStack[] createSnapshot() {
            return stacks.toArray(new ItemStack[0]);
        }

        @Override
        protected void revertToSnapshot(ItemStack[] snapshot) {
            for (int i = 0; i < snapshot.length; i++) stacks.set(i, snapshot[i]);
        }
    };

    public ItemStacksResourceHandler(int size) {
        stacks = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    /** Replaces the slot outright, outside any transaction. */
    public void set(int index, ItemResource resource, int amount) {
        stacks.set(index, resource.toStack(amount));
    }

    @Override
    public int size() {
        return stacks.size();
    }

    @Override
    public ItemResource getResource(int index) {
        return ItemResource.of(stacks.get(index));
    }

    @Override
    public long getAmountAsLong(int index) {
        return stacks.get(index).getCount();
    }

    /** The resource's stack size; 99 for the empty resource. */
    @Override
    public long getCapacityAsLong(int index, ItemResource resource) {
        return resource.isEmpty() ? 99 : resource.getMaxStackSize();
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        return true;
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0 || !isValid(index, resource)) return 0;
        ItemStack here = stacks.get(index);
        if (!here.isEmpty() && !getResource(index).equals(resource)) return 0;
        int n = (int) Math.min(amount, getCapacityAsLong(index, resource) - here.getCount());
        if (n <= 0) return 0;
        journal.updateSnapshots(transaction);
        stacks.set(index, resource.toStack(here.getCount() + n));
        return n;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        ItemStack here = stacks.get(index);
        if (resource.isEmpty() || amount <= 0 || here.isEmpty() || !getResource(index).equals(resource)) return 0;
        int n = Math.min(amount, here.getCount());
        journal.updateSnapshots(transaction);
        stacks.set(index, here.copyWithCount(here.getCount() - n));
        return n;
    }
}
