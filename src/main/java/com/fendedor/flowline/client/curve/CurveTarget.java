/*
 * Resolves what the player's sight line points at for curve editing. find clips the ray against
 * block outlines, scans every graph node for the nearest one the ray passes within NODE_PICK of,
 * and asks the graph for its nearest edge hit; choose then ranks the three distances. The chosen
 * kind shapes the result: node and edge targets carry ids and hit data, and block faces are pinned
 * to a pipe face centre or grid-snapped on the face. An air target stops short of any hit block
 * and may snap to a free grid candidate in that cell.
 */
package com.fendedor.flowline.client.curve;

import com.fendedor.flowline.client.ClientCurves;
import com.fendedor.flowline.curve.Aabb;
import com.fendedor.flowline.curve.CurveNode;
import com.fendedor.flowline.curve.CurveRules;
import com.fendedor.flowline.curve.GridCandidates;
import com.fendedor.flowline.curve.GridMode;
import com.fendedor.flowline.curve.RayHit;
import com.fendedor.flowline.curve.Vec3d;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The target struck by the sight line, with one priority chain: nodes first, then edges,
 * then blocks, then open air.
 */
public final class CurveTarget {

    public enum Kind {
        /** An existing node. */
        NODE,
        /** An existing edge. */
        EDGE,
        /** The face of an existing pipe block. */
        PIPE_FACE,
        /** The face of any other block. */
        BLOCK_FACE,
        /** Open air. */
        AIR
    }

    /** How close to a node the sight line must pass. */
    public static final double NODE_PICK = CurveRules.RADIUS * Math.sqrt(2.0);

    /**
     * Fields that do not apply to the kind hold -1 for ids and segment and 0 for along; blockPos
     * and face are set only for PIPE_FACE and BLOCK_FACE.
     */
    public final Kind kind;
    public final long nodeId;
    public final long edgeId;
    public final int segment;
    public final double along;
    public final Vec3d pos;
    public final @Nullable BlockPos blockPos;
    public final @Nullable Direction face;

    private CurveTarget(Kind kind, long nodeId, long edgeId, int segment, double along,
            Vec3d pos, @Nullable BlockPos blockPos, @Nullable Direction face) {
        this.kind = kind;
        this.nodeId = nodeId;
        this.edgeId = edgeId;
        this.segment = segment;
        this.along = along;
        this.pos = pos;
        this.blockPos = blockPos;
        this.face = face;
    }

    public static CurveTarget air(Vec3d pos) {
        return new CurveTarget(Kind.AIR, -1, -1, -1, 0, pos, null, null);
    }

    /** Resolves the hit from the candidate distances; a node gets a slack so it wins a near
     * contact with an edge. */
    public static Kind choose(double nodeDist, double edgeDist, double blockDist, boolean snap) {
        if (!snap) return Kind.AIR;
        // A node wins ties with the block and may be up to NODE_PICK (about 0.265) farther than an
        // edge: node 3.2, edge 3.0 and block 5 give NODE, while node 3.3 gives EDGE. The finite
        // check keeps a total miss, where every distance is infinite, from choosing NODE.
        if (nodeDist <= blockDist && nodeDist <= edgeDist + NODE_PICK
                && nodeDist < Double.POSITIVE_INFINITY) return Kind.NODE;
        // The comparison is strict, so an edge at exactly the block's distance loses to the block.
        if (edgeDist < blockDist) return Kind.EDGE;
        if (blockDist < Double.POSITIVE_INFINITY) return Kind.BLOCK_FACE;
        return Kind.AIR;
    }

