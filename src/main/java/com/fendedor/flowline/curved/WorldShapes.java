/*
 * Adapts a Minecraft Level to the BlockShapes interface, giving a block's collision or outline
 * shape as world-coordinate boxes. Both lookups check first that the position is loaded and
 * otherwise return an empty list, so unloaded areas read as empty space; loaded shapes go through
 * boxes for the offset.
 */
package com.fendedor.flowline.curved;

import com.fendedor.flowline.curve.Aabb;
import com.fendedor.flowline.curve.BlockShapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Block collision/outline boxes sampled from the live level, in world coordinates.
 * Unloaded blocks have no boxes.
 */
public final class WorldShapes implements BlockShapes {
    private final Level level;

    public WorldShapes(Level level) {
        this.level = level;
    }

    @Override
    public List<Aabb> collision(int x, int y, int z) {
        var pos = new BlockPos(x, y, z);
        if (!level.isLoaded(pos)) {
            return List.of();
        }
        return boxes(level.getBlockState(pos).getCollisionShape(level, pos), pos);
    }

    @Override
    public List<Aabb> outline(int x, int y, int z) {
        var pos = new BlockPos(x, y, z);
        if (!level.isLoaded(pos)) {
            return List.of();
        }
        return boxes(level.getBlockState(pos).getShape(level, pos), pos);
    }

    /** Offsets each box of the shape by the block position. */
    static List<Aabb> boxes(VoxelShape shape, BlockPos pos) {
        List<Aabb> boxes = new ArrayList<>();
        // Each box is local to its block, so a full cube at (2, 5, -3) becomes (2, 5, -3) to (3,
        // 6, -2).
        for (AABB b : shape.toAabbs()) {
            boxes.add(new Aabb(
                    b.minX + pos.getX(), b.minY + pos.getY(), b.minZ + pos.getZ(),
                    b.maxX + pos.getX(), b.maxY + pos.getY(), b.maxZ + pos.getZ()));
        }
        return boxes;
    }
}
