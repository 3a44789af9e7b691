/* Stand-in of the game API: what a use of an item did: SUCCESS took effect, FAIL did not. */
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    FAIL;

    public boolean consumesAction() {
        return this == SUCCESS;
    }
}
