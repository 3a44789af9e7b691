/*
 * Game tests for curve networking. Every curve payload must survive an encode/decode round trip
 * exactly, and an edge must map to each chunk its span passes. A newly placed edge must queue its
 * chunks for sending until a flush. The client store must keep a node or edge while any chunk it
 * still tracks lists it. Payload and store tests build data by hand and need no world;
 * syncQueuesChangedEdges works on the test level through CurveTestSupport, CurveData and
 * CurveSync.
 */
package com.fendedor.flowline.test;

import com.fendedor.flowline.client.ClientCurves;
import com.fendedor.flowline.curve.CurveEdge;
import com.fendedor.flowline.curve.CurveRules;
import com.fendedor.flowline.curve.EndCondition;
import com.fendedor.flowline.curve.Vec3d;
import com.fendedor.flowline.curved.Anchor;
import com.fendedor.flowline.curved.CurveData;
import com.fendedor.flowline.curved.CurveSync;
import com.fendedor.flowline.curved.PlaceRequest;
import com.fendedor.flowline.network.curve.CurveBreakPayload;
import com.fendedor.flowline.network.curve.CurveEdgesPayload;
import com.fendedor.flowline.network.curve.CurveEndPayload;
import com.fendedor.flowline.network.curve.CurveForceJointPayload;
import com.fendedor.flowline.network.curve.CurveForgetPayload;
import com.fendedor.flowline.network.curve.CurveInsertPayload;
import com.fendedor.flowline.network.curve.CurvePlacePayload;
import com.fendedor.flowline.network.curve.CurveRemovePayload;
import com.fendedor.flowline.network.curve.CurveResultPayload;
import com.fendedor.flowline.network.curve.CurveTranslatePayload;
import com.fendedor.flowline.pipe.PipeType;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

public class CurveSyncGameTests {

