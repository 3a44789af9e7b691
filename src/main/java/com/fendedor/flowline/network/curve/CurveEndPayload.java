/*
 * Requests one action on a curve end node. The packet holds a var-int request id, the node's
 * var-long id and the action's ordinal, in that order. CurveMessages routes OPEN, CYCLE and CARD
 * to three different CurveEdits calls and replies with a verdict tagged by the request id.
 */
package com.fendedor.flowline.network.curve;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** An action on a curve's end node: OPEN, CYCLE or CARD. */
public record CurveEndPayload(int requestId, long node, CurveEndPayload.Action action) implements CustomPacketPayload {
    public static final Type<CurveEndPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("flowline", "curve_end"));
    public static final StreamCodec<FriendlyByteBuf, CurveEndPayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> payload.encode(buf), CurveEndPayload::decode);

    @Override
    public Type<CurveEndPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(requestId);
        buf.writeVarLong(node);
        buf.writeEnum(action);
    }

    public static CurveEndPayload decode(FriendlyByteBuf buf) {
        return new CurveEndPayload(buf.readVarInt(), buf.readVarLong(), buf.readEnum(Action.class));
    }

    /**
     * Actions are sent by ordinal, so reordering these constants changes which action a number
     * names. A new constant also needs a case in CurveMessages' switch.
     */
    public enum Action {OPEN, CYCLE, CARD}
}
