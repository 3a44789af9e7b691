/*
 * Drives the curve tool through the client as a player would, using Play's chest at (0,0,4), item
 * pipe at (7,0,4) and 64 item pipes in the offhand. Each test opens its own Play and presses keys
 * or aims through ClientHost. It then compares the server's graph from CurveData with the client's
 * copy in ClientCurves, both cut to the test's area. The tests cover placing a three-point curve
 * and its cost, refusal once the start is out of reach, and the option wheel's branch,
 * force-joint, move and remove. They also cover mining a curve by holding attack, and pick block
 * cycling the grid.
 */
package com.fendedor.flowline.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendedor.flowline.GameServer;
import com.fendedor.flowline.client.curve.CurveBreaking;
import com.fendedor.flowline.client.curve.CurvePlacer;
import com.fendedor.flowline.client.curve.CurvePreview;
import com.fendedor.flowline.client.curve.CurveRenderer;
import com.fendedor.flowline.client.curve.OptionWheel;
import com.fendedor.flowline.curve.CurveEdge;
import com.fendedor.flowline.curve.CurveNode;
import com.fendedor.flowline.curve.GridMode;
import com.fendedor.flowline.curve.PlaceError;
import com.fendedor.flowline.curved.CurveData;
import com.fendedor.flowline.registry.ModItems;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.ClientHost;

import org.junit.jupiter.api.Test;

/** The curve tool as the player works it: a pipe in the offhand in curved mode, the aim and the keys. */
class CurveToolTest {
    @Test
    void threeClicksDrawACurveThatTheServerPlacesAndTheClientShows() {
        try (Play play = new Play()) {
            // BUILD switches to curved mode. The points are the chest's east face, a free corner
            // above, and the pipe's west face, as in Play.curve.
            ClientHost.click(Keys.BUILD.getKey());
            play.use(play.at(0.9375, 0.5, 4.5));
            play.use(play.at(3.5, 1.5, 2.5));
            // The last point is only aimed at, not used, so the preview stays open and its cost
            // can be read before the finishing click.
            play.aim(play.at(7.3125, 0.5, 4.5));
            int cost = CurvePreview.current().cost();
            List<String> hud = ClientHost.frame().texts();
            // The full text list is the failure message, so a wrong HUD shows what was drawn
            // instead.
            assertTrue(hud.contains("Click to finish the curve here (R: options)") && hud.contains(cost + " pipes"), hud.toString());

            // The use key is clicked at the current aim, and the tick after lets the server's
            // placement reach the client.
            ClientHost.click(play.mc.options.keyUse.getKey());
            ClientHost.tick(1);
            // Three points through a corner give two edges.
            assertEquals(2, play.serverEdges().size());
            // Ids are sorted on both sides, so only which edges exist matters, not the order each
            // graph lists them in.
            assertEquals(play.serverEdges().stream().map(CurveEdge::id).sorted().toList(), play.clientEdges().stream().map(CurveEdge::id).sorted().toList());
            // There were 64 pipes, so what is left proves the payment equals the preview's cost.
            // For example, a cost of 9 leaves 55.
            assertEquals(64 - cost, play.server.getInventory().countItem(ModItems.ITEM_PIPE.get()), "the preview's cost is what was paid");
            assertNull(CurvePreview.current());
            assertTrue(ClientHost.frame().texts().contains("Click to start a curve (R: options)"));
            // Each synced edge needs bounds in the renderer's cache, and the solid block-atlas
            // buffer must have drawn something.
            for (CurveEdge edge : play.clientEdges()) assertNotNull(CurveRenderer.CACHE.bounds(edge.id()));
            assertFalse(play.mc.renderBuffers().bufferSource().drawn(RenderTypes.entitySolid(TextureAtlas.LOCATION_BLOCKS)).isEmpty());
        }
    }

    @Test
    void aFinishOnceTheStartIsOutOfReachIsRefusedWithTheTooFarText() {
        try (Play play = new Play()) {
            ClientHost.click(Keys.BUILD.getKey());
            // Only the start is set. From the spawn point the aimed finish shows no local error.
            play.use(play.at(0.9375, 0.5, 4.5));
            play.aim(play.at(7.3125, 0.5, 4.5));
            assertTrue(CurvePreview.localError().isEmpty());
            // The player moves to (6.5, 6.5) in the area, far from the start at the chest. Aiming
            // again makes the preview check reach once more.
            play.player.setPos(play.origin.getX() + 6.5, play.origin.getY(), play.origin.getZ() + 6.5);
            play.aim(play.at(7.3125, 0.5, 4.5));
            assertEquals(Optional.of(PlaceError.TOO_FAR), CurvePreview.localError(), "marked once the player walks off");
            // The finish click is still sent, but nothing is placed and the refusal text appears
            // on the HUD.
            play.use(play.at(7.3125, 0.5, 4.5));
            assertTrue(play.serverEdges().isEmpty());
            assertTrue(ClientHost.frame().texts().contains("That is too far away"));
        }
    }

