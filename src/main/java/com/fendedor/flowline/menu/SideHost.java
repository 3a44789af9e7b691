package com.fendedor.flowline.menu;

import com.fendedor.flowline.pipe.Port;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * What a side screen is bound to: a port, its upgrade container and its position.
 */
public interface SideHost {
    Port port();

    Container upgrades();

    int upgradeSlot(int index);

    boolean accepts(ItemStack stack);

    /** Whether the player may keep the container open. */
    boolean stillValid(Player player);

    /** Something changed server-side; persist it. */
    void changed();

    /** May be null. */
    @Nullable
    Level level();

    BlockPos pos();

    Direction side();

    /** Writes what the client's reconstruction needs. */
    void writeOpenData(FriendlyByteBuf buffer);
}
