package com.fendedor.flowline.curved;

import com.fendedor.flowline.GameServer;
import com.fendedor.flowline.client.ClientCurves;
import com.fendedor.flowline.curve.CurveEdge;
import com.fendedor.flowline.curve.CurveNode;
import com.fendedor.flowline.curve.PlaceError;
import com.fendedor.flowline.curve.Vec3d;
import com.fendedor.flowline.network.ModNetwork;
import com.fendedor.flowline.network.curve.CurvePlacePayload;
import com.fendedor.flowline.network.curve.CurveResultPayload;
import com.fendedor.flowline.pipe.PipeType;
import com.fendedor.flowline.registry.ModItems;

import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Small builders shared by the curve tests: a player the client plays as, payloads sent through
 * ModNetwork with the verdict the client received, and lookups in the level's curves.
 */
final class CurveRig {
    static final ServerLevel LEVEL = GameServer.level();

    private CurveRig() {}

    static CurveData data() {
        return CurveData.get(LEVEL);
    }

    /** A survival player at the position with item pipes in the off hand; the client plays as it. */
    static ServerPlayer player(BlockPos at, int pipes) {
        ServerPlayer player = GameServer.player(at);
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.ITEM_PIPE.get(), pipes));
        ClientPacketDistributor.connect(player);
        return player;
    }

    /** Sends the payload from the client; the verdict the client got back. */
    static CurveResultPayload send(CustomPacketPayload payload) {
        ClientCurves.INSTANCE.lastResult = null;
        ModNetwork.sendToServer(payload);
        return ClientCurves.INSTANCE.lastResult;
    }

    /** The verdict's error, null when the edit was done; a denied edit fails the test. */
    static @Nullable PlaceError error(CustomPacketPayload payload) {
        CurveResultPayload result = send(payload);
        if (result.denied()) throw new AssertionError("denied: " + result);
        return PlaceError.byCode(result.code()).orElse(null);
    }

    static PlaceRequest.End free(Vec3 at) {
        return new PlaceRequest.End(at, OptionalLong.empty(), Optional.empty());
    }

    static PlaceRequest.End face(Vec3 at, BlockPos block, Direction dir) {
        return new PlaceRequest.End(at, OptionalLong.empty(), Optional.of(new PlaceRequest.Face(block, dir)));
    }

    static PlaceRequest.End node(long id) {
        Vec3d p = data().graph().node(id).orElseThrow().pos();
        return new PlaceRequest.End(new Vec3(p.x(), p.y(), p.z()), OptionalLong.of(id), Optional.empty());
    }

    static CurvePlacePayload place(PlaceRequest.End start, PlaceRequest.End end, Vec3... corners) {
        return new CurvePlacePayload(1, new PlaceRequest(PipeType.ITEM, start, end, List.of(corners)));
    }

    static Optional<CurveNode> nodeNear(Vec3 at) {
        Vec3d p = new Vec3d(at.x, at.y, at.z);
        return data().graph().nodes().stream().filter(n -> n.pos().distanceSq(p) < 1.0e-12).findFirst();
    }

    static CurveNode nodeAt(Vec3 at) {
        return nodeNear(at).orElseThrow();
    }

    static List<CurveEdge> edgesAt(Vec3 at) {
        return data().graph().edgesAt(nodeAt(at).id());
    }

    static int cost(List<CurveEdge> edges) {
        return edges.stream().mapToInt(e -> e.shape().cost()).sum();
    }

    static int held(ServerPlayer player) {
        return player.getInventory().countItem(ModItems.ITEM_PIPE.get());
    }

    /** The item pipes lying within 3 blocks of the position; they are taken away. */
    static int dropped(BlockPos around) {
        int n = 0;
        for (ItemEntity item : LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(around).inflate(3))) {
            if (item.getItem().is(ModItems.ITEM_PIPE.get())) n += item.getItem().getCount();
            item.discard();
        }
        return n;
    }
}
