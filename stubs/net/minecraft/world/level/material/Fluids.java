/* Stand-in of the game API: the vanilla fluids, registered under minecraft ids. */
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * The game also registers flowing water and flowing lava; this stub has only these three plain
 * fluids.
 */
public final class Fluids {
    public static final Fluid EMPTY = register("empty");
    public static final Fluid WATER = register("water");
    public static final Fluid LAVA = register("lava");

    private Fluids() {
    }

    private static Fluid register(String name) {
        return Registry.register(BuiltInRegistries.FLUID,
                ResourceKey.create(Registries.FLUID, Identifier.withDefaultNamespace(name)), new Fluid());
    }
}
