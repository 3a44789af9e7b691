/*
 * Carries a container id and an index as two var-ints under the flowline:rule_from_carried id.
 * Encode and decode handle them in the same order.
 */
package com.fendedor.flowline.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record RuleFromCarriedPayload(int containerId, int index) implements CustomPacketPayload {
    public static final Type<RuleFromCarriedPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("flowline", "rule_from_carried"));
    public static final StreamCodec<FriendlyByteBuf, RuleFromCarriedPayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> payload.encode(buf), RuleFromCarriedPayload::decode);

    @Override
    public Type<RuleFromCarriedPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(containerId);
        buf.writeVarInt(index);
    }

    public static RuleFromCarriedPayload decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first var-int read becomes containerId
        // and the second becomes index, matching the order encode writes them.
        return new RuleFromCarriedPayload(buf.readVarInt(), buf.readVarInt());
    }
}
