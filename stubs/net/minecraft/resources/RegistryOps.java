/* Stand-in of the game API: NBT ops that may also look up registry entries (all registries are global here). */
package net.minecraft.resources;

import net.minecraft.nbt.NbtOps;

public final class RegistryOps<T> extends NbtOps {
}
