/*
 * Game tests that drive CurveEdits through a survival fake player and check what each edit leaves
 * behind: the returned EditResult, the level's shared CurveData graph, the pipes left in the
 * inventory, the items dropped in the world and the connection state of neighbouring pipe faces.
 * Each test builds its blocks with chestToPipe or by hand, runs one or more edits, and asserts on
 * that state. CurveData belongs to the level and other tests may share it, so edges() and
 * droppedPipes only look inside this test's area. Every test that places curves ends with done(),
 * which tracks the area, clears its curves and lifts the protection before succeeding.
 */
package com.fendedor.flowline.test;

import com.fendedor.flowline.curve.CurveEdge;
import com.fendedor.flowline.curve.CurveGraph;
import com.fendedor.flowline.curve.CurveNode;
import com.fendedor.flowline.curve.EndCondition;
import com.fendedor.flowline.curve.PlaceError;
import com.fendedor.flowline.curve.Vec3d;
import com.fendedor.flowline.curved.Anchor;
import com.fendedor.flowline.curved.CurveData;
import com.fendedor.flowline.curved.CurveEdits;
import com.fendedor.flowline.curved.CurvedEnd;
import com.fendedor.flowline.curved.EditResult;
import com.fendedor.flowline.curved.PlaceRequest;
import com.fendedor.flowline.filter.FilterEntry;
import com.fendedor.flowline.item.UpgradeItem;
import com.fendedor.flowline.menu.PipeMenu;
import com.fendedor.flowline.network.curve.CurvePaintPayload;
import com.fendedor.flowline.pipe.Conn;
import com.fendedor.flowline.pipe.Distribution;
import com.fendedor.flowline.pipe.PipeBlock;
import com.fendedor.flowline.pipe.PipeBlockEntity;
import com.fendedor.flowline.pipe.PipeType;
import com.fendedor.flowline.pipe.SideMode;
import com.fendedor.flowline.registry.ModBlocks;
import com.fendedor.flowline.registry.ModItems;
import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Game tests for the server-side curve edits in CurveEdits: placing, breaking,
 * removing, inserting and moving nodes, forced joints, curved end settings,
 * filter cards and paint.
 */
public class CurveEditGameTests {

    static final String TEMPLATE = "curve";

    /** The chest the test curves start from. */
    static final BlockPos CHEST = new BlockPos(0, 1, 4);

    /**
     * The item pipe the test line ends on: seven blocks east of the chest in the same row, with
     * its west face at x 7.0.
     */
    static final BlockPos PIPE = new BlockPos(7, 1, 4);
    /** The x of the chest's east face, where the test curves start. */
    static final double CHEST_FACE_X = 0.9375;

    /**
     * A survival test player with the given number of pipes in the off hand and
     * nothing else, standing inside the test area.
     */
    static ServerPlayer player(GameTestHelper h, int pipes) {
        // A random UUID gives each test its own profile, so two players in the same level never
        // share an identity.
        ServerPlayer player = new MenuPlayer(h.getLevel(), new GameProfile(UUID.randomUUID(), "curve-test"));
        // Survival is what makes edits charge and refund pipes; creativeBreakGivesNothing switches
        // to creative to check the free path.
        player.setGameMode(GameType.SURVIVAL);
        // Clearing first means the only pipes are the off-hand stack below, so pipesHeld tells
        // exactly what was charged.
        player.getInventory().clearContent();
        // The spot at relative (4.5, 1, 7.5) keeps both the chest and the pipe within reach;
        // placeTooFarIsRefused moves the player on purpose.
        Vec3 at = h.absoluteVec(new Vec3(4.5, 1.0, 7.5));
        player.snapTo(at.x, at.y, at.z);
        // The pipes go in the off hand so the main hand stays free for the filter card and dye
        // tests.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.ITEM_PIPE.get(), pipes));
        return player;
    }

    /**
     * A FakePlayer that really opens menus, so the tests can read which menu
     * was opened and use it.
     */
    static final class MenuPlayer extends FakePlayer {
        /**
         * The last window id this player gave out, cycling through 1 to 100.
         */
        private int lastId;
        MenuPlayer(ServerLevel level, GameProfile profile) { super(level, profile); }

        @Override
        public OptionalInt openMenu(@Nullable MenuProvider provider,
                                    @Nullable Consumer<RegistryFriendlyByteBuf> extraData) {
            // With no provider nothing opens, and the current menu is left as it was.
            if (provider == null) return OptionalInt.empty();
            // The open container screen is closed before a new one is built, as happens when a
            // real player switches screens; the player's own inventory menu is never closed here.
            if (containerMenu != inventoryMenu) doCloseContainer();
            // The id wraps: 0 gives 1, 57 gives 58, and 100 gives 1 again, so it never returns to
            // 0.
            lastId = lastId % 100 + 1;
            AbstractContainerMenu menu = provider.createMenu(lastId, getInventory(), this);
            // The old screen is already closed at this point, so a provider that builds no menu
            // leaves the player with no container menu set by this call.
            if (menu == null) return OptionalInt.empty();
            // Setting containerMenu is what lets the tests read player.containerMenu and click its
            // buttons or slots.
            containerMenu = menu;
            return OptionalInt.of(lastId);
        }
    }

    static int pipesHeld(ServerPlayer player) {
        // This counts pipes across the whole inventory, not just the off hand, so a refund placed
        // in any slot still counts.
        return player.getInventory().countItem(ModItems.ITEM_PIPE.get());
    }

    /** A request end attached to the given face of a block. */
    static PlaceRequest.End onFace(GameTestHelper h, Vec3 rel, BlockPos block, Direction face) {
        // Positions go through absoluteVec and absolutePos, so callers give coordinates relative
        // to the test area; no existing node id is set, so the end is a new node on that face.
        return new PlaceRequest.End(h.absoluteVec(rel), OptionalLong.empty(),
                Optional.of(new PlaceRequest.Face(h.absolutePos(block), face)));
    }

