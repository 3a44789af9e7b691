/* Stand-in of the game API: fluid helpers for item stacks (a bucket holds 1000 mB of its fluid). */
package net.neoforged.neoforge.fluids;

import java.util.Optional;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;

public final class FluidUtil {
    private FluidUtil() {
    }

    /** The fluid the stack holds, if any. */
    public static Optional<FluidStack> getFluidContained(ItemStack stack) {
        if (stack.getItem() instanceof BucketItem bucket) {
            FluidStack fluid = new FluidStack(bucket.content, 1000);
            if (!fluid.isEmpty()) return Optional.of(fluid);
        }
        return Optional.empty();
    }
}
