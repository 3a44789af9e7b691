/*
 * Builds copies of item stacks with a new count.
 */
package com.fendedor.flowline.util;

import net.minecraft.world.item.ItemStack;

/** Small helpers for dealing with item stacks. */
public final class Stacks {

    private Stacks() {}

    /** A copy of the stack with the given count, or the empty stack for an empty stack or a non-positive count. */
    public static ItemStack withCount(ItemStack stack, int count) {
        if (stack.isEmpty() || count <= 0) {
            return ItemStack.EMPTY;
        }
        // Copying leaves the caller's stack unchanged; the count is not capped at the maximum
        // stack size.
        ItemStack copy = stack.copy();
        copy.setCount(count);
        return copy;
    }
}
