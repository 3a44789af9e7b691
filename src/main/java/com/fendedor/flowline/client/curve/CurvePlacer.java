/*
 * Turns curved-mode mouse clicks into actions and holds the client's single in-progress chain,
 * which it sends to the server as one place request. decide maps a click, the held-item tag from
 * held, the target kind and shift onto an Action; callers then drive begin, add and finish, which
 * share the static start, internals and drawingType fields. begin must come before add or finish,
 * because finish does nothing while start is null, and both begin and finish reset the chain
 * through cancel. The snap grid, the snap-release flag and the node being moved are separate
 * static state kept beside the chain.
 */
package com.fendedor.flowline.client.curve;

import com.fendedor.flowline.curve.GridMode;
import com.fendedor.flowline.curve.Vec3d;
import com.fendedor.flowline.curved.PlaceRequest;
import com.fendedor.flowline.item.FilterCardItem;
import com.fendedor.flowline.item.WrenchItem;
import com.fendedor.flowline.network.ModNetwork;
import com.fendedor.flowline.network.curve.CurvePlacePayload;
import com.fendedor.flowline.pipe.PipeBlock;
import com.fendedor.flowline.pipe.PipeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalLong;

import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Curved-mode placement state: the snap grid and the in-progress "drawing" chain.
 *
 * <p>A <em>chain</em> runs from a start {@link PlaceRequest.End} through any number of
 * internal corner points to a final end: empty air, an existing node, a block face or a
 * point on an existing edge. One chain is sent as one {@link PlaceRequest}.
 *
 * <p>All state is client-side.
 */
public final class CurvePlacer {
    private CurvePlacer() {}

    /** Which curved-mode mouse button fired. */
    public enum Click { USE, ATTACK, PICK }

    /** What the player is holding, reduced to the tags {@link #decide} dispatches on. */
    public enum HeldKind { EMPTY, PIPE, DYE, WRENCH, CARD, OTHER }

    /** The interaction a mouse click resolves to. */
    public enum Action { START, ADD, FINISH, BREAK, WRENCH_BREAK, PAINT, OPEN_END, CYCLE_END, CARD_END, GRID_NEXT, GRID_PREVIOUS, IGNORE, PASS }

    /**
     * The mouse policy for curved mode. Chains are only started with an empty hand; dye,
     * wrench and card clicks go to their own actions.
     */
    public static Action decide(boolean curvedMode, boolean drawing, CurveTarget.Kind target, boolean shift,
                                 Click click, HeldKind held) {
        // Each branch yields exactly one Action, and PASS means the click is not handled here. For
        // example, a middle click in curved mode gives GRID_NEXT, or GRID_PREVIOUS with shift.
        return switch (click) {
            // Breaking needs an edge or node target.
            case ATTACK -> target == CurveTarget.Kind.EDGE || target == CurveTarget.Kind.NODE
                    ? Action.BREAK : Action.PASS;
            // Outside curved mode the middle click is left to the vanilla pick-block.
            case PICK -> !curvedMode ? Action.PASS
                    : (shift ? Action.GRID_PREVIOUS : Action.GRID_NEXT);
            case USE -> {
                // While a chain is drawn in curved mode, the held item is ignored. Because the
                // switch expression has no default, these five cases cover every target kind.
                // Example: a plain click on air yields ADD, and a shift click on air yields
                // FINISH.
                if (curvedMode && drawing) {
                    yield switch (target) {
                        case NODE, PIPE_FACE, BLOCK_FACE -> Action.FINISH;
                        case AIR -> shift ? Action.FINISH : Action.ADD; // shift = deliberate finish
                        // Targets an existing line: the leg ends on it.
                        case EDGE -> Action.FINISH;
                    };
                }
                // These item checks apply both inside and outside curved mode. A dye click on
                // anything but an edge ends in PASS, since START needs an empty hand.
                if (held == HeldKind.DYE && target == CurveTarget.Kind.EDGE) yield Action.PAINT;                                          // whole spline
                if (held == HeldKind.WRENCH && shift && target == CurveTarget.Kind.EDGE) yield Action.WRENCH_BREAK;
                // On a node, a wrench used with shift cycles the end and a card sets a card end. A
                // wrench without shift falls through to PASS.
                if (target == CurveTarget.Kind.NODE) {
                    if (held == HeldKind.WRENCH && shift) yield Action.CYCLE_END;
                    if (held == HeldKind.CARD) yield Action.CARD_END;
                    // A bare click on a node outside curved mode opens its end.
                    if (held == HeldKind.EMPTY && !curvedMode) yield Action.OPEN_END;
                }
                // In curved mode an empty hand starts a new chain.
                if (curvedMode && held == HeldKind.EMPTY) yield Action.START;
                // This is reached for any item not matched above, such as a pipe, because chains
                // start only with an empty hand.
                yield Action.PASS;
            }
        };
    }

    /** Marks that no break has happened yet. */
    public static final long NEVER = Long.MIN_VALUE;

    /** Minimum gap between two breaks, in the units of the clock passed to {@link #breakReady}. */
    public static final int BREAK_COOLDOWN = 5;

    /**
     * May the next break fire at {@code now}, given the last one was at {@code last}?
     * {@code Long.MIN_VALUE} means no break yet; a clock that went backwards also allows it.
     */
    public static boolean breakReady(long now, long last) {
        // Testing for the no-break marker first also keeps now - last from overflowing. Example
        // with a cooldown of 5: last 10 and now 14 give a gap of 4, which is refused; now 15 gives
        // 5, which fires.
        return last == NEVER || now < last || now - last >= BREAK_COOLDOWN;
    }

