/*
 * Carries a request to move a node to a new position, optionally attaching it to a face. encode
 * writes the id and the node key directly. It hands the position and the optional face to
 * CurveCodec. decode reads them back in that same order.
 */
package com.fendedor.flowline.network.curve;

import com.fendedor.flowline.curved.PlaceRequest;

import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/** Move a node to a new position, optionally onto a face. */
public record CurveTranslatePayload(int requestId, long node, Vec3 pos, Optional<PlaceRequest.Face> face)
        implements CustomPacketPayload {

    public static final Type<CurveTranslatePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("flowline", "curve_translate"));

    public static final StreamCodec<FriendlyByteBuf, CurveTranslatePayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> payload.encode(buf), buf -> decode(buf));

    @Override
    public Type<CurveTranslatePayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(requestId);
        buf.writeVarLong(node);
        CurveCodec.vec(buf, pos);
        // The face is passed as an Optional, so an absent face is still encoded in this slot. That
        // keeps the field sequence the same for both cases.
        CurveCodec.face(buf, face);
    }

    public static CurveTranslatePayload decode(FriendlyByteBuf buf) {
        // The arguments are evaluated left to right, so the id, node, position and face are read
        // in the order encode wrote them.
        return new CurveTranslatePayload(buf.readVarInt(), buf.readVarLong(), CurveCodec.vec(buf), CurveCodec.face(buf));
    }
}
