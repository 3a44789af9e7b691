/*
 * Keeps a client-side preview of the chain being drawn and renders it each frame. update resolves
 * the chain start and the hovered target into preview ends through resolve. It rebuilds a
 * ChainPreview only when the point list changes, and records an error when a point is out of reach
 * or the preview reports one. render reads that shared state along with the current target: solved
 * spans become a translucent tube, a preview with no spans becomes straight lines in the error
 * colour, and a small box marks the target. All of it clears as soon as there is no chain or no
 * target.
 */
package com.fendedor.flowline.client.curve;

import com.fendedor.flowline.client.ClientCurves;
import com.fendedor.flowline.client.WorldGeometry;
import com.fendedor.flowline.client.ui.Theme;
import com.fendedor.flowline.curve.ChainPreview;
import com.fendedor.flowline.curve.CurveGraph;
import com.fendedor.flowline.curve.EndCondition;
import com.fendedor.flowline.curve.FaceAttachment;
import com.fendedor.flowline.curve.MeshPart;
import com.fendedor.flowline.curve.PlaceError;
import com.fendedor.flowline.curve.Reach;
import com.fendedor.flowline.curve.SolvedSpan;
import com.fendedor.flowline.curve.TubeMesh;
import com.fendedor.flowline.curve.Vec3d;
import com.fendedor.flowline.curved.PlaceRequest;
import com.fendedor.flowline.curved.WorldShapes;
import com.fendedor.flowline.pipe.PipeBlock;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Live preview of the chain being drawn: a {@link ChainPreview} built from the chain's
 * resolved ends and the current target, rendered as a ghost tube (or straight error lines
 * when no span could be solved) plus a cursor box at the target.
 */
@EventBusSubscriber(modid = "flowline", value = Dist.CLIENT)
public final class CurvePreview {
    private CurvePreview() {}

    /**
     * Packed 24-bit RGB with no alpha; render and line split it into its channels.
     */
    private static final int BAD = 0xE04848; // error colour

    /** The current chain preview, or null when not drawing. */
    @Nullable private static ChainPreview preview;
    /** The points last previewed, used to skip unchanged rebuilds. */
    private static List<Vec3d> points = List.of();
    /** The error to show: out of reach, or the preview's own error. */
    private static Optional<PlaceError> localError = Optional.empty();

    @Nullable public static ChainPreview current() { return preview; }

    public static Optional<PlaceError> localError() { return localError; }

    /** Rebuild the preview when the chain or target changes; clear it when not drawing. */
    static void update(Minecraft mc, @Nullable CurveTarget target) {
        // Any missing piece resets all three fields together, so render never shows a stale
        // preview or error after a chain ends.
        if (mc.player == null || mc.level == null || !CurvePlacer.drawing() || target == null) {
            preview = null;
            points = List.of();
            localError = Optional.empty();
            return;
        }
        ClientCurves curves = ClientCurves.INSTANCE;
        // The start is resolved as a start and the target as an end. This flips the direction that
        // resolve gives to node and face ends.
        ChainPreview.End from = resolve(mc.level, curves.graph(), CurvePlacer.start(), true);
        ChainPreview.End to = resolve(mc.level, curves.graph(), CurvePlacer.end(target), false);
        List<Vec3d> now = new ArrayList<>();
        // The list runs from the start, through the corners in order, to the target. It serves
        // both as the key for detecting changes and as the input to the reach check.
        now.add(from.pos());
        now.addAll(CurvePlacer.internals());
        now.add(to.pos());
        // List equality compares every point, so a target that resolves to the same position costs
        // no rebuild. A null preview always forces a rebuild. The reach check below still runs, as
        // the player may have moved.
        if (!now.equals(points) || preview == null) {
            points = List.copyOf(now);
            preview = ChainPreview.of(curves.graph(), new WorldShapes(mc.level),
                from, CurvePlacer.internals(), to);
        }
        // A point out of the player's reach takes precedence over the preview's own error.
        Vec3 eye = mc.player.getEyePosition();
        Vec3d at = new Vec3d(eye.x, eye.y, eye.z);
        // Every point is checked, corners included, against the player's block interaction range
        // measured from the eye position.
        boolean far = now.stream().anyMatch(p ->
            Reach.tooFar(at, mc.player.blockInteractionRange(), p));
        localError = far ? Optional.of(PlaceError.TOO_FAR) : preview.error();
    }

