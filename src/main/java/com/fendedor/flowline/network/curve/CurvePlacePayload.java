/*
 * Carries a request to lay one curved edge: the pipe type, the start and end ends, and the
 * internal points. encode writes the id, the type, the start end, the end end, a point count and
 * then the points. decode reads them back in the same order through CurveCodec.
 */
package com.fendedor.flowline.network.curve;

import com.fendedor.flowline.curved.PlaceRequest;
import com.fendedor.flowline.pipe.PipeType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/** Client → server: ask to lay one curved edge (start/end ends + internals). */
public record CurvePlacePayload(int requestId, PlaceRequest request) implements CustomPacketPayload {

    public static final Type<CurvePlacePayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("flowline", "curve_place"));

    public static final StreamCodec<FriendlyByteBuf, CurvePlacePayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> payload.encode(buf), buf -> decode(buf));

    /**
     * Caps how many internal points decode will allocate and read, however large a count the
     * buffer claims.
     */
    public static final int MAX_INTERNALS = 64; // bound the allocation

    @Override
    public Type<CurvePlacePayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeVarInt(requestId);
        buf.writeEnum(request.type());
        CurveCodec.end(buf, request.start());
        CurveCodec.end(buf, request.end());
        // The count goes before the points so decode knows how many vectors to read, and can size
        // its list before reading them.
        buf.writeVarInt(request.internals().size());
        for (Vec3 p : request.internals()) CurveCodec.vec(buf, p);
    }

    public static CurvePlacePayload decode(FriendlyByteBuf buf) {
        int id = buf.readVarInt();
        PipeType type = buf.readEnum(PipeType.class);
        PlaceRequest.End start = CurveCodec.end(buf);
        PlaceRequest.End end = CurveCodec.end(buf);
        // The claimed count is clamped. A count of 500 allocates and reads only 64 points, while a
        // count of 10 reads all 10.
        int count = Math.min(buf.readVarInt(), MAX_INTERNALS);
        List<Vec3> internals = new ArrayList<>(count);
        for (int i = 0; i < count; i++) internals.add(CurveCodec.vec(buf));
        return new CurvePlacePayload(id, new PlaceRequest(type, start, end, internals));
    }
}
