/*
 * Sends each kind of curve edit from the client through CurveRig and checks both the verdict that
 * comes back and the level's CurveData. The edits are place, split, break, remove, insert, move,
 * forced joint, paint, and end actions. Most tests lay a chest-to-pipe curve with line, sometimes
 * through the bend corner. Pipe counts in the player's inventory are compared with the shape costs
 * of the edges before and after, so a test can tell what was taken, refunded or dropped. The tests
 * below the mistakes marker check that reach, missing items, building rights and bad targets stop
 * an edit and leave the graph and the inventory as they were.
 */
package com.fendedor.flowline.curved;

import static com.fendedor.flowline.curved.CurveRig.LEVEL;
import static com.fendedor.flowline.curved.CurveRig.cost;
import static com.fendedor.flowline.curved.CurveRig.data;
import static com.fendedor.flowline.curved.CurveRig.dropped;
import static com.fendedor.flowline.curved.CurveRig.edgesAt;
import static com.fendedor.flowline.curved.CurveRig.error;
import static com.fendedor.flowline.curved.CurveRig.face;
import static com.fendedor.flowline.curved.CurveRig.free;
import static com.fendedor.flowline.curved.CurveRig.held;
import static com.fendedor.flowline.curved.CurveRig.node;
import static com.fendedor.flowline.curved.CurveRig.nodeAt;
import static com.fendedor.flowline.curved.CurveRig.place;
import static com.fendedor.flowline.curved.CurveRig.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendedor.flowline.GameServer;
import com.fendedor.flowline.curve.CurveEdge;
import com.fendedor.flowline.curve.PlaceError;
import com.fendedor.flowline.filter.FilterEntry;
import com.fendedor.flowline.item.UpgradeType;
import com.fendedor.flowline.menu.PipeMenu;
import com.fendedor.flowline.network.curve.CurveBreakPayload;
import com.fendedor.flowline.network.curve.CurveEndPayload;
import com.fendedor.flowline.network.curve.CurveForceJointPayload;
import com.fendedor.flowline.network.curve.CurveInsertPayload;
import com.fendedor.flowline.network.curve.CurvePaintPayload;
import com.fendedor.flowline.network.curve.CurveRemovePayload;
import com.fendedor.flowline.network.curve.CurveResultPayload;
import com.fendedor.flowline.network.curve.CurveTranslatePayload;
import com.fendedor.flowline.pipe.Conn;
import com.fendedor.flowline.pipe.PipeBlock;
import com.fendedor.flowline.pipe.PipeBlockEntity;
import com.fendedor.flowline.pipe.SideConfig;
import com.fendedor.flowline.pipe.SideMode;
import com.fendedor.flowline.registry.ModBlocks;
import com.fendedor.flowline.registry.ModItems;

import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

import org.junit.jupiter.api.Test;

/** Each curve edit a player sends through ModNetwork, and the verdict its client gets back. */
class CurveEditsTest {
    private final BlockPos area = GameServer.area();
    /**
     * The chest is four blocks south of the area origin, and the item pipe is seven blocks east of
     * the chest.
     */
    private final BlockPos chest = area.offset(0, 0, 4);
    private final BlockPos pipe = area.offset(7, 0, 4);
    /** Where the curves start, on the chest's east face, end on the pipe's west face, and bend. */
    private final Vec3 chestFace = at(0.9375, 0.5, 4.5);
    private final Vec3 pipeFace = at(7, 0.5, 4.5);
    /**
     * bend is one block above the straight line between the faces; moved pulls it down half a
     * block and half a block south.
     */
    private final Vec3 bend = at(4, 1.5, 4.5);
    private final Vec3 moved = at(4, 1, 5);
    /**
     * The player stands beside the middle of the curve, three blocks south of it, with 64 item
     * pipes in the off hand.
     */
    private final ServerPlayer player = CurveRig.player(area.offset(4, 0, 7), 64);

    private Vec3 at(double x, double y, double z) {
        return new Vec3(area.getX() + x, area.getY() + y, area.getZ() + z);
    }

    /** A chest and an item pipe; returns the request for the curve between their faces. */
    private CustomPacketPayload chestToPipe(Vec3... corners) {
        LEVEL.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        LEVEL.setBlockAndUpdate(pipe, ModBlocks.ITEM_PIPE.get().defaultBlockState());
        return place(face(chestFace, chest, Direction.EAST), face(pipeFace, pipe, Direction.WEST), corners);
    }