    /**
     * Resolve a chain end to a preview end: a split point on an existing edge, an existing
     * node, a block face, or a free point.
     */
    static ChainPreview.End resolve(Level level,
                                    CurveGraph graph,
                                    PlaceRequest.End e, boolean isStart) {
        Vec3d pos = new Vec3d(e.pos().x, e.pos().y, e.pos().z);
        if (e.split().isPresent()) {
            var s = e.split().get();
            var edge = graph.edge(s.edge()).orElse(null);
            // The split is used only when the edge exists and both its segment point and the next
            // point exist. Otherwise resolution falls through to the node and face checks below.
            if (edge != null && s.segment() >= 0 && s.segment() + 1 < edge.shape().points().size()) {
                Vec3d a = edge.shape().points().get(s.segment());
                Vec3d b = edge.shape().points().get(s.segment() + 1);
                // This is linear interpolation within the segment: a (0,0,0), b (2,0,0) and along
                // 0.25 give (0.5,0,0). The end has no node and records the edge id.
                return new ChainPreview.End(a.add(b.sub(a).scale(s.along())), -1L,
                    EndCondition.FREE, null, edge.id());
            }
        }
        if (e.node().isPresent()) {
            long id = e.node().getAsLong();
            var node = graph.node(id).orElse(null);
            // A node id the graph does not know becomes a free point at the requested position.
            if (node == null) return new ChainPreview.End(pos, -1L, EndCondition.FREE, null);
            var edges = graph.edgesAt(id);
            // A node with exactly one edge that is not a forced joint continues that edge's
            // direction; any other node end is free.
            EndCondition mine = EndCondition.FREE;
            // Example: a plain node with one edge gives the start end the negated exit direction,
            // while a closing end keeps the exit direction as it is.
            if (edges.size() == 1 && !node.forceJoint()) {
                Vec3d exit = CurveGraph.exitDirection(edges.get(0), id);
                mine = new EndCondition(isStart ? exit.scale(-1.0) : exit);
            }
            return new ChainPreview.End(node.pos(), id, mine, null);
        }
        if (e.face().isPresent()) {
            var f = e.face().get();
            Direction dir = f.dir();
            Vec3d normal = new Vec3d(dir.getStepX(), dir.getStepY(), dir.getStepZ());
            // A start end leaves along the face normal and a closing end arrives against it, so
            // both run perpendicular to the clicked face.
            EndCondition mine = new EndCondition(isStart ? normal : normal.scale(-1));
            // On a pipe block the end sits at the centre of the clicked face; other blocks
            // keep the hit point and get a face attachment.
            if (level.getBlockState(f.pos()).getBlock() instanceof PipeBlock) {
                // Example: block (3,64,5) clicked on its top face, with normal (0,1,0), gives
                // (3.5,65.0,5.5).
                Vec3d center = new Vec3d(f.pos().getX() + 0.5 + 0.5 * normal.x(),
                    f.pos().getY() + 0.5 + 0.5 * normal.y(), f.pos().getZ() + 0.5 + 0.5 * normal.z());
                return new ChainPreview.End(center, -1L, mine, null);
            }
            return new ChainPreview.End(pos, -1L, mine, new FaceAttachment(
                f.pos().getX(), f.pos().getY(), f.pos().getZ(), dir.ordinal()));
        }
        // With no usable split, node or face, the end is a free point at the target position.
        return new ChainPreview.End(pos, -1L, EndCondition.FREE, null);
    }

