/*
 * Carries a container id and the side's settings tag under the flowline:side_settings id, written
 * as a var-int then NBT. PipeMenu sends it from the server, and ModNetwork loads the tag into the
 * side of the client's open menu.
 */
package com.fendedor.flowline.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** The settings of the side a menu is open on (as SideConfig saves them), for the client's copy of that menu. */
public record SideSettingsPayload(int containerId, CompoundTag settings) implements CustomPacketPayload {
    public static final Type<SideSettingsPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("flowline", "side_settings"));
    public static final StreamCodec<FriendlyByteBuf, SideSettingsPayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> payload.encode(buf), SideSettingsPayload::decode);

    @Override
    public Type<SideSettingsPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeVarInt(containerId);
        buffer.writeNbt(settings);
    }

    public static SideSettingsPayload decode(FriendlyByteBuf buffer) {
        return new SideSettingsPayload(buffer.readVarInt(), buffer.readNbt());
    }
}
