/*
 * Game tests that call the curve tool's decision helpers directly, with no level set up: grid
 * candidates and their filtering and picking, target choice, the placer's click-to-action table,
 * the HUD's result text, the chain preview and the break wait. Each test asserts through the
 * helper with a message naming the case, then calls succeed. No test shares state with another, so
 * they can run in any order. The private helpers v and use only shorten building points and
 * Use-click decisions.
 */
package com.fendedor.flowline.test;

import com.fendedor.flowline.client.curve.CurveHud;
import com.fendedor.flowline.client.curve.CurvePlacer;
import com.fendedor.flowline.client.curve.CurveTarget;
import com.fendedor.flowline.curve.Aabb;
import com.fendedor.flowline.curve.BlockShapes;
import com.fendedor.flowline.curve.ChainPreview;
import com.fendedor.flowline.curve.CurveGraph;
import com.fendedor.flowline.curve.EndCondition;
import com.fendedor.flowline.curve.GridCandidates;
import com.fendedor.flowline.curve.GridMode;
import com.fendedor.flowline.curve.PlaceError;
import com.fendedor.flowline.curve.Vec3d;
import com.fendedor.flowline.network.curve.CurveResultPayload;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.gametest.framework.GameTestHelper;

/**
 * Tests for the parts the curve tool leans on: the shared grid, the placer's
 * decisions and the HUD's reading of the server.
 */
public class CurveGridGameTests {

    /**
     * Shorthand for every point below. The tests compare points with equals and contains, so
     * expected values are written as exact decimals.
     */
    private static Vec3d v(double x, double y, double z) {
        return new Vec3d(x, y, z);
    }

    /**
     * Each grid mode yields its expected number of candidates, none of them
     * repeated.
     */
    public static void gridCountsMatchTheTables(GameTestHelper h) {
        // Indexed by GridMode ordinal, so the array must keep the enum's declaration order and
        // length. OFF at ordinal 0 expects an empty list. Adding a mode without extending the
        // array throws ArrayIndexOutOfBoundsException here.
        int[] expected = {0, 13, 24, 8, 24, 12};
        for (GridMode mode : GridMode.values()) {
            // The block coordinates 3, 4, 5 differ on each axis, so an offset applied to the wrong
            // axis shows up in the contains checks below.
            List<Vec3d> candidates = GridCandidates.of(mode, 3, 4, 5);
            h.assertTrue(candidates.size() == expected[mode.ordinal()],
                    mode + " has " + candidates.size());
            // The set collapses equal points, so a smaller set means a repeat. The check is only
            // meaningful if Vec3d hashes equal coordinates alike.
            h.assertTrue(new HashSet<>(candidates).size() == candidates.size(),
                    mode + " repeats a candidate");
        }

        // the centre and a corner, by their own numbers
        h.assertTrue(GridCandidates.of(GridMode.AXIAL, 3, 4, 5).contains(v(3.5, 4.5, 5.5)),
                "axial holds the centre");
        // The expected corner is the block origin plus 0.75, 0.25, 0.75: 3 + 0.75 = 3.75, 4 + 0.25
        // = 4.25, 5 + 0.75 = 5.75.
        h.assertTrue(GridCandidates.of(GridMode.CORNER_N, 3, 4, 5).contains(v(3.75, 4.25, 5.75)),
                "inner corner");
        h.succeed();
    }

    /**
     * Middle-click steps one way, shift-middle the other, and six steps bring
     * you back whichever way round you go. Off is first and last, so the grid
     * can always be turned away.
     */
    public static void gridModesCycleInOrder(GameTestHelper h) {
        // Starting from OFF, six next calls must visit ordinals 1 to 5 and wrap back to 0. The
        // assignment inside append records each mode after its step.
        GridMode mode = GridMode.OFF;
        StringBuilder forward = new StringBuilder();
        for (int i = 0; i < 6; i++) forward.append((mode = mode.next()).ordinal());
        h.assertTrue(forward.toString().equals("123450"), "forward " + forward);

        // The mode is not reset, so this starts from where forward ended. previous from OFF must
        // wrap to ordinal 5 and then descend to 0.
        StringBuilder back = new StringBuilder();
        for (int i = 0; i < 6; i++) back.append((mode = mode.previous()).ordinal());
        h.assertTrue(back.toString().equals("543210"), "back " + back);

        // Compared as an exact string, so renaming the constant or changing its key format fails
        // this test.
        h.assertTrue(GridMode.EDGE_P.key().equals("hud.flowline.grid.edge_p"), "lang key");
        h.succeed();
    }

