/*
 * Asks the server to set whether one joint node is forced, sending a request id, node id and the
 * desired flag as a var-int, var-long and boolean. On the server the flag goes to
 * CurveEdits.forceJoint, and the verdict returns tagged with the request id.
 */
package com.fendedor.flowline.network.curve;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Sets whether a joint node is forced. */
public record CurveForceJointPayload(int requestId, long node, boolean desired) implements CustomPacketPayload {
    public static final Type<CurveForceJointPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("flowline", "curve_force_joint"));
    public static final StreamCodec<FriendlyByteBuf, CurveForceJointPayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> payload.encode(buf), CurveForceJointPayload::decode);

    @Override
    public Type<CurveForceJointPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(requestId);
        buf.writeVarLong(node);
        buf.writeBoolean(desired);
    }

    public static CurveForceJointPayload decode(FriendlyByteBuf buf) {
        // Reads the fields in the order they were written: request id, node id, then the flag.
        return new CurveForceJointPayload(buf.readVarInt(), buf.readVarLong(), buf.readBoolean());
    }
}
