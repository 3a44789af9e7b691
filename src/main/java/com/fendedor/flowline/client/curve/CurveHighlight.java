/*
 * Every client tick, the player's eye position and look direction are cast against the client
 * curve graph to pick a target. That target is stored in one static field and handed to the curve
 * preview. The vanilla block outline is cancelled, and a curve outline is drawn instead, only
 * while the target is a node or an edge. Nodes get an axis-aligned cube, and edges get every
 * oriented box the graph stores for them.
 */
package com.fendedor.flowline.client.curve;

import com.fendedor.flowline.client.ClientCurves;
import com.fendedor.flowline.client.WorldGeometry;
import com.fendedor.flowline.curve.Obb;
import com.fendedor.flowline.curve.Vec3d;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Resolves the aimed curve target every client tick and outlines it: a box
 * around a node, the edge's own boxes for a segment. Plain air draws nothing.
 */
@EventBusSubscriber(modid = "flowline", value = Dist.CLIENT)
public final class CurveHighlight {
    private CurveHighlight() {
    }

    /**
     * Written only by tick; null means no outline and a null preview target.
     */
    @Nullable
    private static CurveTarget current;

    @Nullable
    public static CurveTarget current() {
        return current;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Target only when there is a graph to aim at or curve input is active.
        if (mc.player == null || mc.level == null || mc.player.isSpectator()
                || (ClientCurves.INSTANCE.graph().nodes().isEmpty() && !CurveInput.active(mc))) {
            // Clearing the field here also switches off the curve outline and the block-outline
            // suppression, since both read it.
            current = null;
            CurvePreview.update(mc, null);
            return;
        }
        // Partial tick 1 takes the eye position and view at the end of this tick, and both are
        // copied into the curve package's own vector type for the search.
        Vec3 eyeVanilla = mc.player.getEyePosition(1f);
        Vec3 lookVanilla = mc.player.getViewVector(1f);
        // Reach follows the player's block interaction range, and the placer's current grid and
        // snapping setting also shape which spot is chosen.
        current = CurveTarget.find(mc.level, ClientCurves.INSTANCE, mc.player,
                new Vec3d(eyeVanilla.x, eyeVanilla.y, eyeVanilla.z),
                new Vec3d(lookVanilla.x, lookVanilla.y, lookVanilla.z),
                mc.player.blockInteractionRange(), CurvePlacer.grid(), CurvePlacer.snapping());
        CurvePreview.update(mc, current);
    }

    private static boolean outlinesCurve() {
        // Any other kind keeps the vanilla block outline and skips curve drawing.
        return current != null && (current.kind == CurveTarget.Kind.NODE || current.kind == CurveTarget.Kind.EDGE);
    }

    /** Hides the vanilla block outline while a curve target is outlined. */
    @SubscribeEvent
    public static void hideBlockOutline(ExtractBlockOutlineRenderStateEvent event) {
        if (outlinesCurve()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void render(ExtractLevelRenderStateEvent event) {
        if (!outlinesCurve()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.options.hideGui) {
            return;
        }
        Vec3 cam = event.getCamera().position();
        // The stack starts as identity: the node branch applies the camera offset by translating,
        // and the edge branch subtracts the camera position from every corner.
        PoseStack pose = new PoseStack();
        WorldGeometry buffers = WorldGeometry.capture(event);
        VertexConsumer lines = buffers.getBuffer(RenderTypes.lines());
        if (current.kind == CurveTarget.Kind.NODE) {
            // The cube's half size is the node pick radius, so each side is 2r long.
            double r = CurveTarget.NODE_PICK;
            Vec3d p = current.pos;
            pose.pushPose();
            pose.translate(-cam.x, -cam.y, -cam.z);
            WorldGeometry.lineBox(pose, lines, new AABB(p.x() - r, p.y() - r, p.z() - r, p.x() + r, p.y() + r, p.z() + r), 0f, 0f, 0f, 0.4f);
            pose.popPose();
        } else {
            Vec3d origin = new Vec3d(cam.x, cam.y, cam.z);
            // Breaking progress makes the outline more opaque, every box of the edge.
            float shade = 0.4f + (1f - 0.4f) * CurveBreaking.progress();
            for (Obb box : ClientCurves.INSTANCE.graph().boxes(current.edgeId)) {
                obb(pose, lines, origin, box, shade);
            }
        }
        // Flushes the lines batch so the vertices written above are submitted.
        buffers.endBatch(RenderTypes.lines());
    }

    /** The 12 edges of a rotated box as a line list (normal = edge direction). */
    private static void obb(PoseStack pose, VertexConsumer out, Vec3d origin, Obb box, float a) {
        // Bit 0 of the index picks the sign along u, bit 1 along v and bit 2 along w, so corner 5
        // (binary 101) is +u, -v, +w.
        Vec3d[] corner = new Vec3d[8];
        for (int i = 0; i < 8; i++) {
            // Corners are shifted by the camera position here because the pose stack carries no
            // translation on this path.
            corner[i] = box.center().sub(origin)
                    .addScaled(box.u(), (i & 1) == 0 ? -box.hu() : box.hu())
                    .addScaled(box.v(), (i & 2) == 0 ? -box.hv() : box.hv())
                    .addScaled(box.w(), (i & 4) == 0 ? -box.hw() : box.hw());
        }
        Matrix4f mat = pose.last().pose();
        // An edge joins two corners that differ in exactly one bit, and only the corner with that
        // bit clear starts one, so each of the 12 edges is drawn once (8 corners times 3 bits,
        // halved).
        for (int i = 0; i < 8; i++) {
            for (int bit = 1; bit < 8; bit <<= 1) {
                if ((i & bit) != 0) {
                    continue;
                }
                Vec3d s = corner[i];
                Vec3d e = corner[i | bit];
                // Both vertices of a segment share the unit edge direction as their normal.
                Vec3d d = e.sub(s).normalize();
                out.addVertex(mat, (float) s.x(), (float) s.y(), (float) s.z())
                        .setColor(0f, 0f, 0f, a).setNormal((float) d.x(), (float) d.y(), (float) d.z());
                out.addVertex(mat, (float) e.x(), (float) e.y(), (float) e.z())
                        .setColor(0f, 0f, 0f, a).setNormal((float) d.x(), (float) d.y(), (float) d.z());
            }
        }
    }
}
