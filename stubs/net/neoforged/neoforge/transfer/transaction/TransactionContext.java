/* Stand-in of the game API: an open transaction as passed to handlers (always a Transaction here). */
package net.neoforged.neoforge.transfer.transaction;

public interface TransactionContext {
}
