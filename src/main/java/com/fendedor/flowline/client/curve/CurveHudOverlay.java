/*
 * Draws the curve HUD each frame from state held elsewhere: ClientCurves' last result,
 * CurvePlacer's drawing and move state, CurvePreview's chain and CurveInput's mode check. A
 * refused request is timed from the frame its payload object first appears, so a new result
 * restarts the three-second window. Outside curve mode only the refusal is drawn, centred below
 * the crosshair. Inside it, a panel shows the mode badge, the hint, the grid with the chain cost,
 * the key help and, when present, the refusal as a fourth row.
 */
package com.fendedor.flowline.client.curve;

import com.fendedor.flowline.client.ClientCurves;
import com.fendedor.flowline.client.Keys;
import com.fendedor.flowline.client.ui.Theme;
import com.fendedor.flowline.curve.ChainPreview;
import com.fendedor.flowline.network.curve.CurveResultPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * Draws the curve mode's hint panel, and the last refused curve request for a few
 * seconds.
 */
public final class CurveHudOverlay {
    /**
     * How long a refusal stays on screen after it is first seen.
     */
    private static final long RESULT_MILLIS = 3000;
    private static final int BAD = 0xFFE05A5A;

    /**
     * Last result already timed; it is compared by reference, so an equal but new payload still
     * restarts the timer.
     */
    @Nullable private static CurveResultPayload shown;
    private static long shownAt;

    private CurveHudOverlay() {}

    public static void render(GuiGraphicsExtractor g) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.screen != null || mc.options.hideGui) {
            return;
        }

        CurveResultPayload result = ClientCurves.INSTANCE.lastResult;
        if (result != shown) {
            shown = result;
            shownAt = Util.getMillis();
        }
        // A null result, a timed-out one or a null key from CurveHud.resultKey all leave refusal
        // null, and then no refusal is drawn.
        String key = shown == null || Util.getMillis() - shownAt > RESULT_MILLIS ? null : CurveHud.resultKey(shown);
        Component refusal = key == null ? null : Component.translatable(key, shown.missing());

        int cx = g.guiWidth() / 2;
        // The panel's first row sits 14 pixels below the screen centre.
        int y = g.guiHeight() / 2 + 14;
        if (!CurveInput.active(mc)) {
            if (refusal != null) {
                centred(g, mc, refusal, cx, y, BAD);
            }
            return;
        }

        Component name = Component.translatable("hud.flowline.mode.curved");
        Component hint =
                Component.translatable(hintKey(), Keys.OPTIONS.getTranslatedKeyMessage());
        Component grid = Component.translatable("hud.flowline.grid", Component.translatable(CurvePlacer.grid().key()));

        // Cost of the previewed chain, marked when the offhand stack falls short.
        ChainPreview preview = CurvePreview.current();
        Component cost = null;
        boolean short_ = false;
        if (preview != null && !preview.spans().isEmpty()) {
            // Creative needs no items, so have is the largest int and the cost is never short.
            // Otherwise only the offhand stack counts: a cost of 12 with 8 in the offhand draws
            // the cost in the refusal colour.
            int have = mc.player.getAbilities().instabuild
                    ? Integer.MAX_VALUE
                    : mc.player.getOffhandItem().getCount();
            short_ = preview.cost() > have;
            cost = Component.translatable("hud.flowline.curve.cost", preview.cost());
        }
        Component keys =
                Component.translatable(
                        "hud.flowline.curve.keys",
                        Keys.BUILD.getTranslatedKeyMessage(),
                        Keys.OPTIONS.getTranslatedKeyMessage());
        // second is built only to measure the widest line; grid and cost are drawn separately
        // below so the cost can take its own colour.
        Component second = cost == null ? grid : grid.copy().append("  \u00B7  ").append(cost);
        // The badge width adds 4 pixels of padding on each side, matching the name drawn at x + 4.
        int nameW = mc.font.width(name) + 8;
        int textW = Math.max(Math.max(mc.font.width(hint), mc.font.width(second)), mc.font.width(keys));
        if (refusal != null) {
            textW = Math.max(textW, mc.font.width(refusal));
        }
        // The badge, a 6-pixel gap and the widest text line, centred on cx with integer halving.
        int width = nameW + 6 + textW;
        int x = cx - width / 2;

        // Each row is 11 pixels high; the background runs from 4 pixels above the first row to the
        // bottom of the last.
        int rows = refusal == null ? 3 : 4;
        g.fill(x - 5, y - 4, x + width + 5, y + rows * 11, 0xC8111114);
        // The badge takes the accent of the type being drawn, with the offhand type as fallback,
        // and is forced opaque by OR-ing in a full alpha byte.
        g.fill(
                x,
                y - 1,
                x + nameW,
                y + 10,
                0xFF000000
                        | Theme.accent(
                                CurvePlacer.drawingTypeOr(CurveInput.offhandType(mc))));
        g.text(mc.font, name, x + 4, y + 1, 0xFF111114, false);
        int tx = x + nameW + 6;
        g.text(mc.font, hint, tx, y + 1, 0xFFEEECE8, false);
        g.text(mc.font, grid, tx, y + 12, 0xFF96948F, false);
        if (cost != null) {
            // The cost's x is the width of the grid text plus the separator, so it lands where it
            // sits in second.
            g.text(
                    mc.font,
                    cost,
                    tx + mc.font.width(grid.copy().append("  \u00B7  ")),
                    y + 12,
                    short_ ? BAD : 0xFF96948F,
                    false);
        }
        g.text(mc.font, keys, tx, y + 23, 0xFF96948F, false);
        if (refusal != null) {
            g.text(mc.font, refusal, tx, y + 34, BAD, false);
        }
    }

    private static String hintKey() {
        // Moving wins over drawing. While drawing, pointing at air adds a point, and anything
        // else, including no target, finishes.
        if (CurvePlacer.moving() >= 0) {
            return "hud.flowline.curve.moving";
        }
        if (!CurvePlacer.drawing()) {
            return "hud.flowline.curve.start";
        }
        CurveTarget target = CurveHighlight.current();
        return target != null && target.kind == CurveTarget.Kind.AIR
                ? "hud.flowline.curve.add"
                : "hud.flowline.curve.finish";
    }

    /**
     * Single-line box with 5 pixels of padding on each side; odd widths lose a pixel to integer
     * halving.
     */
    private static void centred(GuiGraphicsExtractor g, Minecraft mc, Component text, int cx, int y, int colour) {
        int w = mc.font.width(text);
        g.fill(cx - w / 2 - 5, y - 4, cx + w / 2 + 5, y + 11, 0xC8111114);
        g.text(mc.font, text, cx - w / 2, y, colour, false);
    }
}
