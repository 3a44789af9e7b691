/*
 * An item handler of a fixed number of slots with item-handler style calls that read and replace
 * a slot's stack, so game tests can fill it and check it directly.
 */
package com.fendedor.flowline.test;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;

/// An item handler with `getStackInSlot` and `setStackInSlot` calls, for
/// game tests; subclasses may override `isValid`, `insert` and `extract`.
public class TestItems extends ItemStacksResourceHandler {

    public TestItems(int slots) {
        super(slots);
    }

    public ItemStack getStackInSlot(int slot) {
        return getResource(slot).toStack(getAmountAsInt(slot));
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        set(slot, ItemResource.of(stack), stack.getCount());
    }
}
