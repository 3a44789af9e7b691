/*
 * Handles the offhand pipe's right click for a server player in build-for-me: a breadth-first
 * search finds the shortest route of at most 32 free cells from beside the player to beside the
 * clicked block, and the pipes are placed and paid for (not in creative), or the player is told why
 * not. The event is cancelled either way.
 */
package com.fendedor.flowline.pipe;

import com.fendedor.flowline.curved.CurveCollisions;
import com.fendedor.flowline.util.Messages;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Build for me: the cells a line of block pipes takes from beside the player to beside a target
 * block, going around solid blocks, curved pipes and the player.
 */
@EventBusSubscriber(modid = "flowline")
public final class PipeBuilder {
    /** The most cells a line takes. */
    private static final int MAX_LEN = 32;

    private PipeBuilder() {}

    /**
     * A player in build-for-me who uses the pipe in the offhand on a block gets a line of it to
     * beside that block, one pipe a cell (none in creative). With no route or too few pipes nothing
     * is built and the player is told why. Either way the use ends here.
     */
    @SubscribeEvent
    public static void build(PlayerInteractEvent.RightClickBlock event) {
        ItemStack stack = event.getItemStack();
        if (event.getHand() != InteractionHand.OFF_HAND || !PipeBlock.isPipe(stack) || !(event.getEntity() instanceof ServerPlayer player)
                || OffhandMode.of(player) != OffhandMode.BUILD_FOR_ME) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        List<BlockPos> path = path(player.level(), event.getPos(), player.getBoundingBox(), MAX_LEN);
        boolean creative = player.getAbilities().instabuild;
        if (path == null) {
            Messages.show(player, Component.translatable("message.flowline.build.no_route"), true);
        } else if (!creative && stack.getCount() < path.size()) {
            Messages.show(player, Component.translatable("message.flowline.curve.too_costly", path.size() - stack.getCount()), true);
        } else {
            BlockState pipe = ((BlockItem) stack.getItem()).getBlock().defaultBlockState();
            for (BlockPos cell : path) player.level().setBlockAndUpdate(cell, pipe);
            if (!creative) stack.shrink(path.size());
        }
    }

    /** The route, player end first, or null when none of at most maxLen cells exists. */
    public static @Nullable List<BlockPos> path(ServerLevel level, BlockPos target, AABB player, int maxLen) {
        Map<BlockPos, BlockPos> from = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        for (BlockPos inside : BlockPos.betweenClosed(BlockPos.containing(player.minX, player.minY, player.minZ),
                BlockPos.containing(player.maxX, player.maxY, player.maxZ))) {
            for (Direction d : Direction.values()) {
                BlockPos start = inside.relative(d).immutable();
                if (!from.containsKey(start) && free(level, start, player)) {
                    from.put(start, start);
                    queue.add(start);
                }
            }
        }
        Map<BlockPos, Integer> length = new HashMap<>();
        for (BlockPos start : queue) length.put(start, 1);
        while (!queue.isEmpty()) {
            BlockPos at = queue.poll();
            if (at.distManhattan(target) == 1) {
                List<BlockPos> path = new ArrayList<>();
                for (BlockPos p = at; ; p = from.get(p)) {
                    path.add(p);
                    if (from.get(p).equals(p)) break;
                }
                Collections.reverse(path);
                return path;
            }
            if (length.get(at) >= maxLen) continue;
            for (Direction d : Direction.values()) {
                BlockPos next = at.relative(d);
                if (from.containsKey(next) || !free(level, next, player)) continue;
                from.put(next, at);
                length.put(next, length.get(at) + 1);
                queue.add(next);
            }
        }
        return null;
    }

    /** A cell a pipe may take: loaded, without collision, clear of curves and of the player. */
    private static boolean free(ServerLevel level, BlockPos pos, AABB player) {
        return level.isLoaded(pos) && level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                && !CurveCollisions.occupies(level, pos) && !new AABB(pos).intersects(player);
    }
}
