/*
 * Carries one OffhandMode as a var-int of its enum ordinal under the flowline:offhand_mode id.
 * STREAM_CODEC pairs encode and decode, so the mode round-trips as long as both sides agree on the
 * enum.
 */
package com.fendedor.flowline.network;

import com.fendedor.flowline.pipe.OffhandMode;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record OffhandModePayload(OffhandMode mode) implements CustomPacketPayload {
    public static final Type<OffhandModePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("flowline", "offhand_mode"));
    public static final StreamCodec<FriendlyByteBuf, OffhandModePayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> payload.encode(buf), OffhandModePayload::decode);

    @Override
    public Type<OffhandModePayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        // Because the ordinal is written, both sides must declare OffhandMode's constants in the
        // same order. Reordering them changes what each number means.
        buf.writeVarInt(mode.ordinal());
    }

    public static OffhandModePayload decode(FriendlyByteBuf buf) {
        return new OffhandModePayload(OffhandMode.byOrdinal(buf.readVarInt()));
    }
}
