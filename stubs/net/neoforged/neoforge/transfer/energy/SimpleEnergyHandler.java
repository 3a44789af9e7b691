/* Stand-in of the game API: an energy store with a capacity and per-call insert and extract limits. */
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class SimpleEnergyHandler implements EnergyHandler {
    private final int capacity;
    private final int maxInsert;
    private final int maxExtract;
    private int energy;
    private final SnapshotJournal<Integer> journal = new SnapshotJournal<>() {
        @Override
        protected Integer createSnapshot() {
            return energy;
        }

        @Override
        protected void revertToSnapshot(Integer snapshot) {
            energy = snapshot;
        }
    };

    /** Empty, taking and giving up to the whole capacity per call. */
    public SimpleEnergyHandler(int capacity) {
        this(capacity, capacity, capacity, 0);
    }

    public SimpleEnergyHandler(int capacity, int maxInsert, int maxExtract, int amount) {
        this.capacity = capacity;
        this.maxInsert = maxInsert;
        this.maxExtract = maxExtract;
        this.energy = amount;
    }

    public int getAmountAsInt() {
        return energy;
    }

    @Override
    public long getAmountAsLong() {
        return energy;
    }

    @Override
    public long getCapacityAsLong() {
        return capacity;
    }

    /**
     * A negative amount gives 0 here, in insert and extract alike, whereas NeoForge's
     * SimpleEnergyHandler throws on a negative amount.
     */
    @Override
    public int insert(int amount, TransactionContext transaction) {
        int n = Math.min(Math.min(amount, maxInsert), capacity - energy);
        if (n <= 0) return 0;
        journal.updateSnapshots(transaction);
        energy += n;
        return n;
    }

    @Override
    public int extract(int amount, TransactionContext transaction) {
        int n = Math.min(Math.min(amount, maxExtract), energy);
        if (n <= 0) return 0;
        journal.updateSnapshots(transaction);
        energy -= n;
        return n;
    }
}
