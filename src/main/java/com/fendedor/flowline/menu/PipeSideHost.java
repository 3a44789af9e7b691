/*
 * Adapts one face of a pipe block entity to the SideHost interface, forwarding port, upgrade,
 * acceptance and validity queries to the pipe with this side attached. writeOpenData writes the
 * kind byte, the pipe position and the side in that order, so the reader must consume them in the
 * same order.
 */
package com.fendedor.flowline.menu;

import com.fendedor.flowline.pipe.PipeBlockEntity;
import com.fendedor.flowline.pipe.PipeSidePort;
import com.fendedor.flowline.pipe.Port;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Side host for one side of a pipe. */
public record PipeSideHost(PipeBlockEntity pipe, Direction side) implements SideHost {
    /** Host kind tag, written first in the open data. */
    static final byte KIND = 0;

    @Override
    public Port port() {
        return new PipeSidePort(pipe, side);
    }

    @Override
    public Container upgrades() {
        return pipe.upgrades();
    }

    @Override
    public int upgradeSlot(int index) {
        // Maps a per-side index to a slot in the pipe's upgrade container, which all sides share.
        return PipeBlockEntity.upgradeSlot(side, index);
    }

    @Override
    public boolean accepts(ItemStack stack) {
        return pipe.accepts(side, stack);
    }

    @Override
    public boolean stillValid(Player player) {
        return pipe.menuValid(player);
    }

    @Override
    public void changed() {
        // Any change made through this host marks the whole pipe entity as changed, not just this
        // side.
        pipe.setChanged();
    }

    @Override
    public Level level() {
        return pipe.getLevel();
    }

    @Override
    public BlockPos pos() {
        return pipe.getBlockPos();
    }

    @Override
    public void writeOpenData(FriendlyByteBuf buf) {
        buf.writeByte(KIND);
        buf.writeBlockPos(pipe.getBlockPos());
        buf.writeEnum(side);
    }
}
