/*
 * Shared write and read pairs for the pieces curve packets are built from: vectors, optional faces
 * and placement ends. Each reader consumes exactly the fields its writer produced, in the same
 * order. A packet's encode and decode stay aligned only while each pair is changed together.
 */
package com.fendedor.flowline.network.curve;

import com.fendedor.flowline.curve.Vec3d;
import com.fendedor.flowline.curved.PlaceRequest;

import java.util.Optional;
import java.util.OptionalLong;

import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

/** The wire vocabulary shared by the curve packets - composite pieces only packets use. */
final class CurveCodec {
    private CurveCodec() {
    }

    /**
     * Writes three raw doubles, 24 bytes in all, with no rounding, so positions arrive bit for
     * bit.
     */
    static void vec(FriendlyByteBuf buf, Vec3 v) {
        buf.writeDouble(v.x);
        buf.writeDouble(v.y);
        buf.writeDouble(v.z);
    }

    static Vec3 vec(FriendlyByteBuf buf) {
        return new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    /**
     * Uses the same byte layout as vec, so either reader can decode what either writer produced.
     */
    static void vec3d(FriendlyByteBuf buf, Vec3d v) {
        buf.writeDouble(v.x());
        buf.writeDouble(v.y());
        buf.writeDouble(v.z());
    }

    static Vec3d vec3d(FriendlyByteBuf buf) {
        return new Vec3d(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    /** An optional block face: the block's position and the face's direction. */
    static void face(FriendlyByteBuf buf, Optional<PlaceRequest.Face> face) {
        // A presence flag comes before the body. When the face is absent, only that one boolean is
        // written and the reader stops after it.
        buf.writeBoolean(face.isPresent());
        face.ifPresent(f -> {
            buf.writeBlockPos(f.pos());
            buf.writeEnum(f.dir());
        });
    }

    static Optional<PlaceRequest.Face> face(FriendlyByteBuf buf) {
        if (!buf.readBoolean()) return Optional.empty();
        return Optional.of(new PlaceRequest.Face(buf.readBlockPos(), buf.readEnum(Direction.class)));
    }

    /** One end of a placement: its position, and optionally the node, face and edge split it touched. */
    static void end(FriendlyByteBuf buf, PlaceRequest.End end) {
        vec(buf, end.pos());
        buf.writeBoolean(end.node().isPresent());
        // The node id is written only when present, so the reader must test the flag before
        // reading the var-long.
        if (end.node().isPresent()) buf.writeVarLong(end.node().getAsLong());
        face(buf, end.face());
        buf.writeBoolean(end.split().isPresent());
        end.split().ifPresent(s -> {
            buf.writeVarLong(s.edge());
            buf.writeVarInt(s.segment());
            buf.writeDouble(s.along());
        });
    }

    static PlaceRequest.End end(FriendlyByteBuf buf) {
        Vec3 pos = vec(buf);
        // Reads in the same order end(buf, end) writes: position, node flag and id, face, then the
        // split flag.
        OptionalLong node = buf.readBoolean() ? OptionalLong.of(buf.readVarLong()) : OptionalLong.empty();
        Optional<PlaceRequest.Face> face = face(buf);
        // The split's fields are read as constructor arguments, and left-to-right evaluation keeps
        // them in the written order of edge, segment, along.
        Optional<PlaceRequest.Split> split = buf.readBoolean()
                ? Optional.of(new PlaceRequest.Split(buf.readVarLong(), buf.readVarInt(), buf.readDouble()))
                : Optional.empty();
        return new PlaceRequest.End(pos, node, face, split);
    }
}