    /**
     * Candidates that would put the pipe inside a block are dropped; a
     * candidate sitting clear of the block stays.
     */
    public static void gridDropsCandidatesInsideBlocks(GameTestHelper h) {
        // Candidates sit around block (0, 1, 0), directly above the unit box at the origin used as
        // the obstacle.
        List<Vec3d> axial = GridCandidates.of(GridMode.AXIAL, 0, 1, 0);
        // the block 1x1x1; the axial candidate (0.5, 1.0, 0.5) sits exactly on
        // the block's top, well within 0.126 of it
        List<Vec3d> free = GridCandidates.free(axial, List.of(new Aabb(0, 0, 0, 1, 1, 1)));

        h.assertTrue(!free.contains(v(0.5, 1.0, 0.5)),
                "the candidate on the block's top, within 0.126, is dropped");
        // These two survive because (0.5, 1.5, 0.5) is 0.5 above the box top and (0.5, 2.0, 0.5)
        // is 1.0 above it, both beyond the clearance that drops the top candidate.
        h.assertTrue(free.contains(v(0.5, 2.0, 0.5))
                        && free.contains(v(0.5, 1.5, 0.5)),
                "the others stay");
        h.succeed();
    }

    /**
     * The far end follows the crosshair, so it is picked by where it falls on
     * the screen; candidates behind the camera never count.
     */
    public static void gridPicksNearestToTheCrosshair(GameTestHelper h) {
        // The camera sits at the origin looking along +z, so a candidate's depth is its z and its
        // sideways offset is its x.
        Vec3d eye = v(0, 0, 0);
        Vec3d look = v(0, 0, 1);

        // two candidates ahead: the one close to the look line (0.1 off to the
        // side) must beat the one out wide. The one behind does not count at all.
        Optional<Vec3d> pick = GridCandidates.pick(
                List.of(v(1, 0, 3), v(0.1, 0, 2), v(0, 0, -2)), eye, look);
        // Sideways offset over depth is 1/3 for (1, 0, 3) and 0.1/2 = 0.05 for (0.1, 0, 2), so a
        // screen-space measure favours the second. The point (0, 0, -2) lies exactly on the look
        // line, offset 0. It would win if depth sign were ignored, so this line also checks that
        // it is excluded.
        h.assertTrue(pick.equals(Optional.of(v(0.1, 0, 2))),
                "the candidate closest to the crosshair on screen, got " + pick);

        // none ahead of the camera: nothing to show
        h.assertTrue(GridCandidates.pick(List.of(v(0, 0, -2)), eye, look).isEmpty(),
                "nothing behind the camera");
        h.succeed();
    }

    /**
     * A node wins over an edge hit just in front of it; otherwise the nearest
     * of node, edge and block wins, and without snapping only the air is
     * targeted.
     */
    public static void targetPrefersNodesThenEdges(GameTestHelper h) {
        // Infinity stands for "nothing hit" in a slot, so any finite distance beats it. From the
        // cases below, choose takes node, edge and block distances, then whether snapping is on.
        double none = Double.POSITIVE_INFINITY;

        // a node just behind an edge's hit still wins
        h.assertTrue(CurveTarget.choose(2.0, 2.1, 5.0, true) == CurveTarget.Kind.NODE,
                "a node before its edge");
        // A node 0.1 behind an edge still wins. The next case shows that a node 2.0 behind does
        // not. The node's allowance therefore lies between those gaps.
        h.assertTrue(CurveTarget.choose(2.1, 2.0, 5.0, true) == CurveTarget.Kind.NODE,
                "the node an edge ends at, just behind its hit");
        h.assertTrue(CurveTarget.choose(4.0, 2.0, 5.0, true) == CurveTarget.Kind.EDGE,
                "an edge well in front of a node");

        // a block in front hides whatever lies behind it
        h.assertTrue(CurveTarget.choose(none, 2.0, 5.0, true) == CurveTarget.Kind.EDGE,
                "an edge before a block");
        // The block at 1.0 is nearer than both the node and the edge, so neither the node's
        // allowance nor the edge applies.
        h.assertTrue(CurveTarget.choose(4.0, 3.0, 1.0, true) == CurveTarget.Kind.BLOCK_FACE,
                "a block in front of both");
        // With no edge, a node 1.0 behind a block loses. The node's lead does not reach through a
        // block that much nearer.
        h.assertTrue(CurveTarget.choose(3.0, none, 2.0, true) == CurveTarget.Kind.BLOCK_FACE,
                "no node through a wall");

        // All three slots infinite means nothing was hit, so the result falls to the air.
        h.assertTrue(CurveTarget.choose(none, none, none, true) == CurveTarget.Kind.AIR,
                "nothing: the air");
        // without snapping, nothing but the air is targeted
        h.assertTrue(CurveTarget.choose(1.0, 1.0, 1.0, false) == CurveTarget.Kind.AIR,
                "without snapping only the air");
        h.succeed();
    }

