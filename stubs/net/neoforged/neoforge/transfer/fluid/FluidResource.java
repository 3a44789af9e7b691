/* Stand-in of the game API: a fluid without an amount; equal by fluid. */
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.resource.Resource;

public final class FluidResource implements Resource {
    public static final FluidResource EMPTY = new FluidResource(Fluids.EMPTY);

    private final Fluid fluid;

    private FluidResource(Fluid fluid) {
        this.fluid = fluid;
    }

    public static FluidResource of(Fluid fluid) {
        return fluid == Fluids.EMPTY ? EMPTY : new FluidResource(fluid);
    }

    /** The stack's fluid, whatever its amount. */
    public static FluidResource of(FluidStack stack) {
        return of(stack.getFluid());
    }

    public Fluid getFluid() {
        return fluid;
    }

    public boolean is(Fluid other) {
        return fluid == other;
    }

    @Override
    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public FluidStack toStack(int amount) {
        return isEmpty() ? FluidStack.EMPTY : new FluidStack(fluid, amount);
    }

    @Override
    public boolean equals(Object o) {
        // Equality looks at the fluid alone, since these resources carry no data components;
        // NeoForge's fluid resources also compare their components.
        return o instanceof FluidResource r && r.fluid == fluid;
    }

    @Override
    public int hashCode() {
        return fluid.hashCode();
    }

    @Override
    public String toString() {
        return "FluidResource[" + fluid + "]";
    }
}
