/* Stand-in of the game API: a fluid handler of tanks of one capacity each, changed inside transactions. */
package net.neoforged.neoforge.transfer.fluid;

import java.util.Arrays;

import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class FluidStacksResourceHandler implements ResourceHandler<FluidResource> {
    /** The most each tank holds. */
    protected int capacity;

    private final FluidResource[] resources;
    private final int[] amounts;
    private final SnapshotJournal<Tanks> journal = new SnapshotJournal<>() {
        @Override
        protected Tanks createSnapshot() {
            return new Tanks(resources.clone(), amounts.clone());
        }

        @Override
        protected void revertToSnapshot(Tanks snapshot) {
            System.arraycopy(snapshot.resources(), 0, resources, 0, resources.length);
            System.arraycopy(snapshot.amounts(), 0, amounts, 0, amounts.length);
        }
    };

    private record Tanks(FluidResource[] resources, int[] amounts) {
    }

    public FluidStacksResourceHandler(int size, int capacity) {
        this.capacity = capacity;
        resources = new FluidResource[size];
        amounts = new int[size];
        Arrays.fill(resources, FluidResource.EMPTY);
    }

    /** Replaces the tank outright, outside any transaction. */
    public void set(int index, FluidResource resource, int amount) {
        boolean empty = resource.isEmpty() || amount <= 0;
        resources[index] = empty ? FluidResource.EMPTY : resource;
        amounts[index] = empty ? 0 : amount;
    }

    @Override
    public int size() {
        return resources.length;
    }

    @Override
    public FluidResource getResource(int index) {
        return resources[index];
    }

    @Override
    public long getAmountAsLong(int index) {
        return amounts[index];
    }

    @Override
    public long getCapacityAsLong(int index, FluidResource resource) {
        return capacity;
    }

    @Override
    public boolean isValid(int index, FluidResource resource) {
        return true;
    }

    /**
     * A negative amount gives 0 here, whereas NeoForge throws on it; nor does a committed change
     * call a contents-changed hook, as NeoForge's stack-based handlers do through
     * onContentsChanged.
     */
    @Override
    public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0 || !isValid(index, resource)) return 0;
        if (amounts[index] > 0 && !resources[index].equals(resource)) return 0;
        int n = (int) Math.min(amount, getCapacityAsLong(index, resource) - amounts[index]);
        if (n <= 0) return 0;
        journal.updateSnapshots(transaction);
        resources[index] = resource;
        amounts[index] += n;
        return n;
    }

    @Override
    public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0 || amounts[index] == 0 || !resources[index].equals(resource)) return 0;
        int n = Math.min(amount, amounts[index]);
        journal.updateSnapshots(transaction);
        amounts[index] -= n;
        if (amounts[index] == 0) resources[index] = FluidResource.EMPTY;
        return n;
    }
}
