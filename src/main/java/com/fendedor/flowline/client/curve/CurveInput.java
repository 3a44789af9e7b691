/*
 * Routes clicks, pick block, ticks and screen events into curve editing while an offhand pipe is
 * in curved mode. onClick reads the highlighted target from CurveHighlight and lets
 * CurvePlacer.decide pick an action. It then starts or extends a drawing, sends a break, paint,
 * end or move request to the server, or hands survival breaks to CurveBreaking. Any handled click
 * is cancelled so the game does not also use or attack. The tick and screen handlers keep
 * CurvePlacer's drawing and moving state in line with the current mode, and logging out clears
 * that state along with ClientCurves.
 */
package com.fendedor.flowline.client.curve;

import com.fendedor.flowline.client.ClientCurves;
import com.fendedor.flowline.client.Keys;
import com.fendedor.flowline.client.OffhandPipe;
import com.fendedor.flowline.curved.PlaceRequest;
import com.fendedor.flowline.network.ModNetwork;
import com.fendedor.flowline.network.curve.CurveBreakPayload;
import com.fendedor.flowline.network.curve.CurveEdgesPayload;
import com.fendedor.flowline.network.curve.CurveEndPayload;
import com.fendedor.flowline.network.curve.CurvePaintPayload;
import com.fendedor.flowline.network.curve.CurveRemovePayload;
import com.fendedor.flowline.network.curve.CurveTranslatePayload;
import com.fendedor.flowline.pipe.OffhandMode;
import com.fendedor.flowline.pipe.PipeBlock;
import com.fendedor.flowline.pipe.PipeType;
import com.fendedor.flowline.util.Messages;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.jetbrains.annotations.Nullable;

/** What clicking does while a pipe is held in the offhand in curved mode. */
@EventBusSubscriber(modid = "flowline", value = Dist.CLIENT)
public final class CurveInput {
    /** Game time of the last break request sent. */
    private static long lastBreak = CurvePlacer.NEVER;

    private CurveInput() {}

    /** Whether curve mode is on: a pipe in the offhand in curved mode, and no pipe in the main hand. */
    public static boolean active(Minecraft mc) {
        // All three conditions must hold; a pipe in the main hand turns curve mode off even with
        // the offhand set to curved.
        return mc.player != null && OffhandPipe.holding(mc.player)
                && OffhandPipe.mode() == OffhandMode.CURVED
                && !PipeBlock.isPipe(mc.player.getMainHandItem());
    }

    /** The pipe type held in the offhand, if any. */
    @Nullable
    public static PipeType offhandType(Minecraft mc) {
        if (mc.player == null) {
            return null;
        }
        // Only a block item whose block is a PipeBlock counts; any other offhand item gives null,
        // and START then begins no drawing.
        return mc.player.getOffhandItem().getItem() instanceof BlockItem item
                && item.getBlock() instanceof PipeBlock pipe
                ? pipe.type()
                : null;
    }

    /** Whether the key is held, read from the window directly for keyboard keys. */
    static boolean held(Minecraft mc, KeyMapping key) {
        InputConstants.Key bound = key.getKey();
        // Keyboard bindings are polled from the window by key code; mouse and other bindings use
        // the mapping's own isDown.
        if (bound.getType() != InputConstants.Type.KEYSYM) {
            return key.isDown();
        }
        return InputConstants.isKeyDown(mc.getWindow(), bound.getValue());
    }

