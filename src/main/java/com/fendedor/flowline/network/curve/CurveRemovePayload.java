/*
 * Carries a request to remove the curved piece at a node. The codec writes and reads only the
 * request id and the node key.
 */
package com.fendedor.flowline.network.curve;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Remove the curved piece at the given node. */
public record CurveRemovePayload(int requestId, long node) implements CustomPacketPayload {

    public static final Type<CurveRemovePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("flowline", "curve_remove"));

    public static final StreamCodec<FriendlyByteBuf, CurveRemovePayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> payload.encode(buf), buf -> decode(buf));

    @Override
    public Type<CurveRemovePayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(requestId);
        // The node key is written as a varlong, so decode must read it with readVarLong in this
        // same position.
        buf.writeVarLong(node);
    }

    public static CurveRemovePayload decode(FriendlyByteBuf buf) {
        return new CurveRemovePayload(buf.readVarInt(), buf.readVarLong());
    }
}
