/* Stand-in of the game API: the overridable behaviour of a block (placement, neighbour, use, redstone and shape hooks) and its properties. */
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public abstract class BlockBehaviour {
    /** "block.namespace.path" from the id set in the properties, or null without an id. */
    protected final @Nullable String descriptionId;
    /** Seconds of mining by hand, about; -1 for unbreakable. */
    final float destroyTime;

    protected BlockBehaviour(Properties properties) {
        ResourceKey<Block> id = properties.id;
        this.destroyTime = properties.destroyTime;
        this.descriptionId = id == null ? null
                : "block." + id.identifier().getNamespace() + "." + id.identifier().getPath().replace('/', '.');
    }

    /** After the block is set at the position (its block entity already made); old is the state it replaced. */
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
    }

    /** After the block at fromPos, one of the six neighbours, changed to the neighbour block. */
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbour, BlockPos fromPos, boolean moved) {
    }

    /** A player uses the block holding the stack; by default the empty-hand use is tried next. */
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected boolean isSignalSource(BlockState state) {
        return false;
    }

    /** The power the block gives to the neighbour on the given side, 0 to 15; direction points from that neighbour to this block. */
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return getShape(state, level, pos, context);
    }

    public static class Properties {
        @Nullable ResourceKey<Block> id;
        float destroyTime;
        float explosionResistance;
        boolean canOcclude = true;

        public static Properties of() {
            return new Properties();
        }

        public Properties strength(float strength) {
            destroyTime = strength;
            explosionResistance = strength;
            return this;
        }

        public Properties noOcclusion() {
            canOcclude = false;
            return this;
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }
    }
}
