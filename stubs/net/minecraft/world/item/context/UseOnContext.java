/* Stand-in of the game API: an item used on a block: by whom, with which hand, on which face. */
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final BlockHitResult hit;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) {
        this.player = player;
        this.hand = hand;
        this.hit = hit;
    }

    public Level getLevel() {
        return player.level();
    }

    public BlockPos getClickedPos() {
        return hit.getBlockPos();
    }

    public Vec3 getClickLocation() {
        return hit.getLocation();
    }

    public Direction getClickedFace() {
        return hit.getDirection();
    }

    public Player getPlayer() {
        return player;
    }

    public InteractionHand getHand() {
        return hand;
    }

    /**
     * This reads the player's hand on each call, whereas the game's context returns the stack it
     * was given when made.
     */
    public ItemStack getItemInHand() {
        return player.getItemInHand(hand);
    }
}
