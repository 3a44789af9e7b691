/*
 * Each frame, while level render state is extracted, walks the client curve graph and queues
 * textured quads for every edge whose cached bounds lie in the camera frustum, then for every node
 * the mesh cache marks as a joint. MeshCache supplies the bounds and prebuilt quad lists, and it
 * is pruned whenever the ClientCurves version changes. draw picks a sprite and a solid or
 * translucent buffer for each quad part and samples world light at the quad's centre; quad and
 * vertex write camera-relative corners. Both batches are ended once, after all geometry is queued.
 */
package com.fendedor.flowline.client.curve;

import com.fendedor.flowline.client.ClientCurves;
import com.fendedor.flowline.client.WorldGeometry;
import com.fendedor.flowline.client.ui.Theme;
import com.fendedor.flowline.curve.Aabb;
import com.fendedor.flowline.curve.CurveEdge;
import com.fendedor.flowline.curve.MeshPart;
import com.fendedor.flowline.curve.MeshQuad;
import com.fendedor.flowline.curve.Vec3d;
import com.fendedor.flowline.network.curve.CurveEdgesPayload;
import com.fendedor.flowline.pipe.PipeType;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Draws the curve edges and joints that are visible to the camera. */
@EventBusSubscriber(modid = "flowline", value = Dist.CLIENT)
public final class CurveRenderer {

    public static final MeshCache CACHE = new MeshCache(ClientCurves.INSTANCE);

    private static final Identifier RAIL = Identifier.fromNamespaceAndPath("flowline", "block/pipe_rail");
    /**
     * Last ClientCurves version seen; starting at -1 makes the first frame prune unless version()
     * itself returns -1.
     */
    private static int seenVersion = -1;

    private CurveRenderer() {}

    @SubscribeEvent
    public static void render(ExtractLevelRenderStateEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        ClientCurves curves = ClientCurves.INSTANCE;
        if (curves.version() != seenVersion) {
            seenVersion = curves.version();
            CACHE.prune();
        }
        // This is checked after the prune, so a graph that has just emptied still gets its cache
        // pruned.
        if (curves.graph().edges().isEmpty()) return;

        var camera = event.getCamera();
        var frustum = event.getFrustum();
        net.minecraft.world.phys.Vec3 cam = camera.position();
        // The fresh PoseStack holds identity matrices; the camera offset is applied instead by
        // quad subtracting origin from every corner.
        PoseStack pose = new PoseStack();
        Vec3d origin = new Vec3d(cam.x, cam.y, cam.z);

        WorldGeometry buffers = WorldGeometry.capture(event);
        RenderType solid = RenderTypes.entitySolid(TextureAtlas.LOCATION_BLOCKS);
        RenderType glass = RenderTypes.entityTranslucentCullItemTarget(TextureAtlas.LOCATION_BLOCKS);

        for (CurveEdge edge : curves.graph().edges()) {
            CurveEdgesPayload.EdgeSync sync = curves.edge(edge.id());
            Aabb bounds = CACHE.bounds(edge.id());
            // An edge is drawn only when it has sync data (type and colour) and cached bounds, and
            // those bounds, converted by aabb, touch the frustum; joints below are not
            // frustum-tested.
            if (sync == null || bounds == null || !frustum.isVisible(aabb(bounds))) continue;
            draw(pose, buffers, solid, glass, mc.level, origin,
                    CACHE.edge(edge.id()), sync.type(), railColor(sync));
        }
        for (com.fendedor.flowline.curve.CurveNode node : curves.graph().nodes()) {
            if (!CACHE.isJoint(node.id())) continue;
            var at = curves.graph().edgesAt(node.id());
            // A joint takes its pipe type and colour from the first edge listed at its node; a
            // node with no edges, or whose first edge has no sync data, is skipped.
            CurveEdgesPayload.EdgeSync first = at.isEmpty() ? null : curves.edge(at.get(0).id());
            if (first == null) continue;
            draw(pose, buffers, solid, glass, mc.level, origin,
                    CACHE.joint(node.id()), first.type(), railColor(first));
        }
        // Each render type is ended once, after every edge and joint is queued, with the
        // translucent batch after the solid one.
        buffers.endBatch(solid);
        buffers.endBatch(glass);
    }

    /**
     * Colour -1 means no dye: the theme accent for the pipe type is used with its top byte masked
     * off, so 0xFF3366CC becomes 0x3366CC; any other value is a dye id, whose diffuse colour is
     * used.
     */
    static int railColor(CurveEdgesPayload.EdgeSync sync) {
        return sync.color() == -1
                ? Theme.accent(sync.type()) & 0xFFFFFF
                : DyeColor.byId(sync.color()).getTextureDiffuseColor();
    }