    // decides a click of the use key
    private static CurvePlacer.Action use(boolean curved, boolean drawing,
                                           CurveTarget.Kind target, boolean shift,
                                           CurvePlacer.HeldKind held) {
        // Fixes Click.USE so the tables below vary only mode, drawing, target, shift and held
        // item. The click argument sits between shift and held in decide's order.
        return CurvePlacer.decide(curved, drawing, target, shift,
                CurvePlacer.Click.USE, held);
    }

    /**
     * In curved mode the Use key starts a chain on a block, in the air or on
     * an edge, unless a block is held; outside curved mode the click passes.
     */
    public static void curvedModeClaimsTheUseKey(GameTestHelper h) {
        // Not yet drawing and empty-handed, so any of block, air or edge starts a chain.
        h.assertTrue(use(true, false, CurveTarget.Kind.BLOCK_FACE, false, CurvePlacer.HeldKind.EMPTY)
                        == CurvePlacer.Action.START,
                "curved mode starts a chain on the block instead of using it");
        h.assertTrue(use(true, false, CurveTarget.Kind.AIR, false, CurvePlacer.HeldKind.EMPTY)
                        == CurvePlacer.Action.START,
                "or in the air");
        h.assertTrue(use(true, false, CurveTarget.Kind.EDGE, false, CurvePlacer.HeldKind.EMPTY)
                        == CurvePlacer.Action.START,
                "or on a curved edge, branching off it");
        h.assertTrue(use(false, false, CurveTarget.Kind.BLOCK_FACE, false, CurvePlacer.HeldKind.EMPTY)
                        == CurvePlacer.Action.PASS,
                "Build for me leaves the click alone");
        // OTHER is the held-block case here. It overrides curved mode's claim on the key, so the
        // vanilla use goes through.
        h.assertTrue(use(true, false, CurveTarget.Kind.BLOCK_FACE, false, CurvePlacer.HeldKind.OTHER)
                        == CurvePlacer.Action.PASS,
                "a block in the main hand still places");
        h.succeed();
    }

    /**
     * While drawing, the Use key adds a point in the air and finishes on a
     * block, a pipe, a node or a curved edge; a shift-click in the air
     * finishes too.
     */
    public static void drawingAddsThenFinishes(GameTestHelper h) {
        // With drawing true, only air without shift adds a point. Every targeted surface below
        // ends the chain instead.
        h.assertTrue(use(true, true, CurveTarget.Kind.AIR, false, CurvePlacer.HeldKind.EMPTY)
                        == CurvePlacer.Action.ADD,
                "air adds a point");
        h.assertTrue(use(true, true, CurveTarget.Kind.BLOCK_FACE, false, CurvePlacer.HeldKind.EMPTY)
                        == CurvePlacer.Action.FINISH,
                "a block face finishes");
        h.assertTrue(use(true, true, CurveTarget.Kind.PIPE_FACE, false, CurvePlacer.HeldKind.EMPTY)
                        == CurvePlacer.Action.FINISH,
                "so does a pipe face");
        h.assertTrue(use(true, true, CurveTarget.Kind.NODE, false, CurvePlacer.HeldKind.EMPTY)
                        == CurvePlacer.Action.FINISH,
                "and a node");
        // Shift changes air's outcome from ADD to FINISH, so shift is read before the air case
        // falls to adding.
        h.assertTrue(use(true, true, CurveTarget.Kind.AIR, true, CurvePlacer.HeldKind.EMPTY)
                        == CurvePlacer.Action.FINISH,
                "shift finishes in the air");
        h.assertTrue(use(true, true, CurveTarget.Kind.EDGE, false, CurvePlacer.HeldKind.EMPTY)
                        == CurvePlacer.Action.FINISH,
                "a curved edge finishes too: the server splits it there");
        h.succeed();
    }

