/*
 * Carries the outcome of one request back to the sender, tagged with the request's id. It holds a
 * result code, a denied flag and a missing-item count. encode and decode, joined by STREAM_CODEC,
 * handle these four fields in one fixed order.
 */
package com.fendedor.flowline.network.curve;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server → client: the outcome of one request (echoing its {@code requestId}),
 * carrying how many items were missing when denied.
 */
public record CurveResultPayload(int requestId, int code, boolean denied, int missing)
        implements CustomPacketPayload {

    public static final Type<CurveResultPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("flowline", "curve_result"));

    public static final StreamCodec<FriendlyByteBuf, CurveResultPayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> payload.encode(buf), buf -> decode(buf));

    @Override
    public Type<CurveResultPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(requestId);
        buf.writeVarInt(code);
        buf.writeBoolean(denied);
        // missing is written whether or not denied is set. Every result therefore has the same
        // four-field layout, and decode never has to branch.
        buf.writeVarInt(missing);
    }

    public static CurveResultPayload decode(FriendlyByteBuf buf) {
        return new CurveResultPayload(buf.readVarInt(), buf.readVarInt(), buf.readBoolean(), buf.readVarInt());
    }
}
