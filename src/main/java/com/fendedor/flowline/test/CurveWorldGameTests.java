/*
 * Game tests of how curves behave in the world: blocks set in a curve's path break it and drop its
 * pipes, while blocks beside it do not. Curves outlive the pipe or chest at their ends, block
 * placement and build-for-me routing avoid them, and items, falling sand and sneaking players meet
 * their surface. Most tests build the same straight line with airLine and assert with block cells
 * along relative row y 2, z 4. Each test ends with CurveTestSupport.clear, so its nodes and edges
 * do not leak into other tests.
 */
package com.fendedor.flowline.test;

import com.fendedor.flowline.curve.EndCondition;
import com.fendedor.flowline.curved.Anchor;
import com.fendedor.flowline.curved.CurveCollisions;
import com.fendedor.flowline.curved.CurveData;
import com.fendedor.flowline.pipe.Conn;
import com.fendedor.flowline.pipe.PipeBuilder;
import com.fendedor.flowline.pipe.PipeType;
import com.fendedor.flowline.pipe.SideMode;
import com.fendedor.flowline.registry.ModBlocks;
import com.fendedor.flowline.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/// In-world behavior of curves: clearance of curve paths, landing items, and
/// sneaking on curves.
public class CurveWorldGameTests {

    static final String TEMPLATE = "curve";

    /// A straight item line at y 2.5 between two FREE nodes — no devices, so a
    /// test can set any block it likes on the route.
    private static long airLine(GameTestHelper h) {
        // The two nodes sit at block centers x 1.5 and 6.5, so the line crosses the cells from x 1
        // to 6 in row y 2, z 4. The tests break or probe it at x 3 and 4.
        long a = CurveTestSupport.node(h, new Vec3(1.5, 2.5, 4.5), Anchor.FREE, PipeType.ITEM);
        long b = CurveTestSupport.node(h, new Vec3(6.5, 2.5, 4.5), Anchor.FREE, PipeType.ITEM);
        // Returns the edge id. The node ids stay reachable only through the registry in
        // CurveTestSupport.
        return CurveTestSupport.edge(h, a, b, PipeType.ITEM, EndCondition.FREE, EndCondition.FREE);
    }

    private static int droppedPipes(GameTestHelper h, BlockPos around) {
        // The search box is the block at around grown by 2 on every side, a 5×5×5 region. Summing
        // stack counts counts every pipe item, however the drops are split into entities.
        return h.getLevel().getEntitiesOfClass(ItemEntity.class,
                        new AABB(h.absolutePos(around)).inflate(2))
                .stream()
                .filter(e -> e.getItem().is(ModItems.ITEM_PIPE.get()))
                .mapToInt(e -> e.getItem().getCount()).sum();
    }

    /// A block placed in the curve's path breaks it, and the curve's pipes
    /// drop there as items.
    public static void blockPlacedInTheCurveBreaksIt(GameTestHelper h) {
        long edge = airLine(h);
        CurveData data = CurveData.get(h.getLevel());
        // Cost is read before the break, because once the edge is removed its shape can no longer
        // be looked up.
        int cost = data.graph().edge(edge).orElseThrow().shape().cost();

        // Cell (4, 2, 4) lies on the line's row, in the middle of the span.
        h.setBlock(new BlockPos(4, 2, 4), Blocks.STONE);

        // succeedWhen checks again on each tick until every assertion passes, so the break and the
        // drops may happen a few ticks after setBlock.
        h.succeedWhen(() -> {
            h.assertTrue(data.graph().edge(edge).isEmpty(),
                    "a block in the curve's path breaks it");
            h.assertTrue(droppedPipes(h, new BlockPos(4, 2, 4)) == cost,
                    "and its " + cost + " pipes drop there");
            // Cleanup runs inside the check, so it runs only on the tick the assertions pass.
            CurveTestSupport.clear(h);
        });
    }

    /// The same break through a plain level `setBlock` with only the
    /// client-update flag.
    public static void silentBlockChangeBreaksCurves(GameTestHelper h) {
        long edge = airLine(h);
        CurveData data = CurveData.get(h.getLevel());

        // Block.UPDATE_CLIENTS alone does not notify neighbours. The break must therefore be
        // detected without a neighbour update reaching the curve.
        h.getLevel().setBlock(h.absolutePos(new BlockPos(3, 2, 4)),
                Blocks.STONE.defaultBlockState(), Block.UPDATE_CLIENTS);

        h.succeedWhen(() -> {
            h.assertTrue(data.graph().edge(edge).isEmpty(),
                    "a quiet block change in the curve's path breaks it too");
            CurveTestSupport.clear(h);
        });
    }

