/*
 * Carries a container id, a field index and an integer value as a custom payload; the stream codec
 * hands the work to encode and decode, which write and read the fields by hand in one fixed order.
 */
package com.fendedor.flowline.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Sets one of the side screen's values by its field index. */
public record SetSideValuePayload(int containerId, int field, int value) implements CustomPacketPayload {
    public static final Type<SetSideValuePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("flowline", "set_side_value"));
    public static final StreamCodec<FriendlyByteBuf, SetSideValuePayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> payload.encode(buf), SetSideValuePayload::decode);

    @Override
    public Type<SetSideValuePayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeVarInt(containerId);
        buffer.writeVarInt(field);
        // The value goes out as a fixed four-byte int, unlike the two varints, so it takes the
        // same space whatever its sign or size.
        buffer.writeInt(value);
    }

    /**
     * Reads in the same order encode writes, so changing one side alone misaligns every field.
     */
    public static SetSideValuePayload decode(FriendlyByteBuf buffer) {
        return new SetSideValuePayload(buffer.readVarInt(), buffer.readVarInt(), buffer.readInt());
    }
}
