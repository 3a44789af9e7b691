/*
 * Carries a request to split an edge's span at a segment index and a position along it.
 * STREAM_CODEC sends writing to encode and reading to decode. Both must handle the same four
 * fields in the same order, or every later field is read from the wrong bytes.
 */
package com.fendedor.flowline.network.curve;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Split a span of an edge at the given segment and position along it. */
public record CurveInsertPayload(int requestId, long edge, int segment, double along)
        implements CustomPacketPayload {

    public static final Type<CurveInsertPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("flowline", "curve_insert"));

    public static final StreamCodec<FriendlyByteBuf, CurveInsertPayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> payload.encode(buf), buf -> decode(buf));

    @Override
    public Type<CurveInsertPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(requestId);
        buf.writeVarLong(edge);
        buf.writeVarInt(segment);
        buf.writeDouble(along);
    }

    public static CurveInsertPayload decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so these reads run in the order encode wrote
        // them.
        return new CurveInsertPayload(buf.readVarInt(), buf.readVarLong(), buf.readVarInt(), buf.readDouble());
    }
}