    static PlaceRequest.End free(GameTestHelper h, Vec3 rel) {
        // With no node id and no face, the end is a loose point in the air.
        return new PlaceRequest.End(h.absoluteVec(rel), OptionalLong.empty(), Optional.empty());
    }

    /** A line from the chest's east face to the pipe's west face. */
    static PlaceRequest chestToPipe(GameTestHelper h) {
        h.setBlock(CHEST, Blocks.CHEST);
        h.setBlock(PIPE, ModBlocks.ITEM_PIPE.get());
        // The pipe's connections are recomputed once it is set, so that it starts from its real
        // neighbours before the curve attaches to its west face.
        PipeBlock.updateConnections(h.getLevel(), h.absolutePos(PIPE));
        // No via points are given, so the line runs straight along y 1.5, z 4.5 from the chest
        // face to the pipe face.
        return new PlaceRequest(PipeType.ITEM,
                onFace(h, new Vec3(CHEST_FACE_X, 1.5, 4.5), CHEST, Direction.EAST),
                onFace(h, new Vec3(7.0, 1.5, 4.5), PIPE, Direction.WEST), List.of());
    }

    /** The curved edges starting inside this test's area, not the whole level. */
    static long edges(GameTestHelper h) {
        CurveData data = CurveData.get(h.getLevel());
        // The area is tracked before counting, so done() can later clear the curves found here.
        CurveTestSupport.trackArea(h);
        // Only edges whose from node lies in this test's box are counted, so curves of other tests
        // sharing the level don't change the result.
        return data.graph().edges().stream().filter(e -> inArea(h, data, e)).count();
    }

    private static boolean inArea(GameTestHelper h, CurveData data, CurveEdge edge) {
        // Only the from node is looked at; an edge whose start lies outside the box is not
        // counted, even if its far end lies inside.
        var p = data.graph().node(edge.from()).orElseThrow().pos();
        Vec3 rel = h.relativeVec(new Vec3(p.x(), p.y(), p.z()));
        // The box is inclusive and relative to the test origin: x and z from 0 to 9, y from 0 to
        // 6.
        return rel.x >= 0 && rel.x <= 9 && rel.y >= 0 && rel.y <= 6 && rel.z >= 0 && rel.z <= 9;
    }

    /** Clears the test's curves, lifts the protection and lets the test succeed. */
    private static void done(GameTestHelper h, ServerPlayer player) {
        CurveTestSupport.trackArea(h);
        CurveTestSupport.clear(h);
        TestProtection.allow(player);
        h.succeed();
    }

    // ---- placing ----

    public static void placeChargesAndBuilds(GameTestHelper h) {
        // Sixteen pipes are more than enough for the 6.0625-block line, so the edit is expected to
        // succeed and charge 7, leaving 9.
        ServerPlayer player = player(h, 16);
        EditResult result = CurveEdits.place(player, chestToPipe(h));
        h.assertTrue(result.ok(), "placing works, got " + result);
        h.assertTrue(pipesHeld(player) == 9, "a 6 1/16 block curve costs 7 pipes, left " + pipesHeld(player));
        h.assertTrue(edges(h) == 1, "one curved edge");
        // A successful placement on a pipe face also switches that face's connection to PIPE.
        h.assertTrue(h.getBlockState(PIPE).getValue(PipeBlock.prop(Direction.WEST)) == Conn.PIPE,
                "the pipe face connects");
        done(h, player);
    }

    public static void placeEndingOnAnEdgeSplitsIt(GameTestHelper h) {
        // 64 pipes cover both the first line and the branch plus any extra cost from the split.
        ServerPlayer player = player(h, 64);
        h.assertTrue(CurveEdits.place(player, chestToPipe(h)).ok(), "the first line");
        CurveData data = CurveData.get(h.getLevel());
        // The old edge id is kept, because after the split the graph must no longer hold it.
        long old = onlyEdge(h, new Vec3(CHEST_FACE_X, 1.5, 4.5));
        CurveEdge edge = data.graph().edge(old).orElseThrow();
        // the middle of the edge's middle segment
        int segment = edge.shape().segments() / 2;
        // Points holds one more entry than segments, so point i and point i + 1 bound segment i;
        // with 10 segments the branch would land on segment 5.
        Vec3d a = edge.shape().points().get(segment);
        Vec3d b = edge.shape().points().get(segment + 1);
        // The midpoint of the segment is exactly where Split(old, segment, 0.5) puts the joint, so
        // the node search below can use a tight tolerance.
        Vec3d middle = a.add(b).scale(0.5);
        // the branch starts two blocks above that point
        Vec3 above = new Vec3(middle.x(), middle.y() + 2.0, middle.z());
        // The count is taken after the first line was paid for, so only the branch edit is
        // measured.
        int held = pipesHeld(player);
        PlaceRequest branch = new PlaceRequest(PipeType.ITEM,
                new PlaceRequest.End(above, OptionalLong.empty(), Optional.empty()),
                new PlaceRequest.End(new Vec3(middle.x(), middle.y(), middle.z()), OptionalLong.empty(),
                        Optional.empty(), Optional.of(new PlaceRequest.Split(old, segment, 0.5))), List.of());
        EditResult result = CurveEdits.place(player, branch);
        h.assertTrue(result.ok(), "a line ending on the first one, got " + result);
        h.assertTrue(data.graph().edge(old).isEmpty(), "the first line is split");
        // A squared distance under 1.0e-12 means the node is within one millionth of a block of
        // the segment's midpoint.
        CurveNode joint = data.graph().nodes().stream()
                .filter(n -> n.pos().distanceSq(middle) < 1.0e-12).findFirst().orElse(null);
        // Three edges meet at the joint: the two halves of the old line and the new branch.
        h.assertTrue(joint != null && data.graph().edgesAt(joint.id()).size() == 3,
                "into a joint of three edges");
        // Summing the three edges at the joint and taking away the old edge gives the branch's
        // cost plus what the two halves cost beyond the original; for example halves of 4 and 4
        // and a branch of 2 against an old cost of 7 would charge 3.
        int cost = data.graph().edgesAt(joint.id()).stream()
                .mapToInt(e -> e.shape().cost()).sum() - edge.shape().cost();
        h.assertTrue(pipesHeld(player) == held - cost,
                "the new pipes and the split's difference are paid, held " + pipesHeld(player));
        // splitting the removed edge again is refused
        h.assertTrue(CurveEdits.place(player, new PlaceRequest(PipeType.ITEM,
                new PlaceRequest.End(new Vec3(above.x + 1.0, above.y, above.z),
                        OptionalLong.empty(), Optional.empty()),
                new PlaceRequest.End(above, OptionalLong.empty(), Optional.empty(),
                        Optional.of(new PlaceRequest.Split(old, 0, 0.5))), List.of()))
                .error() == PlaceError.INVALID_OBJECT, "a gone edge cannot be split");
        // Reaching here means the split edge id was refused with INVALID_OBJECT once the edge was
        // gone.
        done(h, player);
    }

