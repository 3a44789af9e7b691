/* Stand-in of the game API: the item of a block; it is named after the block and, used on a block, places it into the air beside. */
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    /** Places the block beside the face used; one is used up unless the player is in creative. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        InteractionResult result = place(new BlockPlaceContext(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(),
                new BlockHitResult(context.getClickLocation(), context.getClickedFace(), context.getClickedPos(), false)));
        if (result.consumesAction() && !context.getPlayer().getAbilities().instabuild) context.getItemInHand().shrink(1);
        return result;
    }

    /** Sets the block's default state in the context's cell when canPlace allows it. */
    public InteractionResult place(BlockPlaceContext context) {
        BlockState state = block.defaultBlockState();
        return canPlace(context, state) && context.getLevel().setBlock(context.getClickedPos(), state, Block.UPDATE_ALL)
                ? InteractionResult.SUCCESS : InteractionResult.FAIL;
    }

    /** Whether the state may go into the context's cell: only air is replaced. */
    protected boolean canPlace(BlockPlaceContext context, BlockState state) {
        return context.getLevel().getBlockState(context.getClickedPos()).isAir();
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }
}
