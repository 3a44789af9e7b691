/*
 * Each test builds a source chest, three pipes and a target chest, with each chest exposing any of
 * items, a tank and a battery through Rig.chest. It then ticks the server and checks that the pipe
 * type moves the contents end to end. In every array, index 0 is the source and index 1 the
 * target. An element left null, as in a bare new X[2], leaves that handler off the chest.
 */
package com.fendedor.flowline.pipe;

import static com.fendedor.flowline.pipe.Rig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fendedor.flowline.GameServer;
import com.fendedor.flowline.filter.FilterEntry;
import com.fendedor.flowline.registry.ModBlocks;
import com.fendedor.flowline.test.TestEnergy;
import com.fendedor.flowline.test.TestItems;
import com.fendedor.flowline.test.TestTank;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;

import org.junit.jupiter.api.Test;

/** Fluid, energy and universal pipes between tanks and batteries. */
class TransferTest {
    /** Source - three pipes - target, each end holding items, a tank and a battery; returns the first pipe. */
    private static PipeBlockEntity line(Supplier<? extends Block> pipe, TestItems[] items, TestTank[] tanks, TestEnergy[] batteries) {
        // The source chest sits at the area position; the target sits four blocks east, just past
        // pipes at offsets 1 to 3.
        BlockPos a = GameServer.area();
        chest(a, items[0], tanks[0], batteries[0]);
        chest(a.relative(Direction.EAST, 4), items[1], tanks[1], batteries[1]);
        // Rig.row sets the first pipe's west side, beside the source, to extract.
        return row(a.relative(Direction.EAST), pipe, 3);
    }

    @Test
    void fluidPipeEmptiesOneTankIntoTheOther() {
        // Rig.tank makes 4000-unit tanks; the source gets 3000 water and the target none.
        TestTank[] tanks = {tank(Fluids.WATER, 3000), tank(Fluids.WATER, 0)};
        line(ModBlocks.FLUID_PIPE, new TestItems[2], tanks, new TestEnergy[2]);
        GameServer.tick(300);
        // After 300 ticks all 3000 units have left the source and arrived in the target.
        assertEquals(0, tanks[0].getFluidAmount());
        assertEquals(3000, tanks[1].getFluidAmount());
    }

    @Test
    void energyPipeMovesEveryTickOnceMoving() {
        // Rig.battery gives 100000 capacity and transfer limits; the source starts at 50000.
        TestEnergy[] batteries = {battery(50_000), battery(0)};
        PipeBlockEntity first = line(ModBlocks.ENERGY_PIPE, new TestItems[2], new TestTank[2], batteries);
        GameServer.tick(25);
        // Within 25 ticks energy is flowing and the extracting side's interval has fallen to 1.
        assertEquals(1, first.side(Direction.WEST).interval, "moving energy runs again on the next tick");
        GameServer.tick(275);
        // With 275 more ticks, 300 in all, every one of the 50000 units has reached the target.
        assertEquals(50_000, batteries[1].getEnergyStored());
    }

    @Test
    void universalPipeCarriesItemsFluidAndEnergyInOneLine() {
        // One line carries three resources: 8 diamonds, 3000 water and 50000 energy.
        TestItems[] items = {items(new ItemStack(Items.DIAMOND, 8)), items()};
        TestTank[] tanks = {tank(Fluids.WATER, 3000), tank(Fluids.WATER, 0)};
        TestEnergy[] batteries = {battery(50_000), battery(0)};
        line(ModBlocks.UNIVERSAL_PIPE, items, tanks, batteries);
        GameServer.tick(300);
        assertEquals(8, count(items[1], Items.DIAMOND));
        assertEquals(3000, tanks[1].getFluidAmount());
        assertEquals(50_000, batteries[1].getEnergyStored());
    }

    @Test
    void universalPipeAppliesItemRulesToItemsAndFluidRulesToFluid() {
        // The source holds 4 stone and 4 dirt, and its tank holds 1000 water.
        TestItems[] items = {items(new ItemStack(Items.STONE, 4), new ItemStack(Items.DIRT, 4)), items()};
        TestTank[] tanks = {tank(Fluids.WATER, 1000), tank(Fluids.WATER, 0)};
        PipeBlockEntity first = line(ModBlocks.UNIVERSAL_PIPE, items, tanks, new TestEnergy[2]);
        // The east side of the third pipe faces the target chest, so its rules decide what the
        // target receives.
        SideConfig target = last(first, 3).side(Direction.EAST);
        // A dirt rule admits dirt, so stone has no rule that lets it in.
        target.setEntry(0, FilterEntry.ofItem("minecraft:dirt"));
        // The water rule is marked as a fluid rule, so it applies to the tank and not to items.
        target.setEntry(1, FilterEntry.ofItem("minecraft:water").withFluid(true));
        GameServer.tick(200);
        assertEquals(4, count(items[1], Items.DIRT));
        // Stone stays out of the target because only the dirt rule applies to items.
        assertEquals(0, count(items[1], Items.STONE));
        assertEquals(1000, tanks[1].getFluidAmount());
    }
}