    static AABB aabb(Aabb b) {
        return new AABB(b.minX(), b.minY(), b.minZ(), b.maxX(), b.maxY(), b.maxZ());
    }

    static TextureAtlasSprite sprite(Identifier id) {
        return Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS).getSprite(id);
    }

    /**
     * RAIL and JOINT share the single pipe_rail texture, and both glass parts share one per-type
     * glass texture; COLLAR and RING use per-type collar and extract textures named from the
     * type's serialized name plus _pipe.
     */
    static Identifier texture(PipeType type, MeshPart part) {
        String prefix = type.getSerializedName() + "_pipe";
        return switch (part) {
            case RAIL -> RAIL;
            case GLASS, GLASS_INNER ->
                Identifier.fromNamespaceAndPath("flowline", "block/" + prefix + "_glass");
            case JOINT -> RAIL;
            case COLLAR -> Identifier.fromNamespaceAndPath("flowline", "block/" + prefix + "_collar");
            case RING -> Identifier.fromNamespaceAndPath("flowline", "block/" + prefix + "_extract");
        };
    }

    static void draw(PoseStack pose, MultiBufferSource buffers, RenderType solid, RenderType glass,
            net.minecraft.world.level.Level level, Vec3d origin, List<MeshQuad> quads, PipeType type, int tint) {
        Matrix4f matrix = pose.last().pose();
        Matrix3f normals = pose.last().normal();
        var solidOut = buffers.getBuffer(solid);
        var glassOut = buffers.getBuffer(glass);
        // Sprites are looked up lazily, at most once per part per call, indexed by part ordinal.
        var sprites = new TextureAtlasSprite[MeshPart.values().length];
        for (MeshQuad q : quads) {
            MeshPart part = q.part();
            if (sprites[part.ordinal()] == null) sprites[part.ordinal()] = sprite(texture(type, part));
            var s = sprites[part.ordinal()];
            boolean isGlass = part == MeshPart.GLASS || part == MeshPart.GLASS_INNER;
            // Only rail and joint quads take the tint; other parts get white, so their texture
            // colours pass through unchanged.
            int rgb = part == MeshPart.RAIL || part == MeshPart.JOINT ? tint : 0xFFFFFF;
            // World light where the quad actually sits.
            Vec3d c = q.a().add(q.b()).add(q.c()).add(q.d()).scale(0.25);
            // The centre is the mean of the four corners, and containing floors it, so a quad
            // centred at (3.9, 64.2, -0.5) samples block (3, 64, -1).
            int light = LevelRenderer.getLightCoords(level, BlockPos.containing(c.x(), c.y(), c.z()));
            quad(isGlass ? glassOut : solidOut, matrix, normals, origin, q, s, rgb, 255, light);
        }
    }

    static void quad(VertexConsumer out, Matrix4f matrix, Matrix3f normals, Vec3d origin, MeshQuad q,
            TextureAtlasSprite s, int rgb, int alpha, int light) {
        // Splits packed 0xRRGGBB into channels; 0x3366CC gives r 51, g 102, b 204.
        int r = rgb >> 16 & 0xFF;
        int g = rgb >> 8 & 0xFF;
        int b = rgb & 0xFF;
        // Mesh UVs are in 0-16 pixel units; dividing by 16 gives the 0-1 fraction that getU and
        // getV map into the sprite's atlas region, so a u of 8 lands halfway across the sprite.
        float u0 = s.getU(q.u0() / 16f);
        float u1 = s.getU(q.u1() / 16f);
        float v0 = s.getV(q.v0() / 16f);
        float v1 = s.getV(q.v1() / 16f);
        // Corners go out in the order a, b, c, d with UVs (u0,v0), (u1,v0), (u1,v1), (u0,v1), so
        // mesh corner order must follow that layout; all four share the quad's normal.
        vertex(out, matrix, normals, q.a().sub(origin), q.normal(), r, g, b, alpha, u0, v0, light);
        vertex(out, matrix, normals, q.b().sub(origin), q.normal(), r, g, b, alpha, u1, v0, light);
        vertex(out, matrix, normals, q.c().sub(origin), q.normal(), r, g, b, alpha, u1, v1, light);
        vertex(out, matrix, normals, q.d().sub(origin), q.normal(), r, g, b, alpha, u0, v1, light);
    }

    private static void vertex(VertexConsumer out, Matrix4f matrix, Matrix3f normals, Vec3d p, Vec3d n,
            int r, int g, int b, int a, float u, float v, int light) {
        out.addVertex(matrix, (float) p.x(), (float) p.y(), (float) p.z())
                .setColor(r, g, b, a)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal((float) n.x(), (float) n.y(), (float) n.z());
    }
}