    public static void placeWithoutEnoughPipesTakesNothing(GameTestHelper h) {
        // One pipe against a 7-pipe line leaves the player 7 - 1 = 6 short, which is the missing
        // count asserted below.
        ServerPlayer player = player(h, 1);
        EditResult result = CurveEdits.place(player, chestToPipe(h));
        h.assertTrue(result.error() == PlaceError.TOO_COSTLY && result.missing() == 6,
                "6 pipes short, got " + result);
        // A refused placement must not take the single pipe or leave a partial edge behind.
        h.assertTrue(pipesHeld(player) == 1 && edges(h) == 0, "nothing is taken or built");
        done(h, player);
    }

    public static void placeTooFarIsRefused(GameTestHelper h) {
        ServerPlayer player = player(h, 64);
        // The player moves to the test area's corner, relative (0.5, 1, 0.5); from the usual spot
        // the far end would be only about 4 blocks away.
        Vec3 near = h.absoluteVec(new Vec3(0.5, 1.0, 0.5));
        player.snapTo(near.x, near.y, near.z);
        PlaceRequest far = new PlaceRequest(PipeType.ITEM,
                free(h, new Vec3(1.5, 1.5, 1.5)), free(h, new Vec3(8.5, 1.5, 8.5)), List.of());
        h.assertTrue(CurveEdits.place(player, far).error() == PlaceError.TOO_FAR, "the far end is out of reach");
        done(h, player);
    }

    public static void placeThroughBlockIsRefused(GameTestHelper h) {
        ServerPlayer player = player(h, 16);
        PlaceRequest request = chestToPipe(h);
        // The stone is placed after the request is built but before it is sent; block (4, 1, 4)
        // covers the line's path at y 1.5, z 4.5 for x from 4 to 5.
        h.setBlock(new BlockPos(4, 1, 4), Blocks.STONE);
        h.assertTrue(CurveEdits.place(player, request).error() == PlaceError.INTERSECT_BLOCK, "stone in the way");
        // Nothing is charged when the path check fails, so all 16 pipes stay and no edge exists.
        h.assertTrue(pipesHeld(player) == 16 && edges(h) == 0, "nothing is taken or built");
        done(h, player);
    }

    public static void placeOnOtherPipeTypeIsRefused(GameTestHelper h) {
        ServerPlayer player = player(h, 16);
        PlaceRequest request = chestToPipe(h);
        // The request still names the west face of PIPE, but that block is now a fluid pipe, so an
        // item curve cannot attach to it.
        h.setBlock(PIPE, ModBlocks.FLUID_PIPE.get());
        h.assertTrue(CurveEdits.place(player, request).error() == PlaceError.INVALID_OBJECT,
                "an item curve on a fluid pipe");
        done(h, player);
    }

    public static void deniedPlacementTakesNothing(GameTestHelper h) {
        // With only one pipe the request would also be too costly, so getting denied() rather than
        // TOO_COSTLY shows the protection check runs before the cost check.
        ServerPlayer player = player(h, 1);
        TestProtection.deny(player);
        EditResult result = CurveEdits.place(player, chestToPipe(h));
        h.assertTrue(result.denied(), "a protected area refuses before the cost is counted, got " + result);
        h.assertTrue(pipesHeld(player) == 1 && edges(h) == 0, "nothing is taken or built");
        done(h, player);
    }

    // ---- breaking ----

    static CurveNode nodeAt(GameTestHelper h, Vec3 rel) {
        // Matching uses the same 1.0e-12 squared-distance tolerance as elsewhere; orElseThrow
        // fails the test when no node stands at the point.
        Vec3 abs = h.absoluteVec(rel);
        return CurveData.get(h.getLevel()).graph().nodes().stream()
                .filter(n -> n.pos().distanceSq(new Vec3d(abs.x, abs.y, abs.z)) < 1.0e-12)
                .findFirst().orElseThrow();
    }

    static long onlyEdge(GameTestHelper h, Vec3 relNode) {
        // Only the first edge at the node is taken, so callers use it on nodes that have exactly
        // one edge, such as the chest end of a simple line.
        return CurveData.get(h.getLevel()).graph().edgesAt(nodeAt(h, relNode).id()).get(0).id();
    }

