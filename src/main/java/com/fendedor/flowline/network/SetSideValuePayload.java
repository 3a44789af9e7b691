package com.fendedor.flowline.network;

import net.minecraft.network.FriendlyByteBuf;

/** Sets one of the side screen's values by its field index. */
public record SetSideValuePayload(int containerId, int field, int value) {
    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130130_(containerId);
        buffer.m_130130_(field);
        buffer.writeInt(value);
    }

    public static SetSideValuePayload decode(FriendlyByteBuf buffer) {
        return new SetSideValuePayload(buffer.m_130242_(), buffer.m_130242_(), buffer.readInt());
    }
}
