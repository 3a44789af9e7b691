/*
 * The wrench, registered by ModItems. Used on a pipe it steps the side's mode through
 * PipeBlock.setMode. ModNetwork routes WrenchScrollPayload to scroll, which ignores players who are
 * not sneaking, may not build or are vetoed by the block place event.
 */
package com.fendedor.flowline.item;

import com.fendedor.flowline.network.WrenchScrollPayload;
import com.fendedor.flowline.pipe.PipeBlock;
import com.fendedor.flowline.pipe.PipeBlockEntity;
import com.fendedor.flowline.pipe.RedstoneMode;
import com.fendedor.flowline.pipe.SideConfig;
import com.fendedor.flowline.pipe.SideMode;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.EventHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Used on a pipe face it steps the side's mode (insert, extract, disconnected). Scrolling while
 * sneaking steps the mode, or the redstone mode, of the face aimed at, through
 * {@link WrenchScrollPayload}.
 */
public class WrenchItem extends Item {
    public WrenchItem(Properties properties) {
        super(properties);
    }

    public static boolean isWrench(ItemStack stack) {
        return stack.getItem() instanceof WrenchItem;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel().getBlockEntity(context.getClickedPos()) instanceof PipeBlockEntity pipe)) {
            return InteractionResult.PASS;
        }
        if (!context.getLevel().isClientSide()) step(pipe, PipeBlock.sideFromHit(context), true, false, context.getPlayer());
        return InteractionResult.SUCCESS;
    }

    /** The server's part of a scroll: only a sneaking player who may build at the pipe changes it. */
    public static void scroll(ServerPlayer player, WrenchScrollPayload scroll) {
        ServerLevel level = player.level();
        if (!(level.getBlockEntity(scroll.pos()) instanceof PipeBlockEntity pipe) || !player.isShiftKeyDown()
                || !player.mayBuild()
                || EventHooks.onBlockPlace(player, BlockSnapshot.create(level.dimension(), level, scroll.pos()), scroll.side())) {
            return;
        }
        step(pipe, scroll.side(), scroll.forward(), scroll.redstone(), player);
    }

    private static void step(PipeBlockEntity pipe, Direction side, boolean forward, boolean redstone, @Nullable Player player) {
        SideConfig cfg = pipe.side(side);
        if (redstone) {
            cfg.redstone = step(RedstoneMode.values(), cfg.redstone, forward);
            pipe.setChanged();
        } else {
            PipeBlock.setMode(pipe, side, step(SideMode.values(), cfg.mode, forward), player);
        }
    }

    private static <E extends Enum<E>> E step(E[] values, E value, boolean forward) {
        return values[Math.floorMod(value.ordinal() + (forward ? 1 : -1), values.length)];
    }
}
