/* Stand-in of the game API: a handler of indexed slots of resources (items, fluids) that are inserted and extracted inside transactions. */
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface ResourceHandler<T extends Resource> {
    int size();

    T getResource(int index);

    long getAmountAsLong(int index);

    default int getAmountAsInt(int index) {
        return (int) Math.min(Integer.MAX_VALUE, getAmountAsLong(index));
    }

    long getCapacityAsLong(int index, T resource);

    boolean isValid(int index, T resource);

    /** Puts up to the amount in at the index; returns how much went in. */
    int insert(int index, T resource, int amount, TransactionContext transaction);

    /** Takes up to the amount out at the index; returns how much came out. */
    int extract(int index, T resource, int amount, TransactionContext transaction);

    /** Puts up to the amount in, first where the resource already is, then at the other indices in order. */
    default int insert(T resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0) return 0;
        int done = 0;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < size() && done < amount; i++) {
                if (resource.equals(getResource(i)) == (pass == 0)) done += insert(i, resource, amount - done, transaction);
            }
        }
        return done;
    }

    /** Takes up to the amount out of the indices holding the resource, in order. */
    default int extract(T resource, int amount, TransactionContext transaction) {
        if (resource.isEmpty() || amount <= 0) return 0;
        int done = 0;
        for (int i = 0; i < size() && done < amount; i++) {
            if (resource.equals(getResource(i))) done += extract(i, resource, amount - done, transaction);
        }
        return done;
    }
}