    /** The pipe items dropped in the test area, counted; every dropped item is removed from the level. */
    static int droppedPipes(GameTestHelper h) {
        int count = 0;
        for (ItemEntity item : h.getLevel().getEntitiesOfClass(ItemEntity.class,
                new AABB(h.absolutePos(BlockPos.ZERO)).expandTowards(9, 6, 9))) {
            if (item.getItem().is(ModItems.ITEM_PIPE.get())) count += item.getItem().getCount();
            // Every item entity in the box is discarded, not only pipes, so a second call returns
            // 0 unless new drops appeared in between.
            item.discard();
        }
        return count;
    }

    public static void breakDropsThePipes(GameTestHelper h) {
        // After placing, the player holds 16 - 7 = 9 pipes; the break must leave that unchanged
        // and drop the 7 in the world.
        ServerPlayer player = player(h, 16);
        h.assertTrue(CurveEdits.place(player, chestToPipe(h)).ok(), "placed");
        EditResult result = CurveEdits.breakEdge(player, onlyEdge(h, new Vec3(CHEST_FACE_X, 1.5, 4.5)));
        h.assertTrue(result.ok(), "broken, got " + result);
        // the pipes are dropped in the world instead of given back
        h.assertTrue(pipesHeld(player) == 9, "nothing goes straight to the inventory, held " + pipesHeld(player));
        int dropped = droppedPipes(h);
        // droppedPipes also discards those drops, so they cannot be picked up and disturb later
        // checks.
        h.assertTrue(dropped == 7, "the curve's 7 pipes drop like a broken block's, found " + dropped);
        // the edge is gone, and so is the node on the pipe face
        h.assertTrue(edges(h) == 0 && CurveData.get(h.getLevel()).graph().nodes().stream()
                .noneMatch(n -> n.pos().distanceSq(new Vec3d(
                        h.absoluteVec(new Vec3(7.0, 1.5, 4.5)).x, h.absoluteVec(new Vec3(7, 1.5, 4.5)).y,
                        h.absoluteVec(new Vec3(7, 1.5, 4.5)).z)) < 1.0e-12), "the edge and its lonely nodes are gone");
        // Once the edge is gone, the pipe's west face goes from PIPE back to NONE.
        h.assertTrue(h.getBlockState(PIPE).getValue(PipeBlock.prop(Direction.WEST)) == Conn.NONE,
                "the pipe face lets go");
        done(h, player);
    }

    public static void breakDropsEndUpgrades(GameTestHelper h) {
        ServerPlayer player = player(h, 16);
        h.assertTrue(CurveEdits.place(player, chestToPipe(h)).ok(), "placed");
        // The node is read before breaking, because its position is needed after the graph has
        // dropped it.
        CurveNode chestEnd = nodeAt(h, new Vec3(CHEST_FACE_X, 1.5, 4.5));
        CurvedEnd end = CurveData.get(h.getLevel()).end(chestEnd.id()).orElseThrow();
        // The end is set to extract, which is the mode curvedEndAcceptsUpgradesLikeASide shows
        // taking a speed upgrade; the upgrades here go straight into slots 0 and 1.
        end.cfg().mode = SideMode.EXTRACT;
        end.upgrades().setItem(0, new ItemStack(ModItems.SPEED_UPGRADE.get()));
        end.upgrades().setItem(1, new ItemStack(ModItems.STACK_UPGRADE.get()));
        h.assertTrue(CurveEdits.breakEdge(player, onlyEdge(h, new Vec3(CHEST_FACE_X, 1.5, 4.5))).ok(), "broken");
        // the upgrades drop where the end was
        Vec3d p = chestEnd.pos();
        // The search box reaches one block around the removed end in each direction; each upgrade
        // stack is one entity, so two stacks count as 2.
        long upgrades = h.getLevel().getEntitiesOfClass(ItemEntity.class,
                new AABB(p.x() - 1, p.y() - 1, p.z() - 1, p.x() + 1, p.y() + 1, p.z() + 1))
                .stream().filter(e -> UpgradeItem.typeOf(e.getItem()) != null).count();
        h.assertTrue(upgrades == 2, "the end's two upgrades drop where it was, found " + upgrades);
        done(h, player);
    }

    public static void creativeBreakGivesNothing(GameTestHelper h) {
        // Creative with a single pipe proves placement is free: a survival player would be refused
        // as 6 short.
        ServerPlayer player = player(h, 1);
        player.setGameMode(GameType.CREATIVE);
        h.assertTrue(CurveEdits.place(player, chestToPipe(h)).ok(), "creative places for free");
        h.assertTrue(pipesHeld(player) == 1, "nothing taken");
        h.assertTrue(CurveEdits.breakEdge(player, onlyEdge(h, new Vec3(CHEST_FACE_X, 1.5, 4.5))).ok(), "broken");
        // Breaking in creative neither refunds into the inventory nor drops any pipes, so the
        // count stays at the single starting pipe.
        h.assertTrue(pipesHeld(player) == 1 && droppedPipes(h) == 0, "and nothing given back or dropped");
        done(h, player);
    }

    // ---- removing a node ----

