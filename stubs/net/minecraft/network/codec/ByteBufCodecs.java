/* Stand-in of the game API: shared stream codecs. */
package net.minecraft.network.codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    /** A compound in binary NBT form. */
    public static final StreamCodec<FriendlyByteBuf, CompoundTag> COMPOUND_TAG =
            StreamCodec.of(FriendlyByteBuf::writeNbt, FriendlyByteBuf::readNbt);

    private ByteBufCodecs() {
    }
}
