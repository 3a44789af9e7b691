/*
 * Carries a request to paint an edge with the dye in one hand. encode and decode, joined by
 * STREAM_CODEC, write and read the request id, the edge and the hand in one fixed order.
 */
package com.fendedor.flowline.network.curve;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;

/** Paint an edge with the dye held in the given hand. */
public record CurvePaintPayload(int requestId, long edge, InteractionHand hand)
        implements CustomPacketPayload {

    public static final Type<CurvePaintPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("flowline", "curve_paint"));

    public static final StreamCodec<FriendlyByteBuf, CurvePaintPayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> payload.encode(buf), buf -> decode(buf));

    @Override
    public Type<CurvePaintPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(requestId);
        buf.writeVarLong(edge);
        // The hand goes over the wire as its enum ordinal. readEnum on the other side maps that
        // ordinal back to the same constant, so both sides need the same InteractionHand order.
        buf.writeEnum(hand);
    }

    public static CurvePaintPayload decode(FriendlyByteBuf buf) {
        return new CurvePaintPayload(buf.readVarInt(), buf.readVarLong(), buf.readEnum(InteractionHand.class));
    }
}
