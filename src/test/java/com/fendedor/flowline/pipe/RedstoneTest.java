/*
 * Each test builds one item pipe between a chest of 64 diamonds and an empty chest, ticks the
 * server, and checks how the extracting west side responds to redstone modes. It also checks the
 * signal the pipe gives for each output setting and how a sleeping side resumes. JUnit makes a new
 * instance for each test method, so the fields give every test its own line. power places or
 * removes a redstone block directly above the pipe. That spot both feeds the pipe a signal and is
 * where the pipe's own signal is read back.
 */
package com.fendedor.flowline.pipe;

import static com.fendedor.flowline.pipe.Rig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendedor.flowline.GameServer;
import com.fendedor.flowline.filter.FilterEntry;
import com.fendedor.flowline.registry.ModBlocks;
import com.fendedor.flowline.test.TestItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Redstone control of an extracting side, the signal its pipe gives, and sleeping without targets. */
class RedstoneTest {
    /**
     * source holds 64 diamonds in slot 0 of at least four slots, since Rig.items never makes
     * fewer; target starts empty.
     */
    private final TestItems source = items(new ItemStack(Items.DIAMOND, 64)), target = items();
    /**
     * Rig.line puts the single pipe between the two chests and sets its west side, which faces
     * source, to extract.
     */
    private final PipeBlockEntity pipe = line(ModBlocks.ITEM_PIPE, 1, source, target);
    private final SideConfig side = pipe.side(Direction.WEST);
    /**
     * The block over the pipe, used both to power the pipe and to read its output through
     * hasNeighborSignal.
     */
    private final BlockPos above = pipe.getBlockPos().above();

    private void power(boolean on) {
        // setBlockAndUpdate notifies neighbours, so the pipe learns of the change within the call,
        // not only on its next tick.
        LEVEL.setBlockAndUpdate(above, (on ? Blocks.REDSTONE_BLOCK : Blocks.AIR).defaultBlockState());
    }

    @Test
    void aSideThatRequiresASignalWaitsForOneAndWakesWhenItComes() {
        side.redstone = RedstoneMode.REQUIRE_SIGNAL;
        // A hundred unpowered ticks must move nothing under REQUIRE_SIGNAL.
        GameServer.tick(100);
        assertEquals(0, count(target, Items.DIAMOND));
        power(true);
        GameServer.tick(2);
        // Two ticks after powering, the interval is already at or below the start pace for the
        // side's speed count, so the neighbour change reset it rather than letting an idle
        // interval run out.
        assertTrue(side.interval <= Pacing.start(side.speedCount), "the change next to the pipe wakes it; interval " + side.interval);
        GameServer.tick(40);
        assertTrue(count(target, Items.DIAMOND) > 0);
    }

    @Test
    void pulseMovesOneStepPerRisingEdge() {
        side.redstone = RedstoneMode.PULSE;
        // Forty unpowered ticks come first, so the later power-up is a clean rising edge.
        GameServer.tick(40);
        power(true);
        GameServer.tick(40);
        // Keeping the signal for forty ticks yields exactly one diamond.
        assertEquals(1, count(target, Items.DIAMOND), "a held signal gives one step");
        power(false);
        // Dropping and raising the signal gives a second rising edge, which makes the count 2.
        GameServer.tick(2);
        power(true);
        GameServer.tick(2);
        assertEquals(2, count(target, Items.DIAMOND));
    }

    @Test
    void thePipeSignalsWhileItsSideMovesOrIsStuck() {
        side.signal = RedstoneOutput.STUCK;
        // An inverted diamond rule on the east insert side refuses every diamond, so the source
        // can never deliver.
        pipe.side(Direction.EAST).setEntry(0, FilterEntry.ofItem("minecraft:diamond").withInvert(true));
        GameServer.tick(60);
        assertTrue(LEVEL.hasNeighborSignal(above), "stuck: the target refuses what the source holds");
        // Still blocked, so the MOVING output gives no signal.
        side.signal = RedstoneOutput.MOVING;
        GameServer.tick(60);
        assertFalse(LEVEL.hasNeighborSignal(above));
        // Clearing the rule lets diamonds flow again, so MOVING signals.
        pipe.side(Direction.EAST).setEntry(0, null);
        GameServer.tick(60);
        assertTrue(LEVEL.hasNeighborSignal(above), "moving");
        // Both chests are removed and the check runs with no tick in between, so the block updates
        // alone must clear the signal.
        for (Direction d : new Direction[] {Direction.WEST, Direction.EAST})
            LEVEL.setBlockAndUpdate(pipe.getBlockPos().relative(d), Blocks.AIR.defaultBlockState());
        assertFalse(LEVEL.hasNeighborSignal(above), "a pipe attached to no block stops signalling");
    }

    @Test
    void aSleepingSideWakesWhenItsNetworkChanges() {
        TestItems later = items();
        // Two item pipes going east, where Rig.row makes the first pipe's west side extract.
        PipeBlockEntity lone = row(GameServer.area().relative(Direction.EAST), ModBlocks.ITEM_PIPE, 2);
        // Eight diamonds sit west of the first pipe, and nothing anywhere can receive them.
        chest(lone.getBlockPos().relative(Direction.WEST), items(new ItemStack(Items.DIAMOND, 8)), null, null);
        GameServer.tick(40);
        // Forty ticks with no target put the extracting side to sleep.
        assertTrue(lone.side(Direction.WEST).sleeping);
        // the chest comes next to the second pipe, so only the network change can wake the first
        chest(last(lone, 2).getBlockPos().relative(Direction.EAST), later, null, null);
        GameServer.tick(100);
        // Within 100 ticks the new chest has diamonds, so the sleeping side resumed.
        assertTrue(count(later, Items.DIAMOND) > 0);
    }
}
