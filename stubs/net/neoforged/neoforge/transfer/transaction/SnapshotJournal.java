/* Stand-in of the game API: state that takes part in transactions: a snapshot is taken before its first change in a transaction and restored if that transaction is undone. */
package net.neoforged.neoforge.transfer.transaction;

import java.util.HashMap;
import java.util.Map;

public abstract class SnapshotJournal<T> {
    /** The state before each open transaction (by depth) that changed it. */
    private final Map<Integer, T> snapshots = new HashMap<>();

    /** Call before changing the state inside the transaction. */
    public void updateSnapshots(TransactionContext transaction) {
        Transaction tx = (Transaction) transaction;
        if (snapshots.containsKey(tx.depth)) return;
        snapshots.put(tx.depth, createSnapshot());
        tx.join(this);
    }

    protected abstract T createSnapshot();

    protected abstract void revertToSnapshot(T snapshot);

    /** After a root transaction that changed the state commits; the argument is the state before it. */
    protected void onRootCommit(T originalState) {
    }

    void close(Transaction tx, boolean committed) {
        T snapshot = snapshots.remove(tx.depth);
        if (!committed) {
            revertToSnapshot(snapshot);
        } else if (tx.parent != null) {
            // The parent keeps its own, older snapshot if it has one.
            if (!snapshots.containsKey(tx.parent.depth)) {
                snapshots.put(tx.parent.depth, snapshot);
                tx.parent.join(this);
            }
        } else {
            onRootCommit(snapshot);
        }
    }
}
