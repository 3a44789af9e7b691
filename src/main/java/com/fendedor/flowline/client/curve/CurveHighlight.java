package com.fendedor.flowline.client.curve;

import com.fendedor.flowline.client.ClientCurves;
import com.fendedor.flowline.curve.Obb;
import com.fendedor.flowline.curve.Vec3d;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHighlightEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Resolves the aimed curve target every client tick and outlines it: a box
 * around a node, the edge's own boxes for a segment. Plain air draws nothing.
 */
@Mod.EventBusSubscriber(modid = "flowline", value = Dist.CLIENT)
public final class CurveHighlight {
    private CurveHighlight() {
    }

    @Nullable
    private static CurveTarget current;

    @Nullable
    public static CurveTarget current() {
        return current;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Target only when there is a graph to aim at or curve input is active.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91074_.m_5833_()
                || (ClientCurves.INSTANCE.graph().nodes().isEmpty() && !CurveInput.active(mc))) {
            current = null;
            CurvePreview.update(mc, null);
            return;
        }
        Vec3 eyeVanilla = mc.f_91074_.m_20299_(1f);
        Vec3 lookVanilla = mc.f_91074_.m_20252_(1f);
        current = CurveTarget.find(mc.f_91073_, ClientCurves.INSTANCE, mc.f_91074_,
                new Vec3d(eyeVanilla.f_82479_, eyeVanilla.f_82480_, eyeVanilla.f_82481_),
                new Vec3d(lookVanilla.f_82479_, lookVanilla.f_82480_, lookVanilla.f_82481_),
                mc.f_91074_.getBlockReach(), CurvePlacer.grid(), CurvePlacer.snapping());
        CurvePreview.update(mc, current);
    }

    private static boolean outlinesCurve() {
        return current != null && (current.kind == CurveTarget.Kind.NODE || current.kind == CurveTarget.Kind.EDGE);
    }

    /** Hides the vanilla block outline while a curve target is outlined. */
    @SubscribeEvent
    public static void hideBlockOutline(RenderHighlightEvent.Block event) {
        if (outlinesCurve()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || !outlinesCurve()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.f_92062_) {
            return;
        }
        Vec3 cam = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());
        if (current.kind == CurveTarget.Kind.NODE) {
            double r = CurveTarget.NODE_PICK;
            Vec3d p = current.pos;
            pose.m_85836_();
            pose.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
            LevelRenderer.m_109646_(pose, lines, new AABB(p.x() - r, p.y() - r, p.z() - r, p.x() + r, p.y() + r, p.z() + r), 0f, 0f, 0f, 0.4f);
            pose.m_85849_();
        } else {
            Vec3d cen = new Vec3d(cam.f_82479_, cam.f_82480_, cam.f_82481_);
            // Breaking progress makes the outline more opaque, every box of the edge.
            float shade = 0.4f + (1f - 0.4f) * CurveBreaking.progress();
            for (Obb box : ClientCurves.INSTANCE.graph().boxes(current.edgeId)) {
                obb(pose, lines, cen, box, shade);
            }
        }
        buffers.m_109912_(RenderType.m_110504_());
    }

    /** The 12 edges of a rotated box as a line list (normal = edge direction). */
    private static void obb(PoseStack pose, VertexConsumer out, Vec3d cen, Obb box, float a) {
        Vec3d[] corner = new Vec3d[8];
        for (int i = 0; i < 8; i++) {
            corner[i] = box.center().sub(cen)
                    .addScaled(box.u(), (i & 1) == 0 ? -box.hu() : box.hu())
                    .addScaled(box.v(), (i & 2) == 0 ? -box.hv() : box.hv())
                    .addScaled(box.w(), (i & 4) == 0 ? -box.hw() : box.hw());
        }
        Matrix4f mat = pose.m_85850_().m_252922_();
        Matrix3f nrm = pose.m_85850_().m_252943_();
        for (int i = 0; i < 8; i++) {
            for (int bit = 1; bit < 8; bit <<= 1) {
                if ((i & bit) != 0) {
                    continue;
                }
                Vec3d s = corner[i];
                Vec3d e = corner[i | bit];
                Vec3d d = e.sub(s).normalize();
                out.m_252986_(mat, (float) s.x(), (float) s.y(), (float) s.z())
                        .m_85950_(0f, 0f, 0f, a).m_252939_(nrm, (float) d.x(), (float) d.y(), (float) d.z()).m_5752_();
                out.m_252986_(mat, (float) e.x(), (float) e.y(), (float) e.z())
                        .m_85950_(0f, 0f, 0f, a).m_252939_(nrm, (float) d.x(), (float) d.y(), (float) d.z()).m_5752_();
            }
        }
    }
}