    /** The curve from chest to pipe, laid; returns its edge at the chest. */
    private CurveEdge line(Vec3... corners) {
        assertNull(error(chestToPipe(corners)));
        return edgesAt(chestFace).get(0);
    }

    private void standAt(double x, double z) {
        player.setPos(area.getX() + x, area.getY(), area.getZ() + z);
    }

    /**
     * Each listener cancels only when the event's player is who, so other players can still build.
     */
    private void denyBuildingTo(ServerPlayer who) {
        NeoForge.EVENT_BUS.addListener((BlockEvent.EntityPlaceEvent e) -> e.setCanceled(e.getEntity() == who));
        NeoForge.EVENT_BUS.addListener((BreakBlockEvent e) -> e.setCanceled(e.getPlayer() == who));
    }

    private static SideConfig cfg(long end) {
        return data().end(end).orElseThrow().cfg();
    }

    @Test
    void placeJoinsABlockFaceToAPipeFaceThroughACornerForWhatItCosts() {
        // The whole verdict payload is compared, so a success with nothing missing and no denial
        // is matched exactly.
        assertEquals(new CurveResultPayload(1, 0, false, 0), send(chestToPipe(bend)), "the client hears its request went through");
        List<CurveEdge> edges = edgesAt(bend);
        assertEquals(2, edges.size(), "the corner is a node between two pipes");
        // The pipes taken equal the summed shape costs of the two edges meeting at the corner.
        assertEquals(64 - cost(edges), held(player));
        assertTrue(data().end(nodeAt(chestFace).id()).isPresent(), "the chest face holds a curved end");
        // Joining the curve sets the pipe block's west connection property to PIPE.
        assertEquals(Conn.PIPE, LEVEL.getBlockState(pipe).getValue(PipeBlock.prop(Direction.WEST)), "the pipe face joins it");
    }

    @Test
    void placeFromAFreePointSplitsAnEdgeAndAnotherContinuesFromItsNode() {
        CurveEdge edge = line();
        // Picks the middle segment of the edge's polyline; its two end points give the split
        // position at fraction 0.5, the same fraction sent in the Split.
        int segment = edge.shape().segments() / 2;
        var a = edge.shape().points().get(segment);
        var b = edge.shape().points().get(segment + 1);
        Vec3 middle = new Vec3((a.x() + b.x()) / 2, (a.y() + b.y()) / 2, (a.z() + b.z()) / 2);
        Vec3 above = middle.add(0, 2, 0);
        // An end that names no node and no face but carries a Split attaches to a point inside an
        // existing edge.
        PlaceRequest.End split = new PlaceRequest.End(middle, OptionalLong.empty(), Optional.empty(),
                Optional.of(new PlaceRequest.Split(edge.id(), segment, 0.5)));

        assertNull(error(place(free(above), split)));
        assertTrue(data().graph().edge(edge.id()).isEmpty(), "the edge is split");
        // The split node joins the two halves of the old edge plus the new edge down from above:
        // three.
        assertEquals(3, edgesAt(middle).size(), "into a joint of three");
        // The second placement starts from the node made at above, named by its id, instead of a
        // new free point.
        assertNull(error(place(node(nodeAt(above).id()), free(above.add(2, 0, 0)))));
        // The node above now has the edge down to the split and the new edge running two blocks
        // east.
        assertEquals(2, edgesAt(above).size(), "the free end carries on");
    }

    @Test
    void breakDropsThePipesAsItemsAndTheLonelyEnds() {
        CurveEdge edge = line();
        assertNull(error(new CurveBreakPayload(1, edge.id())));
        // Breaking returns nothing to the inventory; the whole cost is dropped as items near the
        // middle of the line.
        assertEquals(64 - edge.shape().cost(), held(player), "nothing goes back into the inventory");
        // dropped also discards what it counts, so later checks in a test start from zero.
        assertEquals(edge.shape().cost(), dropped(chest.offset(3, 0, 0)));
        // Both end nodes are left with no edges, so both are removed.
        assertTrue(data().graph().node(edge.from()).isEmpty() && data().graph().node(edge.to()).isEmpty(), "both ends are gone");
        assertEquals(Conn.NONE, LEVEL.getBlockState(pipe).getValue(PipeBlock.prop(Direction.WEST)));
    }

