/*
 * Adapts a curve endpoint to the side menu. It exposes the end's port and upgrade slots and the
 * acceptance rule, and reports the anchored block and face as the menu position. Validity is
 * checked against the registered end and the player's distance to the node, and changes are routed
 * to CurveData for the node. The data that opens the menu on the client is written as a kind byte
 * followed by the node id, pipe type, block and face.
 */
package com.fendedor.flowline.curved;

import com.fendedor.flowline.menu.SideHost;
import com.fendedor.flowline.pipe.Port;
import com.fendedor.flowline.pipe.SideUpgrades;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A {@link SideHost} backed by a curve endpoint. The graph can remove a node while
 * the screen is open, so {@link #stillValid} checks that the end is still the one
 * registered for its node.
 */
public record CurvedEndHost(ServerLevel serverLevel, CurvedEnd end) implements SideHost {
    /**
     * Written first in the open data to mark this kind of host.
     */
    public static final byte KIND = 1;

    @Override
    public Port port() {
        return end;
    }

    @Override
    public Container upgrades() {
        return end.upgrades();
    }

    @Override
    public int upgradeSlot(int index) {
        // Menu slot indexes map one-to-one onto the end's container.
        return index;
    }

    @Override
    public boolean accepts(ItemStack stack) {
        return SideUpgrades.accepts(end.cfg(), stack, end.upgrades(), 0);
    }

    @Override
    public boolean stillValid(Player player) {
        CurveData data = CurveData.get(serverLevel);
        // This is an identity check, so a different end object registered for the same node closes
        // the menu.
        if (data.end(end.nodeId()).orElse(null) != end) {
            return false;
        }
        // 64 is 8 blocks squared, measured to the node position rather than the anchored block; a
        // missing node closes the menu.
        return data.graph().node(end.nodeId())
                .map(n -> player.distanceToSqr(n.pos().x(), n.pos().y(), n.pos().z()) <= 64)
                .orElse(false);
    }

    @Override
    public void changed() {
        CurveData.get(serverLevel).endChanged(end.nodeId());
    }

    @Override
    public Level level() {
        return serverLevel;
    }

    @Override
    public BlockPos pos() {
        // The block the end is anchored to, not the node position.
        return end.block();
    }

    @Override
    public Direction side() {
        return end.access();
    }

    @Override
    public void writeOpenData(FriendlyByteBuf buf) {
        // The reader must consume these fields in the same order: kind, node id, type, block, face.
        buf.writeByte(KIND);
        buf.writeVarLong(end.nodeId());
        buf.writeEnum(end.type());
        buf.writeBlockPos(end.block());
        buf.writeEnum(end.access());
    }
}