    public static void removeMiddleNodeMergesEdges(GameTestHelper h) {
        ServerPlayer player = player(h, 64);
        // The straight request is only used for its two ends; a new request is built with a via
        // point between them.
        PlaceRequest straight = chestToPipe(h);
        // bent through a point in the air, which becomes a middle node
        Vec3 bend = new Vec3(4.0, 2.5, 4.5);
        EditResult placed = CurveEdits.place(player, new PlaceRequest(PipeType.ITEM,
                straight.start(), straight.end(), List.of(h.absoluteVec(bend))));
        h.assertTrue(placed.ok(), "a bent chain through a middle node, got " + placed);
        CurveData data = CurveData.get(h.getLevel());
        CurveNode middle = nodeAt(h, bend);
        // the two edges' cost difference is what this edit settles
        List<CurveEdge> before = data.graph().edgesAt(middle.id());
        // This assumes the middle node has exactly two edges, one on each side of the bend.
        int oldCost = before.get(0).shape().cost() + before.get(1).shape().cost();
        int held = pipesHeld(player);
        // The count is read after placing, so the difference below comes only from the merge.
        EditResult removed = CurveEdits.removeNode(player, middle.id());
        h.assertTrue(removed.ok(), "removing the middle node, got " + removed);
        // one edge left, two ends as before
        CurveNode chestEnd = nodeAt(h, new Vec3(CHEST_FACE_X, 1.5, 4.5));
        List<CurveEdge> after = data.graph().edgesAt(chestEnd.id());
        h.assertTrue(after.size() == 1 && data.graph().node(middle.id()).isEmpty(), "one edge, no middle node");
        CurveNode pipeEnd = nodeAt(h, new Vec3(7.0, 1.5, 4.5));
        CurveEdge merged = after.get(0);
        // The merged edge runs from the chest end to the pipe end, keeping the direction of the
        // original chain.
        h.assertTrue(merged.from() == chestEnd.id() && merged.to() == pipeEnd.id(),
                "it joins the same two ends");
        // The player gets back the old pair's cost minus the merged edge's; for example edges of 4
        // and 5 replaced by one of 7 return 2 pipes.
        h.assertTrue(pipesHeld(player) == held + oldCost - merged.shape().cost(),
                "the cost difference is settled");
        done(h, player);
    }

    public static void removeJointIsRefused(GameTestHelper h) {
        ServerPlayer player = player(h, 16);
        // The joint and its three neighbours are built directly through CurveTestSupport, with no
        // player and no cost, two blocks apart along x and z.
        long joint = CurveTestSupport.node(h, new Vec3(4.5, 2.5, 4.5), Anchor.FREE, PipeType.ITEM);
        for (Vec3 far : List.of(new Vec3(2.5, 2.5, 4.5), new Vec3(6.5, 2.5, 4.5), new Vec3(4.5, 2.5, 6.5))) {
            long other = CurveTestSupport.node(h, far, Anchor.FREE, PipeType.ITEM);
            CurveTestSupport.edge(h, joint, other, PipeType.ITEM, EndCondition.FREE, EndCondition.FREE);
        }
        // A node with three edges has no single pair of edges to merge, and the edit refuses it.
        h.assertTrue(CurveEdits.removeNode(player, joint).error() == PlaceError.INVALID_OBJECT,
                "a joint cannot be removed");
        done(h, player);
    }

    // ---- inserting a node ----

    public static void insertSplitsAnEdge(GameTestHelper h) {
        ServerPlayer player = player(h, 64);
        h.assertTrue(CurveEdits.place(player, chestToPipe(h)).ok(), "placed");
        CurveData data = CurveData.get(h.getLevel());
        long edgeId = onlyEdge(h, new Vec3(CHEST_FACE_X, 1.5, 4.5));
        CurveEdge edge = data.graph().edge(edgeId).orElseThrow();
        // Points 4 and 5 bound segment 4, so the shape must have at least six points; the 6-block
        // line is assumed long enough for that.
        Vec3d a = edge.shape().points().get(4);
        Vec3d b = edge.shape().points().get(5);
        Vec3d middle = a.add(b).scale(0.5);
        int held = pipesHeld(player);
        int oldCost = edge.shape().cost();
        // The arguments are the edge, the segment index 4 and the fraction 0.5 along it, the same
        // point as the middle computed above.
        EditResult result = CurveEdits.insert(player, edgeId, 4, 0.5);
        h.assertTrue(result.ok(), "inserting, got " + result);
        // the old edge is gone, a node of degree two stands on its line,
        // and the player pays the cost difference of the two halves
        h.assertTrue(data.graph().edge(edgeId).isEmpty(), "the old edge is replaced");
        CurveNode added = data.graph().nodes().stream()
                .filter(n -> data.graph().edgesAt(n.id()).size() == 2
                        && n.pos().distanceSq(middle) < 0.04).findFirst().orElse(null);
        h.assertTrue(added != null, "a node with two edges near the middle of segment 4");
        int newCost = data.graph().edgesAt(added.id()).stream().mapToInt(e -> e.shape().cost()).sum();
        // The player pays the two halves' cost minus the old edge's cost; a negative difference
        // would show up as a refund.
        h.assertTrue(pipesHeld(player) == held - (newCost - oldCost), "the cost difference is settled");
        done(h, player);
    }

    public static void insertOutsideTheEdgeIsRefused(GameTestHelper h) {
        ServerPlayer player = player(h, 64);
        h.assertTrue(CurveEdits.place(player, chestToPipe(h)).ok(), "placed");
        long edgeId = onlyEdge(h, new Vec3(CHEST_FACE_X, 1.5, 4.5));
        // a fraction past the segment's end and a missing segment are refused
        h.assertTrue(CurveEdits.insert(player, edgeId, 4, 1.5).error() == PlaceError.INVALID_OBJECT,
                "beyond the segment");
        h.assertTrue(CurveEdits.insert(player, edgeId, 999, 0.5).error() == PlaceError.INVALID_OBJECT,
                "no such segment");
        done(h, player);
    }

    // ---- moving a node ----

