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
        if (!level.m_46749_(pos)) {
            return List.of();
        }
        return boxes(level.m_8055_(pos).m_60812_(level, pos), pos);
    }

    @Override
    public List<Aabb> outline(int x, int y, int z) {
        var pos = new BlockPos(x, y, z);
        if (!level.m_46749_(pos)) {
            return List.of();
        }
        return boxes(level.m_8055_(pos).m_60808_(level, pos), pos);
    }

    /** Offsets each box of the shape by the block position. */
    static List<Aabb> boxes(VoxelShape shape, BlockPos pos) {
        List<Aabb> boxes = new ArrayList<>();
        for (AABB b : shape.m_83299_()) {
            boxes.add(new Aabb(
                    b.f_82288_ + pos.m_123341_(), b.f_82289_ + pos.m_123342_(), b.f_82290_ + pos.m_123343_(),
                    b.f_82291_ + pos.m_123341_(), b.f_82292_ + pos.m_123342_(), b.f_82293_ + pos.m_123343_()));
        }
        return boxes;
    }
}
