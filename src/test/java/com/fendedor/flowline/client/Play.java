package com.fendedor.flowline.client;

import com.fendedor.flowline.GameServer;
import com.fendedor.flowline.curve.CurveEdge;
import com.fendedor.flowline.curve.CurveGraph;
import com.fendedor.flowline.curved.CurveData;
import com.fendedor.flowline.registry.ModBlocks;
import com.fendedor.flowline.registry.ModItems;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.ClientHost;

/**
 * The client tests' rig: a fresh area with a chest at (0,0,4) and an item pipe at (7,0,4), and the
 * client joined as a survival player at (3.5,0,6.5) with 64 item pipes in the offhand. Points are
 * relative to the area.
 */
final class Play implements AutoCloseable {
    final BlockPos origin = GameServer.area();
    final ServerPlayer server = GameServer.player(origin.offset(3, 0, 6));
    final LocalPlayer player;
    final Minecraft mc = Minecraft.getInstance();

    Play() {
        GameServer.level().setBlockAndUpdate(origin.offset(0, 0, 4), Blocks.CHEST.defaultBlockState());
        GameServer.level().setBlockAndUpdate(origin.offset(7, 0, 4), ModBlocks.ITEM_PIPE.get().defaultBlockState());
        server.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.ITEM_PIPE.get(), 64));
        player = ClientHost.join(server);
    }

    Vec3 at(double x, double y, double z) {
        return new Vec3(origin.getX() + x, origin.getY() + y, origin.getZ() + z);
    }

    /** Aims at the point and lets the client see it for a tick. */
    void aim(Vec3 at) {
        ClientHost.aim(at);
        ClientHost.tick(1);
    }

    void click(InputConstants.Key key, Vec3 at) {
        aim(at);
        ClientHost.click(key);
    }

    void use(Vec3 at) {
        click(mc.options.keyUse.getKey(), at);
    }

    /** Curved mode, and a curve from the chest's east face through a corner to the pipe's west face. */
    void curve() {
        ClientHost.click(Keys.BUILD.getKey());
        use(at(0.9375, 0.5, 4.5));
        use(at(3.5, 1.5, 2.5));
        use(at(7.3125, 0.5, 4.5));
    }

    /** The edges of the graph that start in this area. */
    List<CurveEdge> edges(CurveGraph graph) {
        return graph.edges().stream().filter(e -> {
            var p = graph.node(e.from()).orElseThrow().pos();
            return p.x() >= origin.getX() && p.x() < origin.getX() + 16 && p.z() >= origin.getZ() && p.z() < origin.getZ() + 16;
        }).toList();
    }

    List<CurveEdge> serverEdges() {
        return edges(CurveData.get(GameServer.level()).graph());
    }

    List<CurveEdge> clientEdges() {
        return edges(ClientCurves.INSTANCE.graph());
    }

    /** A point halfway along the edge's shape. */
    static Vec3 middle(CurveEdge edge) {
        var points = edge.shape().points();
        var p = points.get(points.size() / 2);
        return new Vec3(p.x(), p.y(), p.z());
    }

    @Override
    public void close() {
        ClientHost.leave();
    }
}
