/*
 * Runs a hold-and-release option list for curve editing. tick keeps the list open while the
 * options key is held with no screen up, and on the tick the key is released it applies the
 * selected option to CurveHighlight's current target. scroll moves the selection only while the
 * list is open and consumes the wheel event; render draws from the same static open and selected
 * state. Each applied option becomes a server request numbered by CurvePlacer.nextRequest, or a
 * local CurvePlacer action.
 */
package com.fendedor.flowline.client.curve;

import com.fendedor.flowline.client.ClientCurves;
import com.fendedor.flowline.client.Keys;
import com.fendedor.flowline.client.ui.Theme;
import com.fendedor.flowline.curve.CurveNode;
import com.fendedor.flowline.network.ModNetwork;
import com.fendedor.flowline.network.curve.CurveBreakPayload;
import com.fendedor.flowline.network.curve.CurveEndPayload;
import com.fendedor.flowline.network.curve.CurveForceJointPayload;
import com.fendedor.flowline.network.curve.CurveInsertPayload;
import com.fendedor.flowline.network.curve.CurveRemovePayload;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;

/**
 * Hold-to-open option list over the current mark. Hold the options key and scroll to choose;
 * releasing the key applies the selected option to the highlighted target.
 */
@EventBusSubscriber(modid = "flowline", value = Dist.CLIENT)
public final class OptionWheel {

    public enum Option {
        REMOVE, BRANCH, EXTEND, MOVE, FORCE_JOINT, SETTINGS;

        public String key() {
            // FORCE_JOINT gives hud.flowline.wheel.force_joint.
            return "hud.flowline.wheel." + name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Index into Option.values(); it is never reset, so the list reopens on the last choice.
     */
    private static int selected;
    private static boolean open;

    private OptionWheel() {}

    public static boolean open() {
        return open;
    }

    @SubscribeEvent
    public static void scroll(InputEvent.MouseScrollingEvent event) {
        if (!open || event.getScrollDeltaY() == 0) return;
        int n = Option.values().length;
        // Scrolling up moves to the previous entry, and floorMod wraps both ways: from 0 (REMOVE),
        // an up scroll lands on 5 (SETTINGS).
        selected = Math.floorMod(selected + (event.getScrollDeltaY() > 0 ? -1 : 1), n);
        event.setCanceled(true); // wheel stays the wheel, not the hotbar
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        boolean down = mc.screen == null && CurveInput.active(mc)
                && CurveInput.held(mc, Keys.OPTIONS);
        // An option is applied only on the open-to-closed change with no screen up; if a screen
        // opens while the key is held, down turns false and the list closes without applying
        // anything.
        if (open && !down && mc.screen == null) apply(mc, Option.values()[selected]);
        open = down;
    }

    private static void apply(Minecraft mc, Option option) {
        CurveTarget target = CurveHighlight.current();
        // Each option acts only on a matching target kind; an option that does not fit the
        // highlighted kind does nothing.
        if (target == null || mc.player == null) return;
        boolean node = target.kind == CurveTarget.Kind.NODE;
        boolean edge = target.kind == CurveTarget.Kind.EDGE;
        switch (option) {
            case REMOVE -> {
                if (node) ModNetwork.sendToServer(new CurveRemovePayload(
                        CurvePlacer.nextRequest(), target.nodeId));
                if (edge) ModNetwork.sendToServer(new CurveBreakPayload(
                        CurvePlacer.nextRequest(), target.edgeId));
            }
            case BRANCH -> {
                if (edge) ModNetwork.sendToServer(new CurveInsertPayload(
                        CurvePlacer.nextRequest(), target.edgeId, target.segment, target.along));
                // Starting a placement from a node needs a pipe type from the offhand; without
                // one, BRANCH and EXTEND on a node do nothing.
                if (node && CurveInput.offhandType(mc) != null)
                    CurvePlacer.begin(target, CurveInput.offhandType(mc));
            }
            case EXTEND -> {
                if (node && CurveInput.offhandType(mc) != null)
                    CurvePlacer.begin(target, CurveInput.offhandType(mc));
            }
            case MOVE -> {
                if (node) CurvePlacer.startMoving(target.nodeId);
            }
            case FORCE_JOINT -> {
                if (!node) return;
                // Toggles from the client's copy of the node; a node missing there counts as not
                // forced, so the request asks to force it.
                boolean forced = ClientCurves.INSTANCE.graph().node(target.nodeId)
                        .map(CurveNode::forceJoint).orElse(false);
                ModNetwork.sendToServer(new CurveForceJointPayload(
                        CurvePlacer.nextRequest(), target.nodeId, !forced));
            }
            case SETTINGS -> {
                if (node) ModNetwork.sendToServer(new CurveEndPayload(
                        CurvePlacer.nextRequest(), target.nodeId, CurveEndPayload.Action.OPEN));
            }
        }
    }

    /** Draws the option list while the wheel is open. */
    public static void render(GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        if (!open || mc.options.hideGui) return;
        Option[] options = Option.values();
        // The list sits 16 pixels right of screen centre; rows are 12 pixels tall, so starting 6 ×
        // count above centre centres it vertically.
        int x = g.guiWidth() / 2 + 16;
        int y = g.guiHeight() / 2 - 6 * options.length;
        int width = 0;
        for (Option o : options) width = Math.max(width, mc.font.width(Component.translatable(o.key())));
        g.fill(x - 4, y - 4, x + width + 8, y + 12 * options.length + 2, 0xC8111114);
        // OR-ing in a full alpha byte makes the theme accent opaque; the highlighted row uses it
        // behind dark text.
        int accent = 0xFF000000 | Theme.accent(
                CurvePlacer.drawingTypeOr(CurveInput.offhandType(mc)));
        for (int i = 0; i < options.length; i++) {
            int ty = y + i * 12;
            boolean on = i == selected;
            if (on) g.fill(x - 2, ty - 2, x + width + 6, ty + 10, accent);
            g.text(mc.font, Component.translatable(options[i].key()), x + 2, ty,
                    on ? 0xFF111114 : 0xFFEEECE8, false);
        }
    }
}
