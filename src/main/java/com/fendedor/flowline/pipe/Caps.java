/*
 * Looks up the item, fluid and energy handlers of one block face for a pipe type, giving null for
 * what the type does not carry. SideTick keeps one per extracting side as its source in SideConfig,
 * and PipeType makes one per target while moving.
 */
package com.fendedor.flowline.pipe;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

/**
 * The handlers of one block face. They are looked up on every use, so a handler the block swaps
 * without invalidating its capabilities is still followed.
 */
public final class Caps {
    private final PipeType type;
    private final ServerLevel level;
    private final BlockPos pos;
    private final Direction side;

    private Caps(PipeType type, ServerLevel level, BlockPos pos, Direction side) {
        this.type = type;
        this.level = level;
        this.pos = pos;
        this.side = side;
    }

    public static Caps create(PipeType type, ServerLevel level, BlockPos pos, Direction side) {
        return new Caps(type, level, pos, side);
    }

    public @Nullable ResourceHandler<ItemResource> items() {
        return type.carriesItems() ? level.getCapability(Capabilities.Item.BLOCK, pos, side) : null;
    }

    public @Nullable ResourceHandler<FluidResource> fluids() {
        return type.carriesFluid() ? level.getCapability(Capabilities.Fluid.BLOCK, pos, side) : null;
    }

    public @Nullable EnergyHandler energy() {
        return type.carriesEnergy() ? level.getCapability(Capabilities.Energy.BLOCK, pos, side) : null;
    }
}
