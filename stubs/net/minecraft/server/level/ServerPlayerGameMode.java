/* Stand-in of the game API: a player's use of a block on the server: the RightClickBlock event, the block's use hooks, then the held item's. */
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayerGameMode {
    /**
     * RightClickBlock comes first: cancelled, it ends the use. A player sneaking with something in either hand skips the block and uses the item. Else the
     * block's use with the item comes first; when it lets the empty-hand use try, the main hand
     * uses the block without the item. Whatever the block did not consume, the item gets.
     */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos()));
        if (event.isCanceled()) return event.getCancellationResult();
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isShiftKeyDown() && holding)) {
            InteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction()) return result;
            if (result == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND) {
                result = state.useWithoutItem(level, player, hit);
                if (result.consumesAction()) return result;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(player, hand, hit));
    }
}
