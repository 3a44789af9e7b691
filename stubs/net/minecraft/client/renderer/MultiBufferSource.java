/*
 * Stand-in of the game API: hands out a vertex consumer per render type. The game's BufferSource
 * records: a batch's vertices are drawn when it is ended, and what was drawn stays readable until
 * the next frame (the stand-in renders nothing).
 */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** A vertex as drawn: its position after the pose, its colour (ARGB). */
    final class Vertex {
        public final float x, y, z;
        public int color = 0xFFFFFFFF;

        Vertex(Vector3f at) {
            x = at.x;
            y = at.y;
            z = at.z;
        }
    }

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, List<Vertex>> open = new HashMap<>();
        private final Map<RenderType, List<Vertex>> drawn = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            List<Vertex> batch = open.computeIfAbsent(type, t -> new ArrayList<>());
            return new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
                    batch.add(new Vertex(pose.transformPosition(x, y, z, new Vector3f())));
                    return this;
                }

                @Override
                public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                    batch.getLast().color = alpha << 24 | red << 16 | green << 8 | blue;
                    return this;
                }

                @Override
                public VertexConsumer setUv(float u, float v) {
                    return this;
                }

                @Override
                public VertexConsumer setOverlay(int overlay) {
                    return this;
                }

                @Override
                public VertexConsumer setLight(int light) {
                    return this;
                }

                @Override
                public VertexConsumer setNormal(float x, float y, float z) {
                    return this;
                }
            };
        }

        /** Draws the type's batch. */
        public void endBatch(RenderType type) {
            List<Vertex> batch = open.remove(type);
            if (batch != null) drawn.computeIfAbsent(type, t -> new ArrayList<>()).addAll(batch);
        }

        /** The host's part: the vertices of the type drawn this frame. */
        public List<Vertex> drawn(RenderType type) {
            return drawn.getOrDefault(type, List.of());
        }

        /** A new frame begins. */
        public void clear() {
            open.clear();
            drawn.clear();
        }
    }
}
