/*
 * Asks the server to break one curve edge. The packet is a var-int request id, which comes back
 * with the verdict, followed by the edge id as a var-long.
 */
package com.fendedor.flowline.network.curve;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record CurveBreakPayload(int requestId, long edge) implements CustomPacketPayload {
    public static final Type<CurveBreakPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("flowline", "curve_break"));
    public static final StreamCodec<FriendlyByteBuf, CurveBreakPayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> payload.encode(buf), CurveBreakPayload::decode);

    @Override
    public Type<CurveBreakPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(requestId);
        // A var-long takes fewer bytes for small non-negative ids, but any negative id takes the
        // full ten bytes.
        buf.writeVarLong(edge);
    }

    public static CurveBreakPayload decode(FriendlyByteBuf buf) {
        return new CurveBreakPayload(buf.readVarInt(), buf.readVarLong());
    }
}
