/*
 * Syncs one chunk's curves to the client. It carries full edges and nodes, plus the ids of removed
 * edges and removed nodes. The compact constructor turns all four lists into immutable copies.
 * Decode rebuilds the fields in exactly the order encode wrote them, with each list preceded by
 * its var-int length, and the client hands the result to ClientCurves.INSTANCE.apply.
 */
package com.fendedor.flowline.network.curve;

import com.fendedor.flowline.curve.Vec3d;
import com.fendedor.flowline.pipe.PipeType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;

public record CurveEdgesPayload(ChunkPos chunk, List<CurveEdgesPayload.EdgeSync> edges,
                                List<CurveEdgesPayload.NodeSync> nodes,
                                List<Long> removedEdges, List<Long> removedNodes)
        implements CustomPacketPayload {
    public static final Type<CurveEdgesPayload> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("flowline", "curve_edges"));
    public static final StreamCodec<FriendlyByteBuf, CurveEdgesPayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> payload.encode(buf), CurveEdgesPayload::decode);

    /**
     * List.copyOf makes each list unmodifiable and detached from the caller's list. It throws a
     * NullPointerException for a null list or a null element.
     */
    public CurveEdgesPayload {
        edges = List.copyOf(edges);
        nodes = List.copyOf(nodes);
        removedEdges = List.copyOf(removedEdges);
        removedNodes = List.copyOf(removedNodes);
    }

    @Override
    public Type<CurveEdgesPayload> type() {
        return TYPE;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeChunkPos(chunk);
        // Each list is preceded by its size so decode knows how many entries to read, and an empty
        // list costs just one byte.
        buf.writeVarInt(edges.size());
        for (EdgeSync e : edges) {
            buf.writeVarLong(e.id());
            buf.writeVarLong(e.from());
            buf.writeVarLong(e.to());
            // The pipe type is sent as its enum ordinal, so PipeType's constant order must match
            // on both sides.
            buf.writeEnum(e.type());
            // The color is a fixed four-byte int, so values with high bits set stay at four bytes
            // instead of stretching to a five-byte var-int.
            buf.writeInt(e.color());
            buf.writeDouble(e.step());
            // Each edge carries its own point count followed by that many 24-byte vectors. For
            // example, an edge with 10 points adds 1 + 240 = 241 bytes here.
            buf.writeVarInt(e.points().size());
            for (Vec3d p : e.points()) CurveCodec.vec3d(buf, p);
        }
        buf.writeVarInt(nodes.size());
        for (NodeSync n : nodes) {
            buf.writeVarLong(n.id());
            CurveCodec.vec3d(buf, n.pos());
            buf.writeBoolean(n.force());
            // anchorKind is a single signed byte, so only values from -128 to 127 survive the
            // trip.
            buf.writeByte(n.anchorKind());
            buf.writeBoolean(n.extract());
        }
        buf.writeVarInt(removedEdges.size());
        for (long id : removedEdges) buf.writeVarLong(id);
        buf.writeVarInt(removedNodes.size());
        for (long id : removedNodes) buf.writeVarLong(id);
    }

    public static CurveEdgesPayload decode(FriendlyByteBuf buf) {
        ChunkPos chunk = buf.readChunkPos();
        int edgeCount = buf.readVarInt();
        List<EdgeSync> edges = new ArrayList<>();
        for (int i = 0; i < edgeCount; i++) {
            long id = buf.readVarLong();
            long from = buf.readVarLong();
            long to = buf.readVarLong();
            PipeType type = buf.readEnum(PipeType.class);
            int color = buf.readInt();
            double step = buf.readDouble();
            int pointCount = buf.readVarInt();
            List<Vec3d> points = new ArrayList<>(pointCount);
            for (int k = 0; k < pointCount; k++) points.add(CurveCodec.vec3d(buf));
            // EdgeSync has no copying constructor, so the points are made immutable here. An
            // EdgeSync built elsewhere keeps whatever list it was given.
            edges.add(new EdgeSync(id, from, to, type, color, step, List.copyOf(points)));
        }
        int nodeCount = buf.readVarInt();
        List<NodeSync> nodes = new ArrayList<>();
        // The node fields are read as arguments in encode's order: id, position, force,
        // anchorKind, extract.
        for (int i = 0; i < nodeCount; i++)
            nodes.add(new NodeSync(buf.readVarLong(), CurveCodec.vec3d(buf), buf.readBoolean(),
                    buf.readByte(), buf.readBoolean()));
        int removedEdgeCount = buf.readVarInt();
        List<Long> removedEdges = new ArrayList<>();
        for (int i = 0; i < removedEdgeCount; i++) removedEdges.add(buf.readVarLong());
        int removedNodeCount = buf.readVarInt();
        List<Long> removedNodes = new ArrayList<>();
        for (int i = 0; i < removedNodeCount; i++) removedNodes.add(buf.readVarLong());
        return new CurveEdgesPayload(chunk, edges, nodes, removedEdges, removedNodes);
    }

    /**
     * One edge as sent, with its fields in this order on the wire: three var-long ids, then the
     * pipe type, color, step and point list.
     */
    public record EdgeSync(long id, long from, long to, PipeType type, int color, double step,
                           List<Vec3d> points) {}

    /**
     * One node as sent: its id, position, two flags and an anchor-kind byte.
     */
    public record NodeSync(long id, Vec3d pos, boolean force, byte anchorKind, boolean extract) {}
}
