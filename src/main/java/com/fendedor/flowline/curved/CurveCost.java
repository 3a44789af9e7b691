/*
 * Charges and refunds curved-pipe placement in the pipe item whose block has the matching
 * PipeType, and players with instabuild never pay or get items back. The available() count is
 * worked out separately from take(), which does not check whether enough items are present.
 */
package com.fendedor.flowline.curved;

import com.fendedor.flowline.pipe.PipeBlock;
import com.fendedor.flowline.pipe.PipeType;
import com.fendedor.flowline.registry.ModBlocks;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * The material cost of curved pipes, paid in the matching pipe item.
 */
public final class CurveCost {

    private CurveCost() {}

    /** The consumable pipe item for a {@link PipeType}. */
    public static Item item(PipeType type) {
        // A linear search over the registered pipe blocks that returns the first one whose type
        // matches; it throws if no block has that type.
        for (DeferredHolder<Block, PipeBlock> holder : ModBlocks.pipes()) {
            if (holder.get().type() == type) return holder.get().asItem();
        }
        throw new IllegalArgumentException("no pipe of type " + type);
    }

    /** How many units of {@code type} the player can spend; creative is unlimited. */
    public static int available(ServerPlayer player, PipeType type) {
        // Integer.MAX_VALUE stands in for an unlimited supply, so any requested count passes a
        // comparison against it.
        if (player.getAbilities().instabuild) return Integer.MAX_VALUE;
        return player.getInventory().countItem(item(type));
    }

    /** Consume {@code count} units, drawing from the offhand first then the rest of the inventory. */
    public static void take(ServerPlayer player, PipeType type, int count) {
        // The instabuild check and a zero or negative count both return before the item lookup, so
        // neither can throw for an unknown type.
        if (player.getAbilities().instabuild || count <= 0) return;
        Item item = item(type);
        Inventory inventory = player.getInventory();
        ItemStack offhand = player.getOffhandItem();
        if (offhand.is(item)) {
            int taken = Math.min(count, offhand.getCount());
            offhand.shrink(taken);
            count -= taken;
        }
        // Stops as soon as count reaches zero; if the player holds fewer items, every matching
        // stack is emptied and the remaining count is ignored.
        for (int i = 0; i < inventory.getContainerSize() && count > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.is(item)) {
                int taken = Math.min(count, stack.getCount());
                stack.shrink(taken);
                count -= taken;
            }
        }
        inventory.setChanged();
    }

    /** Return {@code count} units to the player, dropping what doesn't fit in the inventory. */
    public static void give(ServerPlayer player, PipeType type, int count) {
        if (player.getAbilities().instabuild || count <= 0) return;
        Item item = item(type);
        while (count > 0) {
            // Splits the refund into stacks no larger than the item's maximum, e.g. 100 units with
            // a maximum of 64 becomes 64 and then 36.
            int n = Math.min(count, new ItemStack(item).getMaxStackSize());
            ItemStack stack = new ItemStack(item, n);
            // add may store only part of the stack and shrink it, so only the leftover, if any, is
            // dropped at the player.
            if (!player.getInventory().add(stack) || !stack.isEmpty()) {
                player.drop(stack, false);
            }
            count -= n;
        }
    }
}
