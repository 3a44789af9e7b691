/*
 * Carries only a chunk position under the flowline:curve_forget id. On receipt the client passes
 * it to ClientCurves.INSTANCE.forget, which drops that chunk's curves. CurveEdgesPayload updates a
 * chunk, while this payload clears one.
 */
package com.fendedor.flowline.network.curve;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;

/** Tells the client to forget the curves it holds for a chunk. */
public record CurveForgetPayload(ChunkPos chunk) implements CustomPacketPayload {
    public static final Type<CurveForgetPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("flowline", "curve_forget"));
    public static final StreamCodec<FriendlyByteBuf, CurveForgetPayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> payload.encode(buf), CurveForgetPayload::decode);

    @Override
    public Type<CurveForgetPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        // writeChunkPos packs both chunk coordinates into one long, so the whole payload is eight
        // bytes.
        buf.writeChunkPos(chunk);
    }

    public static CurveForgetPayload decode(FriendlyByteBuf buf) {
        return new CurveForgetPayload(buf.readChunkPos());
    }
}
