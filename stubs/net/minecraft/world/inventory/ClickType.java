/* Stand-in of the game API: how a slot is clicked: picked up or put down, or moved with shift. */
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE
}
