/* Stand-in of the game API: a transaction: changes made in it are kept by commit() and undone by close() otherwise; transactions nest, one open chain per thread. */
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class Transaction implements TransactionContext, AutoCloseable {
    private static final ThreadLocal<Transaction> CURRENT = new ThreadLocal<>();

    final @Nullable Transaction parent;
    final int depth;
    /** The journals changed in this transaction, in the order they joined. */
    private final List<SnapshotJournal<?>> journals = new ArrayList<>();
    private boolean closed;

    private Transaction(@Nullable Transaction parent) {
        this.parent = parent;
        this.depth = parent == null ? 0 : parent.depth + 1;
        CURRENT.set(this);
    }

    /** Opens a root transaction; none may be open on this thread. */
    public static Transaction openRoot() {
        if (CURRENT.get() != null) throw new IllegalStateException("A transaction is already open on this thread");
        return new Transaction(null);
    }

    /** Opens a transaction inside the parent, which must be the innermost open one; a null parent opens a root. */
    public static Transaction open(@Nullable TransactionContext parent) {
        if (parent == null) return openRoot();
        if (parent != CURRENT.get()) throw new IllegalStateException("The parent is not the innermost open transaction");
        return new Transaction((Transaction) parent);
    }

    /** Keeps the changes: in the parent's transaction, or for good for a root. */
    public void commit() {
        close(true);
    }

    /** Undoes the changes unless committed. */
    @Override
    public void close() {
        if (!closed) close(false);
    }

    private void close(boolean committed) {
        if (closed) throw new IllegalStateException("The transaction is already closed");
        if (CURRENT.get() != this) throw new IllegalStateException("A nested transaction is still open");
        closed = true;
        CURRENT.set(parent);
        if (committed) {
            for (SnapshotJournal<?> journal : journals) journal.close(this, true);
        } else {
            for (int i = journals.size() - 1; i >= 0; i--) journals.get(i).close(this, false);
        }
    }

    void join(SnapshotJournal<?> journal) {
        journals.add(journal);
    }
}