    /// An item dropped onto a curve comes to rest on the pipe's top surface.
    public static void itemsLandOnCurvedPipes(GameTestHelper h) {
        airLine(h);
        // The item starts above the line at relative y 4, over x 4 and z 4.5 on the curve's path.
        var item = h.spawnItem(Items.STONE, 4, 4, 4.5f);
        // 2.6875 is the centerline height 2.5 plus the tube half 6/32 (0.1875), which gives the
        // pipe's top surface. Only the y of the converted vector is used.
        double top = h.absoluteVec(new Vec3(0, 2.6875, 0)).y;

        h.succeedWhen(() -> {
            // The item must be on the ground and within 0.05 of that surface height.
            h.assertTrue(item.onGround() && Math.abs(item.getY() - top) < 0.05,
                    "the item rests on the pipe's top at " + top + ", it is at " + item.getY());
            // The item is discarded so it does not stay in the world after the test.
            item.discard();
            CurveTestSupport.clear(h);
        });
    }

    /// Block changes beside the curve don't disturb it.
    public static void blockBesideTheCurveKeepsIt(GameTestHelper h) {
        long edge = airLine(h);
        // (4, 1, 4) is the cell directly under the line's cell (4, 2, 4), next to it but not in
        // the path.
        h.setBlock(new BlockPos(4, 1, 4), Blocks.STONE);
        // Five idle ticks give any break handling a chance to act before the edge is checked.
        h.startSequence().thenIdle(5).thenExecute(() -> {
            h.assertTrue(CurveData.get(h.getLevel()).graph().edge(edge).isPresent(),
                    "a block next to the curve leaves it");
            CurveTestSupport.clear(h);
        }).thenSucceed();
    }

    /// A curve anchored on a pipe face survives that pipe disappearing, and a
    /// pipe put back in the same spot joins the curve and carries items
    /// through it again.
    public static void pipeFaceLinkSurvivesPipeRemoval(GameTestHelper h) {
        // In this test's setup, the pipe at (1, 1, 4) is the pipe-face end of the line that
        // CurveNetworkGameTests.line builds.
        long edge = CurveNetworkGameTests.line(h, 4);
        BlockPos pipe = new BlockPos(1, 1, 4);

        // Three ticks after the pipe is removed, the edge must still exist.
        h.startSequence().thenExecute(() -> h.setBlock(pipe, Blocks.AIR)).thenIdle(3)
                .thenExecute(() -> {
                    h.assertTrue(CurveData.get(h.getLevel()).graph().edge(edge).isPresent(),
                            "the curve stays without its pipe");
                    h.setBlock(pipe, ModBlocks.ITEM_PIPE.get());
                })
                .thenWaitUntil(() -> h.assertTrue(
                        CurveNetworkGameTests.conn(h, pipe, Direction.EAST) == Conn.PIPE,
                        "the pipe put back joins the curve again"))
                .thenExecute(() -> {
                    // Check that items actually flow through the rejoined link.
                    CurveNetworkGameTests.pipe(h, pipe).side(Direction.WEST).mode = SideMode.EXTRACT;
                    // The west side of the pipe faces the chest at (0, 1, 4). Set to EXTRACT, it
                    // pulls the four diamonds into the rejoined curve, and the test waits for all
                    // four to arrive at (7, 1, 4).
                    CurveNetworkGameTests.chest(h, new BlockPos(0, 1, 4)).setItem(0, new ItemStack(Items.DIAMOND, 4));
                })
                .thenWaitUntil(() -> h.assertTrue(
                        CurveNetworkGameTests.count(h, new BlockPos(7, 1, 4), Items.DIAMOND) == 4,
                        "and the network flows through it"))
                .thenExecute(() -> CurveTestSupport.clear(h))
                .thenSucceed();
    }

