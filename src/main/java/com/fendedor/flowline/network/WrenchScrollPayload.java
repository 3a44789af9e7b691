package com.fendedor.flowline.network;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;

/** A wrench scroll on a pipe's face, forward or back, optionally for the redstone setting. */
public record WrenchScrollPayload(BlockPos pos, Direction side, boolean forward, boolean redstone) {
    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130064_(pos);
        buffer.m_130068_(side);
        buffer.writeBoolean(forward);
        buffer.writeBoolean(redstone);
    }

    public static WrenchScrollPayload decode(FriendlyByteBuf buffer) {
        return new WrenchScrollPayload(buffer.m_130135_(), buffer.m_130066_(Direction.class),
                buffer.readBoolean(), buffer.readBoolean());
    }
}
