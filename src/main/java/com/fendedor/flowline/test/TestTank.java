/*
 * Wraps a one-slot `FluidStacksResourceHandler` in fluid-handler style calls that take and return
 * `FluidStack`s, so game tests can read, set and fill it directly.
 */
package com.fendedor.flowline.test;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.fluid.FluidStacksResourceHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/// A one-slot fluid tank with fluid-handler style calls, its capacity
/// readable, for game tests.
public class TestTank extends FluidStacksResourceHandler {

    public TestTank(int capacity) {
        // One slot, holding at most `capacity`.
        super(1, capacity);
    }

    public FluidStack getFluid() {
        // Rebuilds a `FluidStack` from slot 0's resource and its current amount each time it is
        // called.
        return getResource(0).toStack(getAmountAsInt(0));
    }

    public int getFluidAmount() {
        return getAmountAsInt(0);
    }

    public boolean isEmpty() {
        return getFluidAmount() == 0;
    }

    public int getCapacity() {
        // Returns the `capacity` field inherited from the superclass.
        return capacity;
    }

    /**
     * Replaces slot 0 outright with the stack's fluid and amount, rather than inserting into it.
     */
    public void setFluid(FluidStack fluid) {
        set(0, FluidResource.of(fluid), fluid.getAmount());
    }

    /**
     * Works like `TestEnergy.receiveEnergy`: only EXECUTE commits, so SIMULATE returns the amount
     * that would be accepted and rolls back when the transaction closes.
     */
    public int fill(FluidStack fluid, IFluidHandler.FluidAction action) {
        try (Transaction tx = Transaction.openRoot()) {
            int accepted = insert(FluidResource.of(fluid), fluid.getAmount(), tx);
            if (action.execute()) {
                tx.commit();
            }
            return accepted;
        }
    }
}
