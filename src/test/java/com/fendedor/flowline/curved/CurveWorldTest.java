/*
 * Checks that a block with no collision shape can share a cell with a curve laid through the
 * world. line lays a straight curve as a player, and placeOnTopOf imitates a click with a block
 * item. The test puts such a block into two of the curve's cells, once by item placement and once
 * by setting the block directly. After one server tick the curve must still be in the graph, and
 * nothing may have dropped at the directly set cell.
 */
package com.fendedor.flowline.curved;

import static com.fendedor.flowline.curved.CurveRig.LEVEL;
import static com.fendedor.flowline.curved.CurveRig.data;
import static com.fendedor.flowline.curved.CurveRig.dropped;
import static com.fendedor.flowline.curved.CurveRig.edgesAt;
import static com.fendedor.flowline.curved.CurveRig.error;
import static com.fendedor.flowline.curved.CurveRig.free;
import static com.fendedor.flowline.curved.CurveRig.place;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendedor.flowline.GameServer;
import com.fendedor.flowline.curve.CurveEdge;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.junit.jupiter.api.Test;

/** Curves are solid in the world through the mod's mixins, which the test class loader applies. */
class CurveWorldTest {
    /** A block one walks through, like grass: it has no collision shape. */
    private static final Block GHOST = new Block(BlockBehaviour.Properties.of()) {
        // An empty collision shape is the only thing that sets GHOST apart from a plain block, and
        // it is what the test relies on.
        @Override
        protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return Shapes.empty();
        }
    };
    /**
     * Lets GHOST go through the normal item placement path, not only through a direct block set.
     */
    private static final BlockItem GHOST_ITEM = new BlockItem(GHOST, new Item.Properties());

    /**
     * Every position in the test is an offset from this base, so the curve and the blocks land in
     * the same known cells.
     */
    private final BlockPos area = GameServer.area();

    private BlockPos pos(int x, int y, int z) {
        return area.offset(x, y, z);
    }

    /** A straight curve at y 2.5, z 4.5 from x 1.5 to 6.5, laid by a player; it runs through cells (1..6, 2, 4). */
    private CurveEdge line() {
        // The curve is laid as a player, so one is set up south of the line (z 7 against the
        // line's z 4.5) before placing.
        CurveRig.player(pos(4, 1, 7), 64);
        // Cell centres plus half a block. The end point 5 blocks east gives x 6.5, so the curve
        // crosses cells x 1 through 6 at y 2, z 4.
        Vec3 start = new Vec3(area.getX() + 1.5, area.getY() + 2.5, area.getZ() + 4.5);
        // A null error means the placement between the two free end points succeeded.
        assertNull(error(place(free(start), free(start.add(5, 0, 0)))));
        // The first edge found at the start point is taken as the one just laid.
        return edgesAt(start).get(0);
    }

    private boolean present(CurveEdge edge) {
        // Looks the edge up by id in the current graph, so a curve removed from the world reads as
        // absent.
        return data().graph().edge(edge.id()).isPresent();
    }

    /** The block item used on the top face of the block at the position, as a click does. */
    private InteractionResult placeOnTopOf(BlockItem item, BlockPos below) {
        // The hit point is the centre of the top face (centre plus 0.5 up), facing UP. The new
        // block goes one cell above below; for pos(4, 1, 4) that is (4, 2, 4), a cell of the
        // curve.
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(below).add(0, 0.5, 0), Direction.UP, below, false);
        return item.place(new BlockPlaceContext(LEVEL, null, InteractionHand.MAIN_HAND, new ItemStack(item), hit));
    }

    @Test
    void aBlockWithoutCollisionMayBePlacedOrSetInTheCurve() {
        CurveEdge edge = line();
        // Stone gives the click a solid face to hit, directly under the curve cell (4, 2, 4).
        LEVEL.setBlockAndUpdate(pos(4, 1, 4), Blocks.STONE.defaultBlockState());
        // SUCCESS shows the curve did not refuse a walk-through block placed inside it.
        assertEquals(InteractionResult.SUCCESS, placeOnTopOf(GHOST_ITEM, pos(4, 1, 4)));
        // (3, 2, 4) is another curve cell. This path skips item placement and sets the state
        // straight into the level.
        LEVEL.setBlock(pos(3, 2, 4), GHOST.defaultBlockState(), Block.UPDATE_CLIENTS);
        // One tick lets any reaction to the new blocks run before the checks.
        GameServer.tick(1);
        assertTrue(present(edge), "the curve stays");
        // Zero drops at (3, 2, 4) shows the directly set block was not broken out of the curve.
        assertEquals(0, dropped(pos(3, 2, 4)));
    }
}