    /**
     * Attacking an edge breaks it in either mode while blocks are mined as
     * usual; the pick key turns the grid in curved mode.
     */
    public static void leftClickBreaksPointedEdges(GameTestHelper h) {
        // Runs both mode values because breaking edges and mining blocks must not depend on curved
        // mode. The held kinds differ, OTHER against EMPTY, so a held item does not stop BREAK.
        for (boolean curved : new boolean[] { true, false }) {
            h.assertTrue(CurvePlacer.decide(curved, false, CurveTarget.Kind.EDGE, false,
                            CurvePlacer.Click.ATTACK, CurvePlacer.HeldKind.OTHER)
                            == CurvePlacer.Action.BREAK,
                    "an edge breaks in every mode");
            h.assertTrue(CurvePlacer.decide(curved, false, CurveTarget.Kind.BLOCK_FACE, false,
                            CurvePlacer.Click.ATTACK, CurvePlacer.HeldKind.EMPTY)
                            == CurvePlacer.Action.PASS,
                    "a block is mined as usual");
        }
        // middle turns the grid, shift the other way; outside curved mode it
        // picks whatever block is there
        h.assertTrue(CurvePlacer.decide(true, false, CurveTarget.Kind.AIR, false,
                        CurvePlacer.Click.PICK, CurvePlacer.HeldKind.EMPTY)
                        == CurvePlacer.Action.GRID_NEXT,
                "middle click turns the grid");
        // Same inputs as the line above except shift, which flips the step direction.
        h.assertTrue(CurvePlacer.decide(true, false, CurveTarget.Kind.AIR, true,
                        CurvePlacer.Click.PICK, CurvePlacer.HeldKind.EMPTY)
                        == CurvePlacer.Action.GRID_PREVIOUS,
                "shift turns it back");
        // With curved mode off, the pick key is handed back to the game.
        h.assertTrue(CurvePlacer.decide(false, false, CurveTarget.Kind.BLOCK_FACE, false,
                        CurvePlacer.Click.PICK, CurvePlacer.HeldKind.EMPTY)
                        == CurvePlacer.Action.PASS,
                "outside curved mode it picks the block");
        h.succeed();
    }

    /**
     * Empty-handed opens the end's screen; shift and the wrench cycle an end
     * or take an edge apart, a Filter Card applies to an end and a dye paints
     * an edge.
     */
    public static void endsOpenLikeSides(GameTestHelper h) {
        // Curved mode off, not drawing, empty hand on a node: this is the end-screen case.
        h.assertTrue(use(false, false, CurveTarget.Kind.NODE, false, CurvePlacer.HeldKind.EMPTY)
                        == CurvePlacer.Action.OPEN_END,
                "an empty hand opens the end's screen");
        // Shift and the wrench together are needed; the PASS case below shows the wrench alone is
        // not enough on an edge.
        h.assertTrue(use(false, false, CurveTarget.Kind.NODE, true, CurvePlacer.HeldKind.WRENCH)
                        == CurvePlacer.Action.CYCLE_END,
                "shift and the wrench cycle its mode");
        h.assertTrue(use(false, false, CurveTarget.Kind.EDGE, true, CurvePlacer.HeldKind.WRENCH)
                        == CurvePlacer.Action.WRENCH_BREAK,
                "on an edge they take it apart");
        // the wrench without shift leaves an edge alone
        h.assertTrue(use(true, false, CurveTarget.Kind.EDGE, false, CurvePlacer.HeldKind.WRENCH)
                        == CurvePlacer.Action.PASS,
                "the wrench alone leaves the edge be");
        // Curved mode is on here, yet the card still wins over START on a node.
        h.assertTrue(use(true, false, CurveTarget.Kind.NODE, false, CurvePlacer.HeldKind.CARD)
                        == CurvePlacer.Action.CARD_END,
                "a Filter Card applies, even in curved mode");
        // A dye on an edge gives PAINT with curved mode off; no curved-mode dye case is covered.
        h.assertTrue(use(false, false, CurveTarget.Kind.EDGE, false, CurvePlacer.HeldKind.DYE)
                        == CurvePlacer.Action.PAINT,
                "a dye paints the edge");
        h.succeed();
    }

