/*
 * Converts the component patch of an item or fluid stack to an NBT compound and back, using the
 * patch codec with a registry-aware serialization context. registries() supplies that context for
 * the convenience methods, while encode and apply take one explicitly. Both directions throw on
 * any codec error rather than returning a partial result.
 */
package com.fendedor.flowline.util;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Round-trips the data components of item and fluid stacks through the
 * registry-backed codecs.
 */
public final class ComponentData {

    private ComponentData() {}

    /**
     * Uses the running server's registries when there is one; otherwise falls back to a lookup
     * over the built-in registries only, so entries that exist only in a server's registries
     * cannot be resolved then.
     */
    public static HolderLookup.Provider registries() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server != null
                ? server.registryAccess()
                : RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    }

    public static CompoundTag of(ItemStack stack) {
        return encode(stack.getComponentsPatch(), registries());
    }

    public static CompoundTag of(FluidStack stack) {
        return encode(stack.getComponentsPatch(), registries());
    }

    public static CompoundTag encode(DataComponentPatch patch, HolderLookup.Provider registries) {
        // The cast relies on the patch codec producing a map, which NbtOps writes as a compound.
        return (CompoundTag) DataComponentPatch.CODEC
                .encodeStart(registries.createSerializationContext(NbtOps.INSTANCE), patch)
                .getOrThrow();
    }

    public static void apply(ItemStack stack, CompoundTag data, HolderLookup.Provider registries) {
        DataComponentPatch patch = DataComponentPatch.CODEC
                .parse(registries.createSerializationContext(NbtOps.INSTANCE), data)
                .getOrThrow();
        // Entries in the patch set or remove components on the stack; components the patch does
        // not mention keep their current values.
        stack.applyComponents(patch);
    }
}
