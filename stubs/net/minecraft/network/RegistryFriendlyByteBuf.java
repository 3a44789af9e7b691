/* Stand-in of the game API: the buffer payloads and menu open data are written to (the stand-in needs no registry access in it). */
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