    /** Cycles the grid on pick block while in curve mode; returns whether it was handled. */
    public static boolean pickBlock() {
        Minecraft mc = Minecraft.getInstance();
        // Returning false leaves pick block to its usual handling. decide is told curve mode is on
        // because active was just checked, and a missing target counts as air.
        if (mc.player == null || mc.level == null || mc.screen != null || !active(mc)) {
            return false;
        }
        CurveTarget target = CurveHighlight.current();
        CurvePlacer.Action action = CurvePlacer.decide(
                true,
                CurvePlacer.drawing(),
                target == null ? CurveTarget.Kind.AIR : target.kind,
                mc.player.isShiftKeyDown(),
                CurvePlacer.Click.PICK,
                CurvePlacer.held(mc.player.getMainHandItem()));
        // Only the two grid actions are handled here; any other action from decide leaves the pick
        // untouched.
        if (action != CurvePlacer.Action.GRID_NEXT && action != CurvePlacer.Action.GRID_PREVIOUS) {
            return false;
        }
        CurvePlacer.cycleGrid(action == CurvePlacer.Action.GRID_NEXT);
        Messages.show(
                mc.player,
                Component.translatable("hud.flowline.grid.changed", Component.translatable(CurvePlacer.grid().key())),
                true);
        return true;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onClick(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        // Pick-block triggers are ignored here; grid cycling on pick is done in pickBlock.
        if (mc.player == null || mc.level == null || mc.player.isSpectator() || event.isPickBlock()) {
            return;
        }

        boolean curved = active(mc);

        // Offhand use is swallowed while in curve mode.
        if (event.isUseItem() && event.getHand() == InteractionHand.OFF_HAND) {
            // Outside curve mode, offhand use passes through uncancelled, but it still returns
            // before the target logic.
            if (curved) {
                event.setCanceled(true);
            }
            return;
        }

        CurveTarget target = CurveHighlight.current();
        // With nothing highlighted, every click goes to the game unchanged.
        if (target == null) {
            return;
        }

        CurvePlacer.Click click = event.isAttack() ? CurvePlacer.Click.ATTACK : CurvePlacer.Click.USE;

        // While moving a node, a use click away from curves moves it there; any click ends the move.
        if (CurvePlacer.moving() >= 0 && curved) {
            // Every click during a move is cancelled. A use click on any target other than an edge
            // or node sends the move to the position and face from CurvePlacer.end, and the
            // payload reads the moving node id before stopMoving is called.
            event.setCanceled(true);
            event.setSwingHand(false);
            if (click == CurvePlacer.Click.USE
                    && target.kind != CurveTarget.Kind.EDGE
                    && target.kind != CurveTarget.Kind.NODE) {
                PlaceRequest.End to = CurvePlacer.end(target);
                ModNetwork.sendToServer(
                        new CurveTranslatePayload(
                                CurvePlacer.nextRequest(),
                                CurvePlacer.moving(),
                                to.pos(),
                                to.face()));
            }
            CurvePlacer.stopMoving();
            return;
        }

        boolean shift = mc.player.isShiftKeyDown();
        CurvePlacer.Action action = CurvePlacer.decide(
                curved, CurvePlacer.drawing(), target.kind, shift, click, CurvePlacer.held(mc.player.getMainHandItem()));

        // Cycling only applies to ends anchored on a block; other ends are broken as with the wrench.
        if (action == CurvePlacer.Action.CYCLE_END && !blockEnd(target)) {
            action = CurvePlacer.Action.WRENCH_BREAK;
        }

        // PASS leaves the event untouched, so the game handles the click normally.
        if (action == CurvePlacer.Action.PASS) {
            return;
        }
        // Every other action cancels the click and hides the swing; the break and paint branches
        // turn the swing back on.
        event.setCanceled(true);
        event.setSwingHand(false);

        switch (action) {
            case START -> {
                PipeType type = offhandType(mc);
                if (type != null) {
                    CurvePlacer.begin(target, type);
                }
            }
            case ADD -> CurvePlacer.add(target);
            case FINISH -> CurvePlacer.finish(target);
            case BREAK -> {
                // Outside creative the curve is mined over time; in creative it breaks at once.
                if (!mc.player.getAbilities().instabuild) {
                    // In survival this only starts mining; CurveBreaking's tick sends the request
                    // once progress completes, as long as attack stays held on the same target.
                    event.setSwingHand(true);
                    CurveBreaking.start(target);
                } else {
                    long now = mc.level.getGameTime();
                    // Instant breaks are rate-limited by game time. When breakReady refuses, the
                    // click stays cancelled with no swing and nothing is sent.
                    if (!CurvePlacer.breakReady(now, lastBreak)) {
                        return;
                    }
                    // lastBreak is shared with WRENCH_BREAK, so both kinds of instant break count
                    // against one cooldown.
                    lastBreak = now;
                    event.setSwingHand(true);
                    ModNetwork.sendToServer(
                            target.kind == CurveTarget.Kind.NODE
                                    ? new CurveRemovePayload(CurvePlacer.nextRequest(), target.nodeId)
                                    : new CurveBreakPayload(CurvePlacer.nextRequest(), target.edgeId));
                }
            }
            case WRENCH_BREAK -> {
                long now = mc.level.getGameTime();
                if (!CurvePlacer.breakReady(now, lastBreak)) {
                    return;
                }
                lastBreak = now;
                event.setSwingHand(true);
                ModNetwork.sendToServer(
                        target.kind == CurveTarget.Kind.NODE
                                ? new CurveRemovePayload(CurvePlacer.nextRequest(), target.nodeId)
                                : new CurveBreakPayload(CurvePlacer.nextRequest(), target.edgeId));
            }
            case PAINT -> {
                // The paint request always names the main hand and the target's edge id.
                event.setSwingHand(true);
                ModNetwork.sendToServer(
                        new CurvePaintPayload(CurvePlacer.nextRequest(), target.edgeId, InteractionHand.MAIN_HAND));
            }
            // End actions are sent to the server by node id; no local state changes here.
            case OPEN_END -> end(target, CurveEndPayload.Action.OPEN);
            case CYCLE_END -> end(target, CurveEndPayload.Action.CYCLE);
            case CARD_END -> end(target, CurveEndPayload.Action.CARD);
            default -> {}
        }
    }

    private static boolean blockEnd(CurveTarget target) {
        CurveEdgesPayload.NodeSync node = ClientCurves.INSTANCE.node(target.nodeId);
        // Only a synced node whose anchorKind equals 2 qualifies; a node missing from ClientCurves
        // returns false.
        return node != null && node.anchorKind() == 2;
    }

    private static void end(CurveTarget target, CurveEndPayload.Action action) {
        ModNetwork.sendToServer(
                new CurveEndPayload(CurvePlacer.nextRequest(), target.nodeId, action));
    }

    /** Tracks the no-snap key and drops drawing or moving once curve mode ends. */
    @SubscribeEvent
    public static void tick(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        // Recomputed every tick, and forced off whenever a screen is open.
        CurvePlacer.setNoSnap(mc.screen == null && held(mc, Keys.NO_SNAP));

        if (CurvePlacer.drawing()) {
            // Swapping the offhand pipe for another type cancels the drawing.
            if (!active(mc) || offhandType(mc) != CurvePlacer.drawingType()) {
                CurvePlacer.cancel();
            }
        }
        // A move is stopped only when curve mode ends; swapping pipe types, which cancels a
        // drawing above, leaves a move alone.
        if (CurvePlacer.moving() >= 0 && !active(mc)) {
            CurvePlacer.stopMoving();
        }
    }

    @SubscribeEvent
    public static void onScreen(ScreenEvent.Opening event) {
        // The pause key cancels drawing or moving instead of opening the pause screen.
        if ((CurvePlacer.drawing() || CurvePlacer.moving() >= 0)
                && event.getNewScreen() instanceof PauseScreen) {
            // Both are cleared even though only one may be active. Once neither is active, the
            // pause key opens the pause screen as usual.
            CurvePlacer.cancel();
            CurvePlacer.stopMoving();
            event.setCanceled(true);
        }
    }

    /** Clears the client's curve state on leaving a world. */
    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Placer state is cleared along with the cached curve data, so no drawing, move or curve
        // carries over to the next world.
        CurvePlacer.cancel();
        CurvePlacer.stopMoving();
        ClientCurves.INSTANCE.reset();
    }
}