    public static void translateReshapesTouchingEdges(GameTestHelper h) {
        ServerPlayer player = player(h, 64);
        // Only the chest is placed; the line's other end stays in the air, so there is no pipe
        // face to let go of.
        h.setBlock(CHEST, Blocks.CHEST);
        // a line from the chest to a loose end in the air: moving the end
        // reshapes the line after it
        Vec3 loose = new Vec3(4.0, 2.0, 4.5);
        // The move lifts the loose end one block straight up.
        Vec3 moved = new Vec3(4.0, 3.0, 4.5);
        h.assertTrue(CurveEdits.place(player, new PlaceRequest(PipeType.ITEM,
                onFace(h, new Vec3(CHEST_FACE_X, 1.5, 4.5), CHEST, Direction.EAST),
                free(h, loose), List.of())).ok(), "placed");
        CurveNode end = nodeAt(h, loose);
        // The target is given in absolute coordinates, like every position sent to CurveEdits.
        EditResult result = CurveEdits.translate(player, end.id(), h.absoluteVec(moved), Optional.empty());
        h.assertTrue(result.ok(), "moving the loose end, got " + result);
        CurveData data = CurveData.get(h.getLevel());
        Vec3 abs = h.absoluteVec(moved);
        Vec3d target = new Vec3d(abs.x, abs.y, abs.z);
        h.assertTrue(data.graph().node(end.id()).orElseThrow().pos().distanceSq(target) < 1.0e-12,
                "the node moved");
        // The loose end was the request's end, so the edge's last shape point is the one that must
        // follow the node.
        var points = data.graph().edgesAt(end.id()).get(0).shape().points();
        h.assertTrue(points.get(points.size() - 1).distanceSq(target) < 1.0e-12,
                "the edge follows it");
        done(h, player);
    }

    public static void translateOffTheFaceDetaches(GameTestHelper h) {
        ServerPlayer player = player(h, 64);
        h.assertTrue(CurveEdits.place(player, chestToPipe(h)).ok(), "placed");
        CurveData data = CurveData.get(h.getLevel());
        CurveNode chestEnd = nodeAt(h, new Vec3(CHEST_FACE_X, 1.5, 4.5));
        CurvedEnd end = data.end(chestEnd.id()).orElseThrow();
        // The end holds a speed upgrade in extract mode, so the test can check its settings and
        // items don't vanish when it leaves the face.
        end.cfg().mode = SideMode.EXTRACT;
        end.upgrades().setItem(0, new ItemStack(ModItems.SPEED_UPGRADE.get()));
        // in the air inside the test area: the move must free it from the chest
        Vec3 air = h.absoluteVec(new Vec3(2.5, 2.5, 4.5));
        EditResult result = CurveEdits.translate(player, chestEnd.id(), air, Optional.empty());
        h.assertTrue(result.ok(), "moving the end into the air, got " + result);
        // Leaving the face makes the node FREE and drops its curved end, settings and all.
        h.assertTrue(data.anchor(chestEnd.id()).equals(Anchor.FREE) && data.end(chestEnd.id()).isEmpty(),
                "the end leaves the chest and its settings go");
        // the upgrade in it does not vanish: it drops where it was
        long upgrades = h.getLevel().getEntitiesOfClass(ItemEntity.class,
                        new AABB(h.absolutePos(new BlockPos(0, 0, 3))).inflate(2))
                .stream().filter(e -> UpgradeItem.typeOf(e.getItem()) != null).count();
        h.assertTrue(upgrades == 1, "its upgrade drops at the chest, found " + upgrades);
        done(h, player);
    }

    public static void forceJointGrowsTheJoint(GameTestHelper h) {
        ServerPlayer player = player(h, 64);
        CurveData data = CurveData.get(h.getLevel());
        // a node with room around it becomes a forced joint
        long m = CurveTestSupport.node(h, new Vec3(4.5, 2.5, 4.5), Anchor.FREE, PipeType.ITEM);
        long far = CurveTestSupport.node(h, new Vec3(1.5, 2.5, 4.5), Anchor.FREE, PipeType.ITEM);
        long other = CurveTestSupport.node(h, new Vec3(4.5, 2.5, 7.5), Anchor.FREE, PipeType.ITEM);
        CurveTestSupport.edge(h, far, m, PipeType.ITEM, EndCondition.FREE, EndCondition.FREE);
        CurveTestSupport.edge(h, m, other, PipeType.ITEM, EndCondition.FREE, EndCondition.FREE);
        h.assertTrue(CurveEdits.forceJoint(player, m, true).ok()
                && data.graph().node(m).orElseThrow().forceJoint(),
                "a node with room around it becomes a forced joint");
        // a node with a very short stub is refused: the stub's far end would be
        // swallowed by the joint
        long close = CurveTestSupport.node(h, new Vec3(2.5, 4.5, 6.5), Anchor.FREE, PipeType.ITEM);
        // The stub's far end is only 0.22 blocks from the node, while the other edge runs 3
        // blocks.
        long stub = CurveTestSupport.node(h, new Vec3(2.72, 4.5, 6.5), Anchor.FREE, PipeType.ITEM);
        long beyond = CurveTestSupport.node(h, new Vec3(2.5, 4.5, 3.5), Anchor.FREE, PipeType.ITEM);
        CurveTestSupport.edge(h, close, stub, PipeType.ITEM, EndCondition.FREE, EndCondition.FREE);
        CurveTestSupport.edge(h, close, beyond, PipeType.ITEM, EndCondition.FREE, EndCondition.FREE);
        EditResult forced = CurveEdits.forceJoint(player, close, true);
        h.assertTrue(forced.error() == PlaceError.NODE_IN_JOINT,
                "forcing would swallow the stub's far end, got " + forced);
        // A refused force leaves the node as it was, with the flag still off.
        h.assertTrue(!data.graph().node(close).orElseThrow().forceJoint(), "and the flag stays off");
        done(h, player);
    }

    // ---- curved ends ----

    /** Places the chest-to-pipe line and returns its node on the chest face. */
    static long placedEnd(GameTestHelper h, ServerPlayer player) {
        // With the line in place, its chest end is a curved end whose settings the tests below
        // read and change.
        h.assertTrue(CurveEdits.place(player, chestToPipe(h)).ok(), "placed");
        return nodeAt(h, new Vec3(CHEST_FACE_X, 1.5, 4.5)).id();
    }

