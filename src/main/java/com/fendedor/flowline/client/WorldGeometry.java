/*
 * Hands the curve renderers (CurveRenderer, CurveHighlight, CurvePreview) the game's buffer source
 * while the level render state is extracted, passing getBuffer and endBatch straight through.
 * lineBox writes an AABB's twelve edges as coloured line vertices.
 */
package com.fendedor.flowline.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;

import org.joml.Matrix4f;

/**
 * Where the extract-phase renderers put the frame's world geometry (camera-relative, identity
 * pose): the game's buffers, each batch drawn when it is ended. Several batches may be open at once.
 */
public final class WorldGeometry implements MultiBufferSource {
    private final MultiBufferSource.BufferSource buffers;

    private WorldGeometry(MultiBufferSource.BufferSource buffers) {
        this.buffers = buffers;
    }

    /** The geometry of the frame whose level render state the event extracts. */
    public static WorldGeometry capture(ExtractLevelRenderStateEvent event) {
        return new WorldGeometry(Minecraft.getInstance().renderBuffers().bufferSource());
    }

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        return buffers.getBuffer(type);
    }

    public void endBatch(RenderType type) {
        buffers.endBatch(type);
    }

    /** The box's 12 edges as lines, each vertex's normal along its edge. */
    public static void lineBox(PoseStack pose, VertexConsumer out, AABB box, float r, float g, float b, float a) {
        Matrix4f m = pose.last().pose();
        double[] x = {box.minX, box.maxX}, y = {box.minY, box.maxY}, z = {box.minZ, box.maxZ};
        for (int i = 0; i < 8; i++) {
            for (int axis = 0; axis < 3; axis++) {
                if ((i >> axis & 1) != 0) continue;
                int j = i | 1 << axis;
                out.addVertex(m, (float) x[i & 1], (float) y[i >> 1 & 1], (float) z[i >> 2 & 1]).setColor(r, g, b, a)
                        .setNormal(axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0);
                out.addVertex(m, (float) x[j & 1], (float) y[j >> 1 & 1], (float) z[j >> 2 & 1]).setColor(r, g, b, a)
                        .setNormal(axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0);
            }
        }
    }
}
