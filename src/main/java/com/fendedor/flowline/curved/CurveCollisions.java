/*
 * Answers curved-pipe collision questions for both logical sides by taking the curve graph from
 * the server's saved data or from the client mirror. Every query turns Minecraft's block position
 * or AABB into the graph's own Aabb, asks the graph for the segment boxes near it, and then tests
 * each of them exactly. The boolean checks stop at the first overlap, while with() breaks the
 * nearby segments into thin axis-aligned pieces and adds them to a collision list.
 */
package com.fendedor.flowline.curved;

import com.fendedor.flowline.client.ClientCurves;
import com.fendedor.flowline.curve.Aabb;
import com.fendedor.flowline.curve.CurveGraph;
import com.fendedor.flowline.curve.CurveVoxels;
import com.fendedor.flowline.curve.SegmentBox;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * Collision contributions of the <b>curved</b> pipe network.
 *
 * <p>Answers client <em>and</em> server collision questions from the level's curve graph
 * (server-side saved data, or the client mirror). Only segment boxes near the query are looked
 * at, never the graph's whole edge set.
 */
public final class CurveCollisions {

    /**
     * Slice size passed to CurveVoxels.boxes when with() breaks a segment into collision pieces; a
     * smaller value gives more and finer pieces per segment.
     */
    private static final double SLICE = 0.03125;

    private CurveCollisions() {}

    @Nullable
    private static CurveGraph graph(Level level) {
        if (level instanceof ServerLevel server) {
            return CurveData.get(server).graph();
        }
        // A level that is neither a ServerLevel nor client-side has no graph, so every query below
        // returns false or leaves the list as it was.
        return level.isClientSide() ? ClientCurves.INSTANCE.graph() : null;
    }

    /** Whether any curved-pipe segment occupies the block position. */
    public static boolean occupies(Level level, BlockPos pos) {
        CurveGraph graph = graph(level);
        if (graph == null || graph.edges().isEmpty()) return false;
        // The unit cell is pulled in by 1e-6 on each side, so a segment that only touches a face
        // of the block, such as one ending exactly at x = pos.getX() + 1, does not count as
        // occupying it.
        Aabb cell = new Aabb(pos.getX(), pos.getY(), pos.getZ(),
                pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1).inflate(-1.0e-6);
        for (SegmentBox sb : graph.boxesNear(cell)) {
            if (sb.box().overlaps(cell)) return true;
        }
        return false;
    }

    /** Whether any curved-pipe segment intersects the given AABB. */
    public static boolean overlaps(Level level, AABB area) {
        CurveGraph graph = graph(level);
        if (graph == null || graph.edges().isEmpty()) return false;
        Aabb query = new Aabb(area.minX, area.minY, area.minZ, area.maxX, area.maxY, area.maxZ);
        for (SegmentBox sb : graph.boxesNear(query)) {
            if (sb.box().overlaps(query)) return true;
        }
        return false;
    }

    /** Whether any curved-pipe segment intersects the given shape. */
    public static boolean overlaps(Level level, VoxelShape shape) {
        // Tests each box of the shape separately and looks up the graph again each time; an empty
        // shape yields false.
        for (AABB piece : shape.toAabbs()) {
            if (overlaps(level, piece)) return true;
        }
        return false;
    }

    /**
     * Append the curved-pipe voxels near {@code area} to a collision list. Returns the list
     * unchanged (the same instance) when nothing is nearby so the common case allocates nothing.
     */
    public static List<VoxelShape> with(Level level, AABB area, List<VoxelShape> shapes) {
        CurveGraph graph = graph(level);
        if (graph == null || graph.edges().isEmpty()) return shapes;
        Aabb query = new Aabb(area.minX, area.minY, area.minZ, area.maxX, area.maxY, area.maxZ);
        List<VoxelShape> out = null;
        for (SegmentBox sb : graph.boxesNear(query)) {
            // This cheap test against the segment's bounds comes first, so segments that don't
            // reach the query are never split into pieces.
            if (!sb.box().bounds().intersects(query)) continue;
            for (Aabb piece : CurveVoxels.boxes(sb.box(), SLICE)) {
                if (!piece.intersects(query)) continue;
                // The caller's list is copied on the first hit and never changed, so the caller's
                // list stays as it was even when pieces are found.
                if (out == null) out = new ArrayList<>(shapes);
                out.add(Shapes.create(piece.minX(), piece.minY(), piece.minZ(),
                        piece.maxX(), piece.maxY(), piece.maxZ()));
            }
        }
        return out == null ? shapes : out;
    }
}