    @SubscribeEvent
    public static void render(ExtractLevelRenderStateEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn unless curved input is active for this client.
        if (mc.level == null || mc.player == null || !CurveInput.active(mc)) return;
        Vec3 cam = event.getCamera().position();
        Vec3d origin = new Vec3d(cam.x, cam.y, cam.z);
        // The fresh pose has identity transforms, so positions are made camera-relative by
        // subtracting origin instead.
        PoseStack pose = new PoseStack();
        WorldGeometry buffers = WorldGeometry.capture(event);
        // The hovered target: where the next point will land.
        CurveTarget target = CurveHighlight.current();
        // Error colour when the preview is invalid, otherwise the pipe type's accent.
        boolean bad = localError.isPresent();
        // The mask removes any alpha bits from the accent, so colour stays plain RGB like BAD.
        int colour = bad ? BAD : (Theme.accent(CurvePlacer.drawingType())) & 0xFFFFFF;

        // Ghost tube along the solved spans, without the inner glass skin.
        if (preview != null && !preview.spans().isEmpty()) {
            // This translucent block-atlas type lets the per-vertex alpha of 150 out of 255 show
            // the world through the ghost tube.
            RenderType ghost = RenderTypes.entityTranslucentCullItemTarget(TextureAtlas.LOCATION_BLOCKS);
            VertexConsumer out = buffers.getBuffer(ghost);
            Matrix4f m = pose.last().pose();
            Matrix3f n = pose.last().normal();
            for (SolvedSpan span : preview.spans()) {
                // Each span is meshed separately with EndStyle.NONE at both ends, and quads of the
                // inner glass part are skipped.
                for (var q : TubeMesh.edge(span.points(),
                        TubeMesh.EndStyle.NONE,
                        TubeMesh.EndStyle.NONE)) {
                    if (q.part() == MeshPart.GLASS_INNER) continue;
                    TextureAtlasSprite s = CurveRenderer.sprite(CurveRenderer.texture(CurvePlacer.drawingType(), q.part()));
                    CurveRenderer.quad(out, m, n, origin, q, s, colour, 150,
                        15728880); // full-bright light
                }
            }
            // The ghost batch is flushed here, before the line buffer is requested.
            buffers.endBatch(ghost);
        }

        VertexConsumer lines = buffers.getBuffer(RenderTypes.lines());
        // Straight error lines when the preview has no solved span.
        if (preview != null && preview.spans().isEmpty()) {
            // Joins consecutive stored points, from the start through the corners to the target.
            for (int i = 0; i + 1 < points.size(); i++)
                line(pose, lines, origin, points.get(i), points.get(i + 1), BAD);
        }
        // The target cursor: a small box at the target point in the preview colour.
        if (target != null) {
            Vec3d p = target.pos.sub(origin);
            // Half-width of the cursor box in blocks; the box is centred on the camera-relative
            // target.
            double r = 0.06;
            // The channels are scaled from 0–255 to 0–1 floats for lineBox.
            WorldGeometry.lineBox(pose, lines,
                new AABB(p.x() - r, p.y() - r, p.z() - r, p.x() + r, p.y() + r, p.z() + r),
                ((colour >> 16) & 0xFF) / 255f, ((colour >> 8) & 0xFF) / 255f, (colour & 0xFF) / 255f, 1f);
        }
        buffers.endBatch(RenderTypes.lines());
    }

    private static void line(PoseStack pose, VertexConsumer out, Vec3d origin, Vec3d a, Vec3d b, int rgb) {
        Vec3d p = a.sub(origin);
        Vec3d q = b.sub(origin);
        // The unit direction of the segment is written as the normal of both vertices.
        Vec3d d = b.sub(a).normalize();
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int bl = rgb & 0xFF;
        var m = pose.last().pose();
        out.addVertex(m, (float) p.x(), (float) p.y(), (float) p.z()).setColor(r, g, bl, 255).setNormal((float) d.x(), (float) d.y(), (float) d.z());
        out.addVertex(m, (float) q.x(), (float) q.y(), (float) q.z()).setColor(r, g, bl, 255).setNormal((float) d.x(), (float) d.y(), (float) d.z());
    }

}
