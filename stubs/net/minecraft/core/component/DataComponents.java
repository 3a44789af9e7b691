/* Stand-in of the game API: the vanilla item data components the mod uses. */
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.DyeColor;

public final class DataComponents {
    /**
     * These three types are built without codecs, so a stack's damage, max damage and dye are
     * neither saved nor sent here, whereas in the game they are persistent and
     * network-synchronized.
     */
    public static final DataComponentType<Integer> MAX_DAMAGE = register("max_damage");
    public static final DataComponentType<Integer> DAMAGE = register("damage");
    public static final DataComponentType<DyeColor> DYE = register("dye");
    /** A stack's own name, saved as its plain text. */
    public static final DataComponentType<Component> CUSTOM_NAME = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
            ResourceKey.create(Registries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace("custom_name")),
            DataComponentType.<Component>builder().persistent(new Codec<>() {
                @Override
                @SuppressWarnings("unchecked")
                public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component name) {
                    return DataResult.success((T) StringTag.valueOf(name.getString()));
                }

                @Override
                public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
                    return input instanceof StringTag text ? DataResult.success(Component.literal(text.value()))
                            : DataResult.error("Not a name: " + input);
                }
            }).build());

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
                ResourceKey.create(Registries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name)),
                DataComponentType.<T>builder().build());
    }
}