    /// Removing a curve end's chest must not delete the end: it keeps its
    /// settings, and a chest put back in the same spot is pulled from again.
    public static void endKeepsItsSettingsWhenTheChestGoes(GameTestHelper h) {
        // In this test's setup, the end returned by extractingEnd pulls from the chest at (0, 1,
        // 4).
        long end = CurveNetworkGameTests.extractingEnd(h, 4);
        BlockPos chest = new BlockPos(0, 1, 4);
        h.startSequence().thenExecute(() -> h.setBlock(chest, Blocks.AIR)).thenIdle(3)
                .thenExecute(() -> {
                    // After the chest is removed, the end must still exist and still be in EXTRACT
                    // mode.
                    var kept = CurveData.get(h.getLevel()).end(end);
                    h.assertTrue(kept.isPresent() && kept.get().cfg().mode == SideMode.EXTRACT,
                            "the end keeps its settings");
                    // The replaced chest is empty, so it is filled again for the end to pull from.
                    h.setBlock(chest, Blocks.CHEST);
                    CurveNetworkGameTests.chest(h, chest).setItem(0, new ItemStack(Items.DIAMOND, 4));
                })
                .thenWaitUntil(() -> h.assertTrue(
                        CurveNetworkGameTests.count(h, new BlockPos(7, 1, 4), Items.DIAMOND) == 4,
                        "and pulls from the chest put back"))
                .thenExecute(() -> CurveTestSupport.clear(h))
                .thenSucceed();
    }

    /// Build-for-me routing treats curves as impassable: a pipe that would
    /// have to pass through the curve's path goes around it.
    public static void buildForMeGoesAroundCurvedPipes(GameTestHelper h) {
        long edge = airLine(h);

        // The curve's bounding voxels, and the ones below (which stay free).
        h.assertTrue(CurveCollisions
                .occupies(h.getLevel(), h.absolutePos(new BlockPos(4, 2, 4))),
                "the curve passes through its cells");
        h.assertTrue(!CurveCollisions
                .occupies(h.getLevel(), h.absolutePos(new BlockPos(4, 1, 4))),
                "and not the ones below");

        // Route between a player south of the line and a block north of it:
        // the direct path would cross the curve, the generated route must not.
        Vec3 feet = h.absoluteVec(new Vec3(4.5, 1, 7.5));
        // A player-sized box, 0.6 wide and 1.8 tall, stands with its feet at relative (4.5, 1,
        // 7.5), south of the line at z 4.5.
        AABB player = new AABB(feet.x - 0.3, feet.y, feet.z - 0.3,
                feet.x + 0.3, feet.y + 1.8, feet.z + 0.3);
        // The route runs from (4, 2, 1) on the north side, so a straight route would cross the
        // curve's row at z 4.
        List<BlockPos> path = PipeBuilder
                .path(h.getLevel(), h.absolutePos(new BlockPos(4, 2, 1)), player, 32);
        // A null result means no route was found, and the loop below would then fail on it.
        h.assertTrue(path != null, "a route around the curve exists");
        // The route holds absolute positions, so they are checked directly and only converted back
        // to relative ones for the message.
        for (BlockPos pos : path) {
            h.assertTrue(!CurveCollisions.occupies(h.getLevel(), pos),
                    "the route keeps out of the curve, but uses " + h.relativePos(pos));
        }

        // Planning must not tear the curve down.
        h.assertTrue(CurveData.get(h.getLevel()).graph().edge(edge).isPresent(),
                "the curve is untouched");
        CurveTestSupport.clear(h);
        h.succeed();
    }

    private static boolean placeStoneOn(GameTestHelper h, BlockPos below) {
        // The hit is on the centre of the top face of the block at below, so a successful place
        // puts stone in the cell above it.
        BlockPos at = h.absolutePos(below);
        var hit = new BlockHitResult(
                Vec3.atCenterOf(at).add(0, 0.5, 0),
                Direction.UP, at, false);
        // No player is given, so the placement runs as it would without one.
        var context = new BlockPlaceContext(h.getLevel(), null,
                InteractionHand.MAIN_HAND, new ItemStack(Items.STONE), hit);
        // consumesAction is true only when the placement took effect, so false means the stone was
        // refused.
        return ((BlockItem) Items.STONE).place(context).consumesAction();
    }

    /// Blocks can't be placed INTO a curve; beside the curve they place as
    /// usual.
    public static void blocksAreNotPlacedIntoCurves(GameTestHelper h) {
        long edge = airLine(h);
        // Both support blocks are needed because a placement must hit an existing block face. (4,
        // 1, 4) is under the curve and (4, 1, 6) is two cells south of it.
        h.setBlock(new BlockPos(4, 1, 4), Blocks.STONE);
        h.setBlock(new BlockPos(4, 1, 6), Blocks.STONE);

        // Placing on (4, 1, 4) targets (4, 2, 4), a cell on the curve's path.
        h.assertTrue(!placeStoneOn(h, new BlockPos(4, 1, 4)),
                "a block item is not placed across a curve");
        h.assertBlockNotPresent(Blocks.STONE, new BlockPos(4, 2, 4));
        // Beside the curve it places as always.
        h.assertTrue(placeStoneOn(h, new BlockPos(4, 1, 6)),
                "beside it, it is");
        h.assertTrue(CurveData.get(h.getLevel()).graph().edge(edge).isPresent(),
                "and the curve stays");
        CurveTestSupport.clear(h);
        h.succeed();
    }

