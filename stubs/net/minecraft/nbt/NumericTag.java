/* Stand-in of the game API: an NBT number, read as any numeric type by CompoundTag's getters. */
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number box();
}