    /**
     * Only failures get words: a success shows no text, and a failure reads
     * out the server's own reason.
     */
    public static void resultTextFollowsTheServer(GameTestHelper h) {
        // A null key means no text. The later cases put the literal first in equals, so a null key
        // fails its assertion instead of throwing NullPointerException.
        h.assertTrue(CurveHud.resultKey(new CurveResultPayload(1, 0, false, 0)) == null,
                "success says nothing");
        h.assertTrue("message.flowline.curve.too_far".equals(
                        CurveHud.resultKey(new CurveResultPayload(2, 4, false, 0))),
                "code 4 is too far");
        // The second argument is 0 here, yet the true third argument yields denied. That flag is
        // read even without a code.
        h.assertTrue("message.flowline.curve.denied".equals(
                        CurveHud.resultKey(new CurveResultPayload(3, 0, true, 0))),
                "a protected area is denied");
        h.assertTrue("message.flowline.curve.too_costly".equals(
                        CurveHud.resultKey(new CurveResultPayload(4, 3, false, 5))),
                "code 3 is too costly");
        h.succeed();
    }

    /**
     * The preview flags a run through stone, and a free run comes back with
     * its block count as the cost.
     */
    public static void previewFlagsWhatTheServerWould(GameTestHelper h) {
        // The only stone fills block (2, 0, 0): x from 2 to 3 along the first run's path.
        Aabb stone = new Aabb(2, 0, 0, 3, 1, 1);
        // Collision and outline return the same boxes, so the preview sees the stone whichever
        // shape it reads.
        BlockShapes world = new BlockShapes() {
            @Override public List<Aabb> collision(int x, int y, int z) {
                return x == 2 && y == 0 && z == 0 ? List.of(stone) : List.of();
            }
            @Override public List<Aabb> outline(int x, int y, int z) {
                return collision(x, y, z);
            }
        };
        // The start is the centre of block (0, 0, 0), a free end. Both runs below share it and
        // pass no middle points.
        ChainPreview.End from = new ChainPreview.End(v(0.5, 0.5, 0.5), -1L, EndCondition.FREE, null);

        // a run whose pipe passes through stone is flagged
        ChainPreview through = ChainPreview.of(new CurveGraph(), world, from, List.of(),
                new ChainPreview.End(v(4.5, 0.5, 0.5), -1L, EndCondition.FREE, null));
        // The straight run from x 0.5 to 4.5 at y and z 0.5 crosses x 2 to 3 through the stone's
        // middle.
        h.assertTrue(through.error().equals(Optional.of(PlaceError.INTERSECT_BLOCK)),
                "through stone, got " + through.error());

        // a run clear of the stone fits, and costs its length in blocks
        ChainPreview above = ChainPreview.of(new CurveGraph(), world, from, List.of(),
                new ChainPreview.End(v(0.5, 0.5, 4.5), -1L, EndCondition.FREE, null));
        // The run from z 0.5 to 4.5 is 4.0 long and stays within x 0 to 1, clear of the stone at x
        // 2 to 3. Its cost is 4, its length in blocks.
        h.assertTrue(above.error().isEmpty() && above.cost() == 4,
                "a free 4 block run costs 4, got " + above);
        h.succeed();
    }

    /**
     * The first left click always breaks, whatever the game time; holding the
     * button waits a little between breaks, and an earlier game time does not
     * lock it.
     */
    public static void firstLeftClickBreaks(GameTestHelper h) {
        // Long.MIN_VALUE as the last break time means none yet, and both times must give true.
        // Note that 0 - Long.MIN_VALUE overflows back to Long.MIN_VALUE, so the sentinel cannot go
        // through a plain subtraction.
        h.assertTrue(CurvePlacer.breakReady(0L, Long.MIN_VALUE) && CurvePlacer.breakReady(123456L, Long.MIN_VALUE),
                "the first click breaks, whatever the game time");
        // Game time 12 is 2 after the last break at 10, too soon. At 15, 5 after, breaking is
        // ready again, so the wait is more than 2 and at most 5.
        h.assertTrue(!CurvePlacer.breakReady(12L, 10L),
                "holding the button waits a little");
        h.assertTrue(CurvePlacer.breakReady(15L, 10L), "then breaks again");
        // A time of 3, 7 before the recorded 10, counts as ready, so a recorded time ahead of the
        // current world never blocks breaking.
        h.assertTrue(CurvePlacer.breakReady(3L, 10L),
                "a world with an earlier time does not lock it");
        h.succeed();
    }
}