    /// Curves take up room: a box inside the tube overlaps the curve, a box
    /// resting on its top surface does not.
    public static void curvesTakeUpRoom(GameTestHelper h) {
        airLine(h);

        // A point on the tube's centerline.
        Vec3 at = h.absoluteVec(new Vec3(4.5, 2.5, 4.5));
        double top = at.y + 6.0 / 32.0; // tube half — the surface's top
        // This box reaches only 0.1 from the centerline, well inside the tube, so it must overlap.
        h.assertTrue(CurveCollisions.overlaps(h.getLevel(),
                        new AABB(at, at).inflate(0.1)),
                "a box in the curve overlaps it");
        // A player-sized box resting on the top surface overlaps nothing.
        h.assertTrue(!CurveCollisions.overlaps(h.getLevel(),
                        new AABB(at.x - 0.3, top, at.z - 0.3,
                                at.x + 0.3, top + 1.8, at.z + 0.3)),
                "a box resting on top of it does not");
        CurveTestSupport.clear(h);
        h.succeed();
    }

    /// Gravity blocks landing on a curve drop as items — a curve is not a
    /// block face to settle on.
    public static void sandLandingOnACurveDropsAsAnItem(GameTestHelper h) {
        long edge = airLine(h);
        // The stone fills the cell under the curve at x 4, z 4, so the falling sand lands on the
        // curve rather than on the stone.
        h.setBlock(new BlockPos(4, 1, 4), Blocks.STONE);
        h.setBlock(new BlockPos(4, 5, 4), Blocks.SAND);
        // fall turns the sand block at (4, 5, 4) into a falling entity that drops straight onto
        // the curve at x 4.
        FallingBlockEntity.fall(h.getLevel(),
                h.absolutePos(new BlockPos(4, 5, 4)), Blocks.SAND.defaultBlockState());
        CurveData data = CurveData.get(h.getLevel());

        h.succeedWhen(() -> {
            h.assertTrue(h.getLevel().getEntitiesOfClass(
                            ItemEntity.class,
                            new AABB(h.absolutePos(new BlockPos(4, 2, 4))).inflate(2))
                    .stream().anyMatch(e -> e.getItem().is(Items.SAND)),
                    "the sand drops as an item");
            // The sand must not have become a block inside the curve's cell.
            h.assertBlockNotPresent(Blocks.SAND, new BlockPos(4, 2, 4));
            h.assertTrue(data.graph().edge(edge).isPresent(),
                    "and the curve it landed on stays");
            CurveTestSupport.clear(h);
        });
    }

    /// Sneaking walks along a curve and stops at its edges.
    public static void sneakingWalksAlongACurve(GameTestHelper h) {
        airLine(h);
        ServerPlayer player = CurveEditGameTests.player(h, 0);
        // The player is put on the pipe's top surface at height 2.6875, above x 3.5 on the line.
        Vec3 on = h.absoluteVec(new Vec3(3.5, 2.6875, 4.5));
        player.snapTo(on.x, on.y, on.z);
        player.setDeltaMovement(Vec3.ZERO);
        // Standing on the ground while sneaking lets the sneak edge check take part in move.
        player.setOnGround(true);
        player.setShiftKeyDown(true);

        // Along the line: held on its surface.
        player.move(MoverType.SELF, new Vec3(0.3, 0, 0));
        h.assertTrue(player.getX() - on.x > 0.29,
                "sneaking moves along the curve, moved " + (player.getX() - on.x));

        // Sideways, off the edge: held back.
        double z = player.getZ();
        // A 0.6 move in z would carry the player well past the tube's 6/32 half-width. Moving less
        // than 0.5 shows the edge held the player back.
        player.move(MoverType.SELF, new Vec3(0, 0, 0.6));
        h.assertTrue(player.getZ() - z < 0.5,
                "and stops at its edge, moved " + (player.getZ() - z));
        CurveTestSupport.clear(h);
        h.succeed();
    }
}