    @Test
    void inCreativePlacingTakesNothingAndBreakingDropsNothing() {
        player.setGameMode(GameType.CREATIVE);
        // In creative the off hand holds one pipe, which placing does not use up.
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.ITEM_PIPE.get()));
        CurveEdge edge = line();
        assertNull(error(new CurveBreakPayload(1, edge.id())));
        assertEquals(1, held(player));
        assertEquals(0, dropped(chest.offset(3, 0, 0)));
    }

    @Test
    void removingANodeBetweenTwoPipesMergesThemAndSettlesTheDifference() {
        line(bend);
        long corner = nodeAt(bend).id();
        // Counts are read after laying, so the check below sees only the change made by the
        // removal.
        int before = held(player), oldCost = cost(edgesAt(bend));
        assertNull(error(new CurveRemovePayload(1, corner)));
        assertTrue(data().graph().node(corner).isEmpty());
        List<CurveEdge> merged = edgesAt(chestFace);
        assertEquals(1, merged.size());
        assertEquals(nodeAt(pipeFace).id(), merged.get(0).to());
        // For example, if the two edges cost 9 and the merged edge costs 7, the player gets 2
        // pipes back.
        assertEquals(before + oldCost - cost(merged), held(player));
    }

    @Test
    void aRefundThatOnlyPartlyFitsDropsTheRestAtThePlayer() {
        // A corner three blocks above the line makes the two-edge route much longer than the
        // merged one, so the refund is more than one pipe.
        Vec3 high = at(4, 3.5, 4.5);
        line(high);
        int oldCost = cost(edgesAt(high));
        // All 36 main slots are filled with stone, and the off hand holds 63 of 64, so exactly one
        // refunded pipe fits.
        for (int i = 0; i < 36; i++) player.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.ITEM_PIPE.get(), 63));
        assertNull(error(new CurveRemovePayload(1, nodeAt(high).id())));
        int refund = oldCost - cost(edgesAt(chestFace));
        assertEquals(64, held(player), "one pipe tops up the offhand");
        // With a refund of 5, for example, one goes into the off hand and 4 lie at the player's
        // feet.
        assertEquals(refund - 1, dropped(player.blockPosition()), "the rest lies at the player");
    }

    @Test
    void insertPutsANodeIntoAPipe() {
        CurveEdge edge = line();
        int before = held(player);
        assertNull(error(new CurveInsertPayload(1, edge.id(), edge.shape().segments() / 2, 0.5)));
        // After the insert, the chest's edge ends at the new node, which joins the two halves.
        List<CurveEdge> halves = data().graph().edgesAt(edgesAt(chestFace).get(0).to());
        assertEquals(2, halves.size());
        // Like a removal, an insert settles the cost difference between the old edge and its
        // halves against the inventory.
        assertEquals(before + edge.shape().cost() - cost(halves), held(player));
    }

    @Test
    void movingANodeReshapesItsPipes() {
        line(bend);
        long corner = nodeAt(bend).id();
        int before = held(player), oldCost = cost(edgesAt(bend));
        assertNull(error(new CurveTranslatePayload(1, corner, moved, Optional.empty())));
        // The node keeps its id at the new position.
        assertEquals(corner, nodeAt(moved).id());
        List<CurveEdge> reshaped = edgesAt(moved);
        // Each reshaped edge's polyline must contain the node's new position.
        assertTrue(reshaped.stream().allMatch(e -> e.shape().points().contains(nodeAt(moved).pos())), "its pipes run to where it is");
        assertEquals(before + oldCost - cost(reshaped), held(player));
    }

    @Test
    void aForcedJointIsSetAndCleared() {
        line(bend);
        long corner = nodeAt(bend).id();
        assertNull(error(new CurveForceJointPayload(1, corner, true)));
        assertTrue(nodeAt(bend).forceJoint());
        assertNull(error(new CurveForceJointPayload(1, corner, false)));
        assertFalse(nodeAt(bend).forceJoint());
    }

    @Test
    void aDyePaintsThePipeAndTheSameDyeWashesItForFree() {
        long edge = line().id();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.RED_DYE, 2));
        // The first use with red dye paints the edge red and uses one of the two dyes.
        assertNull(error(new CurvePaintPayload(1, edge, InteractionHand.MAIN_HAND)));
        assertEquals(DyeColor.RED.getId(), data().info(edge).color());
        // Painting again with the same dye clears the colour back to -1 and uses no dye, leaving
        // one in hand.
        assertNull(error(new CurvePaintPayload(1, edge, InteractionHand.MAIN_HAND)));
        assertEquals(-1, data().info(edge).color());
        assertEquals(1, player.getMainHandItem().getCount(), "one dye used");
    }

    @Test
    void aCurvedEndOpensThePipeScreenCyclesReturningExtractOnlyUpgradesAndTakesAFilterCard() {
        line();
        long end = nodeAt(chestFace).id();

        // OPEN shows the pipe screen; it is closed again so the next actions run with no screen
        // open.
        assertNull(error(new CurveEndPayload(1, end, CurveEndPayload.Action.OPEN)));
        assertInstanceOf(PipeMenu.class, player.containerMenu);
        player.closeContainer();
        // A new end inserts, so one cycle makes it extract.
        assertNull(error(new CurveEndPayload(1, end, CurveEndPayload.Action.CYCLE)));
        assertEquals(SideMode.EXTRACT, cfg(end).mode);
        Container upgrades = data().end(end).orElseThrow().upgrades();
        upgrades.setItem(0, new ItemStack(ModItems.SPEED_UPGRADE.get()));
        upgrades.setItem(1, new ItemStack(ModItems.upgrade(UpgradeType.FILTER)));
        // Cycling back to insert hands the extract-only speed upgrade back to the player and keeps
        // the filter upgrade in its slot.
        assertNull(error(new CurveEndPayload(1, end, CurveEndPayload.Action.CYCLE)));
        assertEquals(SideMode.INSERT, cfg(end).mode);
        assertEquals(1, player.getInventory().countItem(ModItems.SPEED_UPGRADE.get()), "the extract-only upgrade comes back");
        assertTrue(upgrades.getItem(0).isEmpty() && !upgrades.getItem(1).isEmpty(), "the filter upgrade stays");

        // the card copies a rule off the pipe's side (sneaking) and pastes it on the end
        LEVEL.setBlockAndUpdate(pipe.relative(Direction.NORTH), Blocks.CHEST.defaultBlockState());
        PipeBlock.updateConnections(LEVEL, pipe);
        ((PipeBlockEntity) LEVEL.getBlockEntity(pipe)).side(Direction.NORTH).setEntry(0, FilterEntry.ofItem("minecraft:dirt"));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FILTER_CARD.get()));
        player.setShiftKeyDown(true);
        // Using the card while sneaking on the pipe's north side copies its rule; the CARD action
        // then pastes that rule onto the curved end.
        GameServer.use(player, pipe, Direction.NORTH);
        player.setShiftKeyDown(false);
        assertNull(error(new CurveEndPayload(1, end, CurveEndPayload.Action.CARD)));
        assertTrue(FilterEntry.ofItem("minecraft:dirt").sameMatch(cfg(end).getEntry(0)));
    }

    // ---- mistakes ----

    @Test
    void placingOutOfReachOrWithoutEnoughPipesTakesNothing() {
        // One request is sent three times, under a different failing condition each time.
        CustomPacketPayload request = chestToPipe();
        // Twenty blocks east of the area origin is out of reach, and nothing is taken.
        standAt(20, 0);
        assertEquals(PlaceError.TOO_FAR, error(request));
        assertEquals(64, held(player));
        standAt(4.5, 7.5);
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.ITEM_PIPE.get(), 2));
        CurveResultPayload result = send(request);
        assertEquals(PlaceError.TOO_COSTLY.code(), result.code());
        // The player holds 2 and lacks 5, so this straight curve costs 7 pipes.
        assertEquals(5, result.missing(), "the client is told how many pipes it lacks");
        assertEquals(2, held(player), "and none are taken");
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.FLUID_PIPE.get(), 64));
        // The request is for an item curve, so fluid pipes in the off hand do not count.
        assertEquals(PlaceError.INVALID_OBJECT, error(request), "the off hand holds another kind of pipe");
        // None of the three failed attempts left a node at the chest face.
        assertTrue(CurveRig.nodeNear(chestFace).isEmpty(), "nothing is built");
    }

    @Test
    void whereThePlayerMayNotBuildEveryEditIsDeniedAndChangesNothing() {
        CurveEdge edge = line(bend);
        long corner = nodeAt(bend).id();
        int before = held(player);
        denyBuildingTo(player);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.RED_DYE));
        // Every kind of edit is tried while building is denied; send is used directly because
        // error fails the test on a denied verdict.
        for (CustomPacketPayload edit : List.of(
                place(free(bend.add(0, 2, 0)), free(bend.add(2, 2, 0))),
                new CurveBreakPayload(1, edge.id()),
                new CurveRemovePayload(1, corner),
                new CurveInsertPayload(1, edge.id(), edge.shape().segments() / 2, 0.5),
                new CurveTranslatePayload(1, corner, moved, Optional.empty()),
                new CurveForceJointPayload(1, corner, true),
                new CurvePaintPayload(1, edge.id(), InteractionHand.MAIN_HAND),
                new CurveEndPayload(1, nodeAt(chestFace).id(), CurveEndPayload.Action.CYCLE))) {
            assertTrue(send(edit).denied(), edit + " is denied");
        }
        // No pipes were taken or refunded, the edge, corner height and colour are unchanged, and
        // no items were dropped.
        assertEquals(before, held(player));
        assertEquals(edge, data().graph().edge(edge.id()).orElseThrow(), "the pipe is as it was");
        assertEquals(bend.y, nodeAt(bend).pos().y());
        assertEquals(-1, data().info(edge.id()).color());
        assertEquals(0, dropped(chest.offset(3, 0, 0)));
    }

    @Test
    void aPlayerOutOfReachCanEditNothing() {
        CurveEdge edge = line(bend);
        long corner = nodeAt(bend).id();
        // (20, 20) is out of reach of the whole curve.
        standAt(20, 20);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.RED_DYE));
        for (CustomPacketPayload edit : List.of(
                new CurveBreakPayload(1, edge.id()),
                new CurveRemovePayload(1, corner),
                new CurveInsertPayload(1, edge.id(), 0, 0.5),
                new CurveForceJointPayload(1, corner, true),
                new CurvePaintPayload(1, edge.id(), InteractionHand.MAIN_HAND))) {
            assertEquals(PlaceError.TOO_FAR, error(edit), edit.toString());
        }
        // An end out of reach is reported as not a usable end (INVALID_OBJECT), not as TOO_FAR.
        assertEquals(PlaceError.INVALID_OBJECT, error(new CurveEndPayload(1, nodeAt(chestFace).id(), CurveEndPayload.Action.CYCLE)),
                "an end out of reach is no end to use");
        // Back beside the curve, the node itself is in reach, but its target 20 blocks east is
        // not, so the move is refused.
        standAt(4.5, 7.5);
        assertEquals(PlaceError.TOO_FAR, error(new CurveTranslatePayload(1, corner, bend.add(20, 0, 0), Optional.empty())),
                "a node is not moved out of reach");
        assertEquals(edge, data().graph().edge(edge.id()).orElseThrow());
    }

    @Test
    void aJointOfThreeIsNotRemovedAndPaintOrEndActionsNeedTheirItemAndBlock() {
        line(bend);
        long corner = nodeAt(bend).id();
        // A third edge up from the corner makes it a joint of three.
        assertNull(error(place(node(corner), free(bend.add(0, 2, 0)))));
        assertEquals(PlaceError.INVALID_OBJECT, error(new CurveRemovePayload(1, corner)), "three pipes do not merge");
        assertEquals(3, edgesAt(bend).size());

        // A stick is not a dye, so painting is refused.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        assertEquals(PlaceError.INVALID_OBJECT, error(new CurvePaintPayload(1, edgesAt(bend).get(0).id(), InteractionHand.MAIN_HAND)));
        assertEquals(PlaceError.INVALID_OBJECT, error(new CurveEndPayload(1, corner, CurveEndPayload.Action.CYCLE)), "a free node has no end");
        long end = nodeAt(chestFace).id();
        assertEquals(PlaceError.INVALID_OBJECT, error(new CurveEndPayload(1, end, CurveEndPayload.Action.CARD)), "no card in hand");
        // With the chest gone, the end has nothing to open, and the player's own inventory menu
        // stays the open menu.
        LEVEL.setBlockAndUpdate(chest, Blocks.AIR.defaultBlockState());
        assertEquals(PlaceError.INVALID_OBJECT, error(new CurveEndPayload(1, end, CurveEndPayload.Action.OPEN)), "nothing to open without the chest");
        assertSame(player.inventoryMenu, player.containerMenu, "no screen opens");
    }
}