    /** Raycast one world-space line and compose the target. */
    public static CurveTarget find(net.minecraft.world.level.Level level, ClientCurves curves,
            @Nullable Entity viewer, Vec3d eye, Vec3d look, double reach,
            GridMode grid, boolean snap) {
        Vec3 from = new Vec3(eye.x(), eye.y(), eye.z());
        Vec3 to = from.add(look.x() * reach, look.y() * reach, look.z() * reach);
        // OUTLINE clips against block outline shapes, and fluids are ignored.
        BlockHitResult block = level.clip(new ClipContext(from, to,
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, viewer));
        boolean hitBlock = block.getType() == HitResult.Type.BLOCK;
        double blockDist = hitBlock ? block.getLocation().distanceTo(from) : Double.POSITIVE_INFINITY;

        // Nearest node within reach whose pick radius the ray passes through.
        CurveNode bestNode = null;
        double nodeDist = Double.POSITIVE_INFINITY;
        for (CurveNode node : curves.graph().nodes()) {
            Vec3d rel = node.pos().sub(eye);
            // t is the ray parameter of the node's closest approach (rel projected onto look);
            // nodes behind the eye, beyond reach or no nearer than the current best are skipped,
            // so the loop keeps the nearest qualifying node.
            double t = rel.dot(look);
            if (t <= 0 || t > reach || t >= nodeDist) continue;
            // Squared perpendicular distance from node to ray, compared with NODE_PICK squared to
            // avoid a square root.
            double off = rel.addScaled(look, -t).lengthSq();
            if (off > NODE_PICK * NODE_PICK) continue;
            bestNode = node;
            nodeDist = t;
        }

        Optional<RayHit> edgeHit = curves.graph().raycast(eye, look, reach);
        double edgeDist = edgeHit.map(hit -> hit.distance()).orElse(Double.POSITIVE_INFINITY);
        Kind kind = choose(nodeDist, edgeDist, blockDist, snap);

        return switch (kind) {
            case NODE -> new CurveTarget(Kind.NODE, bestNode.id(), -1, -1, 0, bestNode.pos(),
                    null, null);
            case EDGE -> {
                var hit = edgeHit.get();
                yield new CurveTarget(Kind.EDGE, -1, hit.edgeId(), hit.segment(), hit.along(),
                        hit.point(), null, null);
            }
            // choose never returns PIPE_FACE; this branch turns BLOCK_FACE into it once it has
            // looked at the struck block.
            case BLOCK_FACE -> {
                BlockPos pos = block.getBlockPos();
                Direction dir = block.getDirection();
                Vec3 at = block.getLocation();
                // Pipe faces pin to the face centre; anything else snaps on the hit face.
                boolean pipe = level.getBlockState(pos).getBlock() instanceof com.fendedor.flowline.pipe.PipeBlock;
                Vec3d point = pipe ? faceCentre(pos, dir)
                        : onFace(level, pos, dir, new Vec3d(at.x, at.y, at.z), grid);
                yield new CurveTarget(pipe ? Kind.PIPE_FACE : Kind.BLOCK_FACE,
                        -1, -1, -1, 0, point, pos, dir);
            }
            default -> {
                // Air stops 0.1875 + 0.01 short of a hit block, clamped at 0, so a block at 4.0
                // gives a depth of 3.8025; with no block the full reach is used.
                double depth = hitBlock ? Math.max(0, blockDist - CurveRules.RADIUS - 0.01) : reach;
                Vec3d end = eye.addScaled(look, depth);
                // The grid cell is the one in front of the struck face, or, in open air, the cell
                // containing the end point.
                BlockPos cell = hitBlock
                        ? block.getBlockPos().relative(block.getDirection())
                        : BlockPos.containing(end.x(), end.y(), end.z());
                if (grid != GridMode.OFF) {
                    // The cell's candidates are filtered against the outline boxes of its 3x3x3
                    // neighbourhood, and pick chooses one from eye and look; if none remain, the
                    // plain end point is used.
                    List<Vec3d> free = GridCandidates.free(
                            GridCandidates.of(grid, cell.getX(), cell.getY(), cell.getZ()),
                            outlines(level, cell));
                    var pick = GridCandidates.pick(free, eye, look);
                    if (pick.isPresent()) yield air(pick.get());
                }
                yield air(end);
            }
        };
    }

    /** Centre of the given face of the block. */
    private static Vec3d faceCentre(BlockPos pos, Direction dir) {
        // A hit on face UP of block (2, 64, 5) yields (2.5, 65.0, 5.5).
        return new Vec3d(pos.getX() + 0.5 + dir.getStepX() * 0.5,
                pos.getY() + 0.5 + dir.getStepY() * 0.5,
                pos.getZ() + 0.5 + dir.getStepZ() * 0.5);
    }

    /** Strike point snapped to quarter blocks within the block's outline, kept on the hit face. */
    private static Vec3d onFace(net.minecraft.world.level.Level level, BlockPos pos,
            Direction dir, Vec3d hit, GridMode grid) {
        // OFF keeps the exact hit, and an empty shape has no box to clamp into.
        if (grid == GridMode.OFF) return hit;
        VoxelShape shape = level.getBlockState(pos).getShape(level, pos);
        if (shape.isEmpty()) return hit;
        AABB box = shape.bounds().move(pos);
        double x = snap(hit.x(), box.minX, box.maxX);
        double y = snap(hit.y(), box.minY, box.maxY);
        double z = snap(hit.z(), box.minZ, box.maxZ);
        // The coordinate on the face's axis keeps the exact hit value, so the point stays on the
        // face while the other two are snapped.
        return switch (dir.getAxis()) {
            case X -> new Vec3d(hit.x(), y, z);
            case Y -> new Vec3d(x, hit.y(), z);
            case Z -> new Vec3d(x, y, hit.z());
        };
    }

    private static double snap(double v, double min, double max) {
        // Rounds to the nearest quarter, then clamps into [min, max]: 10.37 gives 10.25, and 10.9
        // in a box ending at 10.5 gives 10.5.
        double r = Math.round(v * 4.0) / 4.0;
        return Math.max(min, Math.min(max, r));
    }

    private static List<Aabb> outlines(net.minecraft.world.level.Level level, BlockPos cell) {
        List<Aabb> boxes = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(cell.offset(-1, -1, -1), cell.offset(1, 1, 1))) {
            VoxelShape shape = level.getBlockState(p).getShape(level, p);
            for (AABB b : shape.toAabbs()) {
                // Shapes are block-local, so each box is offset by its block position to match the
                // world-space candidates.
                boxes.add(new Aabb(b.minX + p.getX(), b.minY + p.getY(), b.minZ + p.getZ(),
                        b.maxX + p.getX(), b.maxY + p.getY(), b.maxZ + p.getZ()));
            }
        }
        return boxes;
    }
}
