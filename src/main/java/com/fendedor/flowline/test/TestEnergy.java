/*
 * Adds int-based energy calls on top of the transaction-based `SimpleEnergyHandler`, so game tests
 * can read and fill it without managing transactions themselves.
 */
package com.fendedor.flowline.test;

import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/// A `SimpleEnergyHandler` with `getEnergyStored` and `receiveEnergy` calls,
/// for game tests.
public class TestEnergy extends SimpleEnergyHandler {

    public TestEnergy(int capacity) {
        super(capacity);
    }

    public TestEnergy(int capacity, int maxInsert, int maxExtract, int amount) {
        super(capacity, maxInsert, maxExtract, amount);
    }

    public int getEnergyStored() {
        return getAmountAsInt();
    }

    /**
     * Inserts inside its own root transaction and commits only when not simulating. Closing an
     * uncommitted transaction rolls it back, so a simulated call reports the accepted amount and
     * leaves the stored energy unchanged.
     */
    public int receiveEnergy(int amount, boolean simulate) {
        try (Transaction tx = Transaction.openRoot()) {
            int accepted = insert(amount, tx);
            if (!simulate) {
                tx.commit();
            }
            return accepted;
        }
    }
}
