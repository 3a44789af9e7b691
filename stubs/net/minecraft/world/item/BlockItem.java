/* Stand-in of the game API: the item of a block; it is named after the block and places it into air. */
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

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