    @Test
    void theOptionWheelInsertsForcesMovesAndRemoves() {
        try (Play play = new Play()) {
            play.curve();
            // Branch at the middle of the first edge inserts a node there, so the edge count goes
            // from 2 to 3.
            Vec3 middle = Play.middle(play.serverEdges().getFirst());
            wheel(play, OptionWheel.Option.BRANCH, middle);
            assertEquals(3, play.serverEdges().size());
            // The inserted node is the one closest to that middle point. nearest searches the
            // whole level's graph, not just this area.
            CurveNode inserted = nearest(middle);

            Vec3 at = new Vec3(inserted.pos().x(), inserted.pos().y(), inserted.pos().z());
            wheel(play, OptionWheel.Option.FORCE_JOINT, at);
            // nearest reads the graph again, so the flag is checked on the node as it stands now,
            // not on the one held from before.
            assertTrue(nearest(middle).forceJoint());

            wheel(play, OptionWheel.Option.MOVE, at);
            // Move leaves the placer holding the node's id. The next use, half a block higher,
            // drops the node there, and moving returns to -1.
            assertEquals(inserted.id(), CurvePlacer.moving());
            play.use(at.add(0, 0.5, 0));
            assertEquals(-1, CurvePlacer.moving());
            // The node keeps its id, but its server position no longer equals the one held from
            // before the move.
            assertFalse(CurveData.get(GameServer.level()).graph().node(inserted.id()).orElseThrow().pos().equals(inserted.pos()), "moved");

            // Remove aims at the middle of whichever edge is now first, and the count drops back
            // from 3 to 2.
            wheel(play, OptionWheel.Option.REMOVE, Play.middle(play.serverEdges().getFirst()));
            assertEquals(2, play.serverEdges().size());
        }
    }

    /** Holds the options key over the point, scrolls to the option and lets go. */
    private static void wheel(Play play, OptionWheel.Option option, Vec3 at) {
        play.aim(at);
        // The options key is held, not clicked, so the wheel stays open while it scrolls. The tick
        // lets it draw.
        ClientHost.press(Keys.OPTIONS.getKey());
        ClientHost.tick(1);
        String label = Component.translatable(option.key()).getString();
        // Each scroll moves the selection one step. The loop stops once the option's translated
        // label is drawn in 0xFF111114, the colour taken here as selected. It also stops after as
        // many steps as there are options, so an option that never shows cannot loop forever.
        for (int i = 0; i < OptionWheel.Option.values().length && ClientHost.frame().drawn.stream()
                .noneMatch(d -> d.what().equals(label) && d.color() == 0xFF111114); i++) ClientHost.scroll(-1);
        // Letting go applies the selected option, and the tick carries it to the server.
        ClientHost.release(Keys.OPTIONS.getKey());
        ClientHost.tick(1);
    }

    /**
     * Finds the node in the whole graph with the least straight-line distance to the point.
     * orElseThrow fails the test if the graph has no nodes.
     */
    private static CurveNode nearest(Vec3 to) {
        return CurveData.get(GameServer.level()).graph().nodes().stream()
                .min(Comparator.comparingDouble(n -> to.distanceTo(new Vec3(n.pos().x(), n.pos().y(), n.pos().z())))).orElseThrow();
    }

    @Test
    void holdingAttackMinesACurveAtThePipesPace() {
        try (Play play = new Play()) {
            play.curve();
            CurveEdge edge = play.serverEdges().getFirst();
            play.aim(Play.middle(edge));
            // Attack is held, not clicked, so mining goes on across the ticks.
            ClientHost.press(play.mc.options.keyAttack.getKey());
            ClientHost.tick(5);
            // After 5 ticks mining has progress, but the edge is still in both the server and the
            // client graph.
            assertTrue(CurveBreaking.progress() > 0 && play.serverEdges().contains(edge)
                    && play.clientEdges().stream().anyMatch(e -> e.id() == edge.id()), "mining");
            // 12 more ticks, 17 in all, break the edge at the pipes' pace. The edge then leaves
            // both graphs.
            ClientHost.tick(12);
            ClientHost.release(play.mc.options.keyAttack.getKey());
            assertFalse(play.serverEdges().contains(edge));
            assertTrue(play.clientEdges().stream().noneMatch(e -> e.id() == edge.id()));
        }
    }

    @Test
    void pickBlockCyclesTheGridInCurvedModeInsteadOfPickingTheBlock() {
        try (Play play = new Play()) {
            // In creative mode pick block would normally put the chest in hand, as the last step
            // shows.
            play.server.setGameMode(GameType.CREATIVE);
            ClientHost.click(Keys.BUILD.getKey());
            // In curved mode, pick block on the chest steps the grid to FACE_P, reports it in a
            // message and leaves the main hand empty.
            play.click(play.mc.options.keyPickItem.getKey(), play.at(0.5, 0.5, 4.5));
            assertEquals(GridMode.FACE_P, CurvePlacer.grid());
            assertEquals("Grid: faces", play.player.messages.getLast().getString());
            assertTrue(play.player.getMainHandItem().isEmpty());

            // With shift held, the next pick block moves the grid from FACE_P to AXIAL.
            ClientHost.press(play.mc.options.keyShift.getKey());
            play.click(play.mc.options.keyPickItem.getKey(), play.at(0.5, 0.5, 4.5));
            ClientHost.release(play.mc.options.keyShift.getKey());
            assertEquals(GridMode.AXIAL, CurvePlacer.grid());

            // A second BUILD click leaves curved mode, and pick block then picks the chest as
            // usual.
            ClientHost.click(Keys.BUILD.getKey());
            play.click(play.mc.options.keyPickItem.getKey(), play.at(0.5, 0.5, 4.5));
            assertTrue(play.player.getMainHandItem().is(Items.CHEST), "in build mode the block is picked");
        }
    }
}
