/*
 * Packs a block position, a face, a scroll direction and a redstone flag into a custom payload;
 * the stream codec wraps hand-written encode and decode methods that must keep the four fields in
 * one fixed order.
 */
package com.fendedor.flowline.network;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** A wrench scroll on a pipe's face, forward or back, optionally for the redstone setting. */
public record WrenchScrollPayload(BlockPos pos, Direction side, boolean forward, boolean redstone) implements CustomPacketPayload {
    public static final Type<WrenchScrollPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("flowline", "wrench_scroll"));
    public static final StreamCodec<FriendlyByteBuf, WrenchScrollPayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> payload.encode(buf), WrenchScrollPayload::decode);

    @Override
    public Type<WrenchScrollPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeBlockPos(pos);
        // The face is written as its enum ordinal, so decode must read it back with
        // Direction.class to map the number to the same face.
        buffer.writeEnum(side);
        buffer.writeBoolean(forward);
        buffer.writeBoolean(redstone);
    }

    /**
     * Java evaluates the arguments left to right, which matches encode's order: position, face,
     * then forward before redstone.
     */
    public static WrenchScrollPayload decode(FriendlyByteBuf buffer) {
        return new WrenchScrollPayload(buffer.readBlockPos(), buffer.readEnum(Direction.class),
                buffer.readBoolean(), buffer.readBoolean());
    }
}
