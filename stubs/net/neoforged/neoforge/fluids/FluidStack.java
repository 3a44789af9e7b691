/* Stand-in of the game API: an amount of a fluid, in millibuckets. */
package net.neoforged.neoforge.fluids;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);

    private final Fluid fluid;
    /**
     * Fixed at construction here, with no setAmount, grow or shrink, unlike NeoForge's FluidStack,
     * whose amount can be changed in place.
     */
    private final int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    /** Fluid stacks carry no components here. */
    public net.minecraft.core.component.DataComponentPatch getComponentsPatch() {
        return net.minecraft.core.component.DataComponentPatch.EMPTY;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY || amount <= 0;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public FluidStack copy() {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount);
    }

    @Override
    public String toString() {
        return getAmount() + " mB " + getFluid();
    }
}