    /**
     * Classify the stack in the player's hand for {@link #decide}. Pipes are checked first;
     * anything unrecognised is {@link HeldKind#OTHER}, not an empty hand.
     */
    public static HeldKind held(ItemStack stack) {
        // The first match wins, so an item that passes several tests takes the earliest tag, with
        // pipes first.
        if (stack.isEmpty()) return HeldKind.EMPTY;
        if (PipeBlock.isPipe(stack)) return HeldKind.PIPE;
        if (stack.getItem() instanceof DyeItem) return HeldKind.DYE;
        if (WrenchItem.isWrench(stack)) return HeldKind.WRENCH;
        if (stack.getItem() instanceof FilterCardItem) return HeldKind.CARD;
        return HeldKind.OTHER;
    }

    /** Active snap grid. */
    private static GridMode grid = GridMode.AXIAL;

    /** Snapping is off while this is set. */
    private static boolean noSnap;
    /** First endpoint of the chain in progress, or null. */
    @Nullable
    private static PlaceRequest.End start;
    /** Internal corner points accumulated so far. */
    private static final List<Vec3d> internals = new ArrayList<>();
    /** Pipe type of the chain in progress. */
    private static PipeType drawingType = PipeType.ITEM;
    /** Node being moved, or -1. */
    private static long moving = -1L;
    /** Next place request id. */
    private static int nextRequest = 1;

    public static GridMode grid() { return grid; }
    /**
     * Steps one mode along GridMode's own order. decide turns a shift middle click into a step
     * backwards.
     */
    public static void cycleGrid(boolean forward) {
        grid = forward ? grid.next() : grid.previous();
    }
    /** Snapping is on unless it was switched off with {@link #setNoSnap}. */
    public static boolean snapping() { return !noSnap; }
    /** Record whether the snap-release key is held. */
    static void setNoSnap(boolean held) { noSnap = held; }

    /**
     * A chain exists exactly while start is set: begin sets it and cancel clears it.
     */
    public static boolean drawing() { return start != null; }
    @Nullable public static PlaceRequest.End start() { return start; }
    /**
     * Returns an unmodifiable snapshot, so callers cannot change the chain in progress through it.
     */
    public static List<Vec3d> internals() { return List.copyOf(internals); }
    public static PipeType drawingType() { return drawingType; }
    /** The type to draw with: a chain in progress keeps its own type, otherwise the given
     *  one is used when present.
     */
    public static PipeType drawingTypeOr(@Nullable PipeType handItem) {
        // While a chain is drawn, the item in hand cannot change its type. With no chain and a
        // null argument, the last drawing type is reused.
        return drawing() || handItem == null ? drawingType : handItem;
    }
    public static long moving() { return moving; }

    /**
     * Starting a move drops any chain in progress first, so a move and a chain never exist
     * together; -1 marks that no node is moving.
     */
    public static void startMoving(long node) { cancel(); moving = node; }
    public static void stopMoving() { moving = -1L; }
    /**
     * Only the chain is reset; drawingType and the grid keep their values.
     */
    public static void cancel() { start = null; internals.clear(); }

    /** Begin an empty chain from {@code from}, dropping any chain in progress. */
    public static void begin(CurveTarget from, PipeType type) {
        // Cancelling first throws away any earlier corners, so every new chain starts with no
        // internal points.
        cancel();
        start = end(from);
        drawingType = type;
    }
    /** Add an internal corner point at the target's position. */
    public static void add(CurveTarget at) { internals.add(at.pos); }
    /**
     * Send the completed chain to the server as one place request, then reset it.
     */
    public static void finish(CurveTarget last) {
        // With no started chain there is nothing to send, and no request id is used up.
        if (start == null) return;
        List<Vec3> points = new ArrayList<>();
        // Corners are copied from Vec3d to the game's Vec3 in the same order for the request.
        for (Vec3d p : internals) points.add(new Vec3(p.x(), p.y(), p.z()));
        ModNetwork.sendToServer(new CurvePlacePayload(nextRequest(),
                new PlaceRequest(drawingType, start, end(last), points)));
        // The chain is cleared right after sending, so a second finish without a new begin sends
        // nothing.
        cancel();
    }
    /** Issue and consume the next place request id. */
    public static int nextRequest() { return nextRequest++; }
    public static PlaceRequest.End end(CurveTarget t) {
        // The position is always sent. Node id, face and split depend on the target kind, so at
        // most one of them is present.
        Vec3 pos = new Vec3(t.pos.x(), t.pos.y(), t.pos.z());
        // Only a node target carries its node id; every other kind sends an empty id.
        var node = t.kind == CurveTarget.Kind.NODE
            ? OptionalLong.of(t.nodeId) : OptionalLong.empty();
        // A face is sent only for block-face and pipe-face targets.
        var face = t.blockPos != null && t.face != null
            && (t.kind == CurveTarget.Kind.BLOCK_FACE || t.kind == CurveTarget.Kind.PIPE_FACE)
            ? Optional.of(new PlaceRequest.Face(t.blockPos, t.face)) : Optional.<PlaceRequest.Face>empty();
        // An edge target carries the split point on that edge.
        var split = t.kind == CurveTarget.Kind.EDGE
            ? Optional.of(new PlaceRequest.Split(t.edgeId, t.segment, t.along))
            : Optional.<PlaceRequest.Split>empty();
        return new PlaceRequest.End(pos, node, face, split);
    }
}