    /**
     * Encodes into a fresh growable buffer and decodes from the same one. Throwing on leftover
     * bytes catches a decoder that reads less than the encoder wrote, which the equality check
     * alone could miss.
     */
    private static <T> T trip(T payload,
            BiConsumer<T, FriendlyByteBuf> encode,
            Function<FriendlyByteBuf, T> decode) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        encode.accept(payload, buf);
        T back = decode.apply(buf);
        if (buf.readableBytes() != 0) {
            throw new IllegalStateException(payload + " left " + buf.readableBytes() + " bytes");
        }
        return back;
    }

    private static CurveEdgesPayload.EdgeSync edgeSync(long id, long a, long b) {
        // Edge snapshot with fixed fields. The π coordinate checks that a double with no short
        // decimal form comes back unchanged.
        return new CurveEdgesPayload.EdgeSync(id, a, b, PipeType.FLUID, 4, 0.37, List.of(
                new Vec3d(0.1, 0.2, Math.PI),
                new Vec3d(1, 2, 3)));
    }

    private static CurveEdgesPayload.NodeSync nodeSync(long id, Vec3d pos) {
        // Node snapshot whose only varying parts are the id and position.
        return new CurveEdgesPayload.NodeSync(id, pos, false, (byte) 2, true);
    }

    /** Starts, actions and the edge snapshot all survive the wire, byte for byte. */
    public static void curvePayloadsRoundTrip(GameTestHelper helper) {
        // One end carries a face and no split, the other a split and no face, so both Optional
        // branches are written. The split id 1L << 33 does not fit in an int, so truncating it on
        // the wire would fail the test.
        PlaceRequest full = new PlaceRequest(PipeType.ITEM,
                new PlaceRequest.End(new Vec3(1.25, 2.0, 3.0), OptionalLong.empty(),
                        Optional.of(new PlaceRequest.Face(new BlockPos(1, 2, 3), Direction.EAST))),
                new PlaceRequest.End(new Vec3(-5.0, 64.5, 0.001), OptionalLong.empty(),
                        Optional.empty(), Optional.of(new PlaceRequest.Split(1L << 33, 5, 0.3125))),
                List.of(new Vec3(0.5, 0.25, 0.125)));

        // Two translate payloads cover a present and an empty face, and the negative chunk
        // coordinates exercise signed values.
        List<Object> payloads = List.of(
                new CurvePlacePayload(3, full),
                new CurveBreakPayload(4, 99),
                new CurveInsertPayload(5, 12, 3, 0.75),
                new CurveRemovePayload(6, 8),
                new CurveTranslatePayload(7, 8, new Vec3(1, 2, 3),
                        Optional.of(new PlaceRequest.Face(BlockPos.ZERO, Direction.DOWN))),
                new CurveTranslatePayload(8, 9, new Vec3(4, 5, 6), Optional.empty()),
                new CurveForceJointPayload(9, 10, true),
                new CurveEndPayload(10, 11, CurveEndPayload.Action.CYCLE),
                new CurveResultPayload(11, 3, false, 6),
                new CurveForgetPayload(new ChunkPos(-3, 7)),
                new CurveEdgesPayload(new ChunkPos(2, -1), List.of(edgeSync(1, 2, 3)),
                        List.of(nodeSync(2, new Vec3d(0, 0, 0)), nodeSync(3, new Vec3d(1, 2, 3))),
                        List.of(5L), List.of(6L, 7L)));

        for (Object p : payloads) {
            // Each case pairs a type with its own encode and decode. A payload type added to the
            // list without a case here reaches default and fails the test.
            Object back = switch (p) {
                case CurvePlacePayload x -> trip(x, CurvePlacePayload::encode, CurvePlacePayload::decode);
                case CurveBreakPayload x -> trip(x, CurveBreakPayload::encode, CurveBreakPayload::decode);
                case CurveInsertPayload x -> trip(x, CurveInsertPayload::encode, CurveInsertPayload::decode);
                case CurveRemovePayload x -> trip(x, CurveRemovePayload::encode, CurveRemovePayload::decode);
                case CurveTranslatePayload x -> trip(x, CurveTranslatePayload::encode, CurveTranslatePayload::decode);
                case CurveForceJointPayload x -> trip(x, CurveForceJointPayload::encode, CurveForceJointPayload::decode);
                case CurveEndPayload x -> trip(x, CurveEndPayload::encode, CurveEndPayload::decode);
                case CurveResultPayload x -> trip(x, CurveResultPayload::encode, CurveResultPayload::decode);
                case CurveForgetPayload x -> trip(x, CurveForgetPayload::encode, CurveForgetPayload::decode);
                case CurveEdgesPayload x -> trip(x, CurveEdgesPayload::encode, CurveEdgesPayload::decode);
                default -> throw new IllegalStateException(p.toString());
            };
            // Passing depends on each decoded payload being equal to its original through equals.
            helper.assertTrue(back.equals(p), "round trip of " + p + " gave " + back);
        }
        helper.succeed();
    }

    /** One edge reaches every chunk its boxes touch. */
    public static void edgeChunksCoverItsBoxes(GameTestHelper helper) {
        // Chunks are 16 blocks wide, so x 0–40 spans chunk 0 (0–15), chunk 1 (16–31) and chunk 2
        // (32–47). z 0.5 with a radius of 0.1875 stays in chunk z 0.
        CurveEdge edge = new CurveEdge(1, 1, 2, CurveRules.DIAMETER,
                CurveGraphGameTests.straight(new Vec3d(0, 0.5, 0.5), new Vec3d(40, 0.5, 0.5)));
        Set<ChunkPos> chunks = CurveSync.chunksOf(edge);
        helper.assertTrue(chunks.equals(Set.of(new ChunkPos(0, 0), new ChunkPos(1, 0), new ChunkPos(2, 0))),
                "a 40 block edge along x from 0 reaches chunks 0, 1 and 2, got " + chunks);
        helper.succeed();
    }

    /** A change is queued for the chunks its edge covers. */
    public static void syncQueuesChangedEdges(GameTestHelper helper) {
        // Both nodes and the edge go into the real test level, so CurveSync sees an actual change
        // there.
        long a = CurveTestSupport.node(helper, new Vec3(1.5, 2.5, 4.5), Anchor.FREE, PipeType.ITEM);
        long b = CurveTestSupport.node(helper, new Vec3(6.5, 2.5, 4.5), Anchor.FREE, PipeType.ITEM);
        long edge = CurveTestSupport.edge(helper, a, b, PipeType.ITEM, EndCondition.FREE, EndCondition.FREE);

        CurveEdge e = CurveData.get(helper.getLevel()).graph().edge(edge).orElseThrow();
        Set<ChunkPos> chunks = CurveSync.chunksOf(e);
        // containsAll rather than equals, since pending may hold other chunks as well.
        helper.assertTrue(CurveSync.pending(helper.getLevel()).containsAll(chunks),
                "the edge's chunks wait to be sent");

        // After the flush, none of the edge's chunks may still be pending.
        CurveSync.flush(helper.getLevel());
        helper.assertTrue(CurveSync.pending(helper.getLevel()).stream().noneMatch(chunks::contains),
                "a flush sends them");

        CurveTestSupport.clear(helper);
        helper.succeed();
    }

    /** The client store drops a node or edge only once no tracked chunk mentions it. */
    public static void clientStoreForgetsAfterLastChunk(GameTestHelper helper) {
        // A fresh store; which chunks it tracks depends only on the apply and forget calls below.
        ClientCurves store = new ClientCurves();
        ChunkPos one = new ChunkPos(0, 0), two = new ChunkPos(1, 0);

        // The same edge arrives with both chunks.
        CurveEdgesPayload.NodeSync a = nodeSync(2, new Vec3d(0.1, 0.2, Math.PI));
        CurveEdgesPayload.NodeSync b = nodeSync(3, new Vec3d(1, 2, 3));
        // The identical edge and nodes arrive once for each chunk, so both chunks list them.
        store.apply(new CurveEdgesPayload(one, List.of(edgeSync(1, 2, 3)), List.of(a, b), List.of(), List.of()));
        store.apply(new CurveEdgesPayload(two, List.of(edgeSync(1, 2, 3)), List.of(a, b), List.of(), List.of()));

        helper.assertTrue(store.graph().edge(1).isPresent(), "the edge arrives");

        // Forgetting chunk one leaves the edge and node 2 reachable because chunk two still lists
        // them. Only forgetting the last chunk removes both.
        store.forget(one);
        helper.assertTrue(store.graph().edge(1).isPresent() && store.node(2) != null,
                "still seen through the second chunk");

        store.forget(two);
        helper.assertTrue(store.graph().edge(1).isEmpty() && store.node(2) == null,
                "gone with the last chunk");

        // A node only chunk one lists stays while chunk two's edge attaches to it, then goes with it.
        ClientCurves split = new ClientCurves();
        split.apply(new CurveEdgesPayload(one, List.of(), List.of(a), List.of(), List.of()));
        split.apply(new CurveEdgesPayload(two, List.of(edgeSync(1, 2, 3)), List.of(b), List.of(), List.of()));
        split.forget(one);
        helper.assertTrue(split.node(2) != null, "kept for the edge");
        split.forget(two);
        helper.assertTrue(split.node(2) == null && split.graph().node(2).isEmpty(), "gone with the edge");
        helper.succeed();
    }

}
