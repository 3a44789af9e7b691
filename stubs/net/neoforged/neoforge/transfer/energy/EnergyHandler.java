/* Stand-in of the game API: a store of energy, inserted and extracted inside transactions. */
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface EnergyHandler {
    long getAmountAsLong();

    long getCapacityAsLong();

    /** Puts up to the amount in; returns how much went in. */
    int insert(int amount, TransactionContext transaction);

    /** Takes up to the amount out; returns how much came out. */
    int extract(int amount, TransactionContext transaction);
}
