/*
 * Stand-in of the game API: a block falling as an entity. Where it lands it settles as a block into
 * the cell its middle is in, if that cell is air and a block is under it; landing on anything else
 * it drops as an item.
 */
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private final BlockState blockState;

    private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        super(level, 0.98f, 0.98f);
        setPos(x, y, z);
        blockState = state;
    }

    /** Turns the block at pos into a falling entity of the state; the cell becomes air. */
    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity entity = new FallingBlockEntity(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, state);
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        level.addFreshEntity(entity);
        return entity;
    }

    @Override
    public void tick() {
        tickFalling();
        if (!onGround()) return;
        discard();
        Level level = level();
        BlockPos pos = BlockPos.containing(getX(), getY() + 0.49, getZ());
        if (level.getBlockState(pos).isAir() && !level.getBlockState(pos.below()).isAir()) {
            level.setBlock(pos, blockState, Block.UPDATE_ALL);
        } else {
            level.addFreshEntity(new ItemEntity(level, getX(), getY(), getZ(), new ItemStack(blockState.getBlock())));
        }
    }
}