    public static void curvedEndOpensTheSameScreen(GameTestHelper h) {
        ServerPlayer player = player(h, 16);
        long node = placedEnd(h, player);
        // The end object is kept so the test can later see that the screen's buttons change this
        // same object.
        CurvedEnd end = CurveData.get(h.getLevel()).end(node).orElseThrow();
        // opening builds the pipe's own screen, over the curved end
        EditResult opened = CurveEdits.openEnd(player, node);
        h.assertTrue(opened.ok(), "the end's screen opens, got " + opened);
        // The screen opened is the same PipeMenu a pipe side uses, read through MenuPlayer, which
        // really sets containerMenu.
        h.assertTrue(player.containerMenu instanceof PipeMenu, "it is the pipe side screen");
        // and its buttons reach this end's own settings
        Distribution before = end.cfg().distribution;
        // Button 1 is expected to change the end's distribution; the test only checks that the
        // value differs from before.
        player.containerMenu.clickMenuButton(player, 1);
        h.assertTrue(end.cfg().distribution != before, "and its buttons change the end's settings");
        // The screen is closed before the curves are cleared, so it doesn't outlive its end.
        player.closeContainer();
        done(h, player);
    }

    public static void curvedEndAcceptsUpgradesLikeASide(GameTestHelper h) {
        ServerPlayer player = player(h, 16);
        long node = placedEnd(h, player);
        CurvedEnd end = CurveData.get(h.getLevel()).end(node).orElseThrow();
        // Extract is set before opening, since the slot's check is expected to allow a speed
        // upgrade only for an extracting end.
        end.cfg().mode = SideMode.EXTRACT;
        h.assertTrue(CurveEdits.openEnd(player, node).ok(), "opened");
        // the menu's first slot takes upgrades
        Slot slot = player.containerMenu.slots.get(0);
        h.assertTrue(slot.mayPlace(new ItemStack(ModItems.SPEED_UPGRADE.get())),
                "an extracting end takes a speed upgrade");
        // Setting the slot writes into the end's upgrades, and the end's settings count the speed
        // upgrade from there.
        slot.set(new ItemStack(ModItems.SPEED_UPGRADE.get()));
        h.assertTrue(end.cfg().speedCount == 1, "and counts it");
        player.closeContainer();
        done(h, player);
    }

    public static void cycleEndTogglesExtract(GameTestHelper h) {
        ServerPlayer player = player(h, 16);
        long node = placedEnd(h, player);
        CurvedEnd end = CurveData.get(h.getLevel()).end(node).orElseThrow();
        // A new end starts in INSERT, and each cycle flips between insert and extract.
        h.assertTrue(end.cfg().mode == SideMode.INSERT, "a new end inserts");
        h.assertTrue(CurveEdits.cycleEnd(player, node).ok() && end.cfg().mode == SideMode.EXTRACT,
                "the wrench makes it extract");
        h.assertTrue(CurveEdits.cycleEnd(player, node).ok() && end.cfg().mode == SideMode.INSERT,
                "and insert again");
        done(h, player);
    }

    public static void curvedEndMenuClosesWhenEndGoes(GameTestHelper h) {
        ServerPlayer player = player(h, 16);
        long node = placedEnd(h, player);
        h.assertTrue(CurveEdits.openEnd(player, node).ok(), "opened");
        // The menu is kept in a local, so its validity can be asked again after the end is gone.
        var menu = player.containerMenu;
        h.assertTrue(menu.stillValid(player), "valid while the end is there");
        h.assertTrue(CurveEdits.breakEdge(player, onlyEdge(h, new Vec3(CHEST_FACE_X, 1.5, 4.5))).ok(), "broken");
        // stillValid turns false once the edge and its end are removed, which is what makes an
        // open screen close.
        h.assertTrue(!menu.stillValid(player), "the screen of a removed end closes");
        player.closeContainer();
        done(h, player);
    }

    // ---- filter cards on ends ----

    public static void filterCardWorksOnCurvedEnds(GameTestHelper h) {
        ServerPlayer player = player(h, 16);
        long node = placedEnd(h, player);
        // a pipe that has a rule: the card takes it, the end takes the card
        BlockPos source = new BlockPos(7, 1, 3);
        BlockPos chest = new BlockPos(7, 1, 2);
        h.setBlock(source, ModBlocks.ITEM_PIPE.get());
        h.setBlock(chest, Blocks.CHEST);
        // Connections are recomputed so the source pipe's north side connects to the chest before
        // the card reads it.
        PipeBlock.updateConnections(h.getLevel(), h.absolutePos(source));
        PipeBlockEntity pipe = CurveNetworkGameTests.pipe(h, source);
        // The rule for dirt goes into slot 0 of the north side; the card should carry this rule to
        // the curved end.
        pipe.side(Direction.NORTH).setEntry(0, FilterEntry.ofItem("minecraft:dirt"));

        ItemStack card = new ItemStack(ModItems.FILTER_CARD.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, card);
        // Shift is held only while using the card on the pipe, which makes the card take the
        // side's rule; it is released before the paste below.
        player.setShiftKeyDown(true);
        ModItems.FILTER_CARD.get().useOnPipe(pipe, Direction.NORTH,
                h.getBlockState(source).getValue(PipeBlock.prop(Direction.NORTH)),
                player, InteractionHand.MAIN_HAND, card);
        player.setShiftKeyDown(false);

        // The card in the main hand is used on the curved end's node, which copies its rule into
        // the end's settings.
        EditResult pasted = CurveEdits.useCardOnEnd(player, node, InteractionHand.MAIN_HAND);
        h.assertTrue(pasted.ok(), "the card pastes onto the curved end, got " + pasted);
        FilterEntry rule = CurveData.get(h.getLevel()).end(node).orElseThrow().cfg().getEntry(0);
        // sameMatch compares what the two entries match, so the pasted rule must match dirt like
        // the one on the pipe.
        h.assertTrue(rule != null && rule.sameMatch(FilterEntry.ofItem("minecraft:dirt")),
                "with the same rule");
        done(h, player);
    }

