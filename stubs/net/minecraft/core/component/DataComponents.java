/* Stand-in of the game API: the vanilla item data components the mod uses. */
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.DyeColor;

public final class DataComponents {
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage");
    public static final DataComponentType<Integer> DAMAGE = register("damage");
    public static final DataComponentType<DyeColor> DYE = register("dye");

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
                ResourceKey.create(Registries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name)),
                DataComponentType.<T>builder().build());
    }
}
