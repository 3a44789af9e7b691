package com.fendedor.flowline.pipe;

import com.fendedor.flowline.GameServer;
import com.fendedor.flowline.test.AuditGameTests;
import com.fendedor.flowline.test.TestEnergy;
import com.fendedor.flowline.test.TestItems;
import com.fendedor.flowline.test.TestTank;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

/** Small builders shared by the pipe tests: chests with test handlers, rows of pipes. */
final class Rig {
    static final ServerLevel LEVEL = GameServer.level();

    private Rig() {}

    /** A chest whose block entity exposes the given handlers; any may be null. */
    static void chest(BlockPos pos, @Nullable TestItems items, @Nullable TestTank fluids, @Nullable TestEnergy energy) {
        LEVEL.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
        LEVEL.setBlockEntity(new AuditGameTests.ResourceChest(pos, items, fluids, energy));
    }

    /** n pipes going east from start; the first one's west side extracts. */
    static PipeBlockEntity row(BlockPos start, Supplier<? extends Block> pipe, int n) {
        for (int i = 0; i < n; i++) LEVEL.setBlockAndUpdate(start.relative(Direction.EAST, i), pipe.get().defaultBlockState());
        PipeBlockEntity first = pipe(start);
        PipeBlock.setMode(first, Direction.WEST, SideMode.EXTRACT, null);
        return first;
    }

    /** Chest (source) - n pipes - chest (target) along x from a fresh area; returns the first pipe. */
    static PipeBlockEntity line(Supplier<? extends Block> pipe, int n, TestItems source, TestItems target) {
        BlockPos a = GameServer.area();
        chest(a, source, null, null);
        chest(a.relative(Direction.EAST, n + 1), target, null, null);
        return row(a.relative(Direction.EAST), pipe, n);
    }

    static PipeBlockEntity pipe(BlockPos pos) {
        return (PipeBlockEntity) LEVEL.getBlockEntity(pos);
    }

    /** The pipe at the other end of a row of n, beginning with first. */
    static PipeBlockEntity last(PipeBlockEntity first, int n) {
        return pipe(first.getBlockPos().relative(Direction.EAST, n - 1));
    }

    static TestItems items(ItemStack... stacks) {
        TestItems items = new TestItems(Math.max(4, stacks.length));
        for (int i = 0; i < stacks.length; i++) items.setStackInSlot(i, stacks[i]);
        return items;
    }

    static int count(TestItems items, net.minecraft.world.item.Item item) {
        int n = 0;
        for (int i = 0; i < items.size(); i++) if (items.getStackInSlot(i).is(item)) n += items.getStackInSlot(i).getCount();
        return n;
    }

    static TestTank tank(Fluid fluid, int amount) {
        TestTank tank = new TestTank(4000);
        if (amount > 0) tank.fill(new FluidStack(fluid, amount), IFluidHandler.FluidAction.EXECUTE);
        return tank;
    }

    static TestEnergy battery(int amount) {
        return new TestEnergy(100_000, 100_000, 100_000, amount);
    }
}