    // ---- continuing a line ----
    // Placing from a free end must continue the line with the same tangent
    // direction through that end.

    public static void placeExtendsAnEnd(GameTestHelper h) {
        ServerPlayer player = player(h, 64);
        // The pipe is built by hand here instead of through chestToPipe, because the line reaches
        // it in two pieces.
        h.setBlock(CHEST, Blocks.CHEST);
        h.setBlock(PIPE, ModBlocks.ITEM_PIPE.get());
        PipeBlock.updateConnections(h.getLevel(), h.absolutePos(PIPE));
        // the first line ends in the air, its far vertex a free node
        Vec3 middle = new Vec3(4.0, 2.0, 4.5);
        EditResult first = CurveEdits.place(player, new PlaceRequest(PipeType.ITEM,
                onFace(h, new Vec3(CHEST_FACE_X, 1.5, 4.5), CHEST, Direction.EAST),
                free(h, middle), List.of()));
        h.assertTrue(first.ok(), "the first piece, got " + first);
        CurveData data = CurveData.get(h.getLevel());
        Vec3 abs = h.absoluteVec(middle);
        CurveNode end = data.graph().nodes().stream()
                .filter(n -> n.pos().distanceSq(new Vec3d(abs.x, abs.y, abs.z)) < 1.0e-12).findFirst().orElseThrow();
        // The first piece's edge is kept so the new edge can be told apart from it at the shared
        // node.
        CurveEdge old = data.graph().edgesAt(end.id()).get(0);
        // continue from the free end to the pipe
        EditResult second = CurveEdits.place(player, new PlaceRequest(PipeType.ITEM,
                new PlaceRequest.End(abs, OptionalLong.of(end.id()), Optional.empty()),
                onFace(h, new Vec3(7.0, 1.5, 4.5), PIPE, Direction.WEST), List.of()));
        h.assertTrue(second.ok(), "continuing from the free end, got " + second);
        // the built pieces meet at the node with the same tangent through it
        CurveEdge added = data.graph().edgesAt(end.id()).stream()
                .filter(e -> e.id() != old.id()).findFirst().orElseThrow();
        // exitDirection gives the way an edge leaves the node; flipping the first edge's gives the
        // way the line arrives.
        Vec3d arriving = CurveGraph.exitDirection(old, end.id()).scale(-1.0);
        Vec3d leaving = CurveGraph.exitDirection(added, end.id());
        // A dot product above 0.999999999 means the angle between the two directions is under
        // about 4.5e-5 radians.
        h.assertTrue(arriving.dot(leaving) > 0.999999999, "the new piece carries straight on, dot "
                + arriving.dot(leaving));
        done(h, player);
    }

    // ---- paint on curves ----

    public static void paintingAnEdgeSplitsTheNetwork(GameTestHelper h) {
        ServerPlayer player = player(h, 16);
        h.assertTrue(CurveEdits.place(player, chestToPipe(h)).ok(), "placed");
        h.getBlockEntity(PIPE, PipeBlockEntity.class)
                .setColor(DyeColor.WHITE.getId());
        PipeBlock.updateConnections(h.getLevel(), h.absolutePos(PIPE));
        h.assertTrue(h.getBlockState(PIPE).getValue(PipeBlock.prop(Direction.WEST)) == Conn.PIPE,
                "an undyed edge fits a white pipe");
        long edge = onlyEdge(h, new Vec3(CHEST_FACE_X, 1.5, 4.5));
        // Two red dyes are given so the test can count what the first paint takes and that the
        // wash takes nothing.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.RED_DYE, 2));
        EditResult red = CurveEdits.paint(player, edge, InteractionHand.MAIN_HAND);
        h.assertTrue(red.ok(), "dyed, got " + red);
        h.assertTrue(CurveData.get(h.getLevel()).info(edge).color() == DyeColor.RED.getId(),
                "the edge is red");
        // Once the edge is red and the pipe white, the west face drops from PIPE to NONE.
        h.assertTrue(h.getBlockState(PIPE).getValue(PipeBlock.prop(Direction.WEST)) == Conn.NONE,
                "red and white let go");
        // one dye covers it
        h.assertTrue(player.getMainHandItem().getCount() == 1, "one dye is used");
        // the same dye again takes it off, and washing costs nothing
        h.assertTrue(CurveEdits.paint(player, edge, InteractionHand.MAIN_HAND).ok(), "dyed again");
        // Painting with the edge's own color clears it to -1, which counts as undyed.
        h.assertTrue(CurveData.get(h.getLevel()).info(edge).color() == -1, "the same dye washes it off");
        // With the color gone, the face joins the white pipe again.
        h.assertTrue(h.getBlockState(PIPE).getValue(PipeBlock.prop(Direction.WEST)) == Conn.PIPE,
                "and the face joins again");
        h.assertTrue(player.getMainHandItem().getCount() == 1, "washing costs nothing");
        // not a dye: refused
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        // A stick is not a dye, so the edit refuses it and no color changes.
        h.assertTrue(CurveEdits.paint(player, edge, InteractionHand.MAIN_HAND).error() == PlaceError.INVALID_OBJECT,
                "no dye");
        done(h, player);
    }

    public static void curvePaintPayloadRoundTrips(GameTestHelper h) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        try {
            // An edge id of 1 << 40 is beyond the int range, so the round trip checks that the
            // full long survives encoding.
            CurvePaintPayload payload = new CurvePaintPayload(7, 1L << 40, InteractionHand.OFF_HAND);
            payload.encode(buf);
            h.assertTrue(CurvePaintPayload.decode(buf).equals(payload), "round trip");
        } finally {
            // The buffer is released in finally, so it is freed even when the assertion throws.
            buf.release();
        }
        // This test places no curves and no player, so it succeeds directly instead of going
        // through done().
        h.succeed();
    }
}
