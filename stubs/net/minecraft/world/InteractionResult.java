/* Stand-in of the game API: what a use did: acted (SUCCESS), refused (FAIL), nothing here (PASS), or let the empty-hand use try (TRY_WITH_EMPTY_HAND). */
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    FAIL,
    PASS,
    TRY_WITH_EMPTY_HAND;

    /** Whether the use is over: nothing after it runs. */
    public boolean consumesAction() {
        return this == SUCCESS;
    }
}
