/*
 * The tests put upgrades on pipe sides with installUpgrade, tick the server, and read the side's
 * fields or the chests. They check the side's interval against Pacing.start, items moved per step,
 * and how many filter rules count. They also check the dual upgrade, which lets an extracting side
 * receive what its rules allow, and what a side keeps when it leaves extract mode. dualLine builds
 * two pipes with a second extracting side at the far end and an output chest to its south. It
 * installs the dual upgrade there and returns that second pipe.
 */
package com.fendedor.flowline.pipe;

import static com.fendedor.flowline.pipe.Rig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendedor.flowline.GameServer;
import com.fendedor.flowline.filter.FilterEntry;
import com.fendedor.flowline.item.UpgradeType;
import com.fendedor.flowline.registry.ModBlocks;
import com.fendedor.flowline.registry.ModItems;
import com.fendedor.flowline.test.TestEnergy;
import com.fendedor.flowline.test.TestItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Upgrades in a side's slots: pace, amount per step, rule capacity and the dual upgrade. */
class UpgradeTest {
    /**
     * Each call makes a stack holding one upgrade item of the given type.
     */
    private static ItemStack upgrade(UpgradeType type) {
        return new ItemStack(ModItems.upgrade(type));
    }

    @Test
    void speedAndStackUpgradesQuickenThePaceAndMoveEightPerStep() {
        TestItems target = items();
        PipeBlockEntity first = line(ModBlocks.ITEM_PIPE, 1, items(new ItemStack(Items.DIAMOND, 64)), target);
        // Both upgrades are accepted on the extracting west side.
        assertTrue(first.installUpgrade(Direction.WEST, upgrade(UpgradeType.SPEED)));
        assertTrue(first.installUpgrade(Direction.WEST, upgrade(UpgradeType.STACK)));
        GameServer.tick(1);
        // After a single tick the interval is at or below the start pace for one speed upgrade.
        assertTrue(first.side(Direction.WEST).interval <= Pacing.start(1));
        // The loop ticks one at a time, up to 20 ticks, and stops at the first arrival, so the
        // count below is what one step moved.
        for (int t = 0; t < 20 && count(target, Items.DIAMOND) == 0; t++) GameServer.tick(1);
        // That first arrival is a batch of 8 because of the stack upgrade.
        assertEquals(8, count(target, Items.DIAMOND));
    }

    @Test
    void thePaceQuickensToAQuarterOfTheStartWhileWorkingAndSlowsToTwiceItWhileIdle() {
        PipeBlockEntity working = line(ModBlocks.ITEM_PIPE, 1, items(new ItemStack(Items.DIAMOND, 64)), items());
        // The idle line's source is empty, so its side never finds anything to move.
        PipeBlockEntity idle = line(ModBlocks.ITEM_PIPE, 1, items(), items());
        GameServer.tick(150);
        // After 150 ticks, Pacing.start(0) is the pace with no speed upgrade. A working side
        // settles at a quarter of it, using integer division, and an idle side at double it.
        assertEquals(Pacing.start(0) / 4, working.side(Direction.WEST).interval);
        assertEquals(Pacing.start(0) * 2, idle.side(Direction.WEST).interval);
    }

    @Test
    void filterUpgradesRaiseHowManyRulesCount() {
        PipeBlockEntity pipe = line(ModBlocks.ITEM_PIPE, 1, items(), items());
        SideConfig insert = pipe.side(Direction.EAST);
        // This sets BASE_RULES + 1 entries, at indices 0 to BASE_RULES.
        for (int i = 0; i <= SideConfig.BASE_RULES; i++) insert.setEntry(i, FilterEntry.ofItem("minecraft:stone"));
        // Only the first BASE_RULES entries count without an upgrade.
        assertEquals(SideConfig.BASE_RULES, insert.rules().size());
        assertTrue(pipe.installUpgrade(Direction.EAST, upgrade(UpgradeType.FILTER)), "an insert side takes a filter upgrade");
        // One filter upgrade adds one counted rule, so the entry at index BASE_RULES now counts as
        // well.
        assertEquals(SideConfig.BASE_RULES + 1, insert.rules().size());
    }

    /** Source - pipe - pipe - dual chest, with an output chest south of the second pipe; returns the second pipe. */
    private static PipeBlockEntity dualLine(TestItems source, TestItems dual, TestItems output) {
        // Two pipes: the source lies west of the first pipe and the dual chest east of the second.
        PipeBlockEntity first = line(ModBlocks.ITEM_PIPE, 2, source, dual);
        PipeBlockEntity second = last(first, 2);
        // The output chest sits south of the second pipe.
        chest(second.getBlockPos().relative(Direction.SOUTH), output, null, null);
        // The east side must extract before the dual upgrade is taken, since an insert side
        // refuses it.
        PipeBlock.setMode(second, Direction.EAST, SideMode.EXTRACT, null);
        assertTrue(second.installUpgrade(Direction.EAST, upgrade(UpgradeType.DUAL)));
        return second;
    }

    @Test
    void aDualSideReceivesWhatItsRulesAllowAndPullsOutTheRest() {
        // Stone comes from the source, while the dual chest starts with dirt that should leave
        // through the output chest.
        TestItems source = items(new ItemStack(Items.STONE, 4)), dual = items(new ItemStack(Items.DIRT, 4)), output = items();
        PipeBlockEntity pipe = dualLine(source, dual, output);
        // The dual side's rule admits stone into the dual chest.
        pipe.side(Direction.EAST).setEntry(0, FilterEntry.ofItem("minecraft:stone"));
        // An inverted stone rule on the south side refuses stone, so only dirt can go to the
        // output chest.
        pipe.side(Direction.SOUTH).setEntry(0, FilterEntry.ofItem("minecraft:stone").withInvert(true));
        GameServer.tick(200);
        assertEquals(4, count(dual, Items.STONE));
        assertEquals(0, count(dual, Items.DIRT));
        // All 4 dirt left the dual chest for the output, and all 4 stone came in.
        assertEquals(4, count(output, Items.DIRT));
    }

    @Test
    void aDualSideWithoutRulesReceivesNothingAndNeverEnergy() {
        TestItems dual = items(), output = items();
        // The dual side here has no rules.
        dualLine(items(new ItemStack(Items.STONE, 4)), dual, output);
        BlockPos a = GameServer.area();
        TestEnergy battery = battery(0);
        // This second, separate line sends energy: a 10000 battery west, then one universal pipe,
        // then an empty battery.
        chest(a, null, null, battery(10_000));
        chest(a.relative(Direction.EAST, 2), null, null, battery);
        PipeBlockEntity universal = row(a.relative(Direction.EAST), ModBlocks.UNIVERSAL_PIPE, 1);
        // The universal pipe's east side, beside the empty battery, becomes a dual extracting
        // side.
        PipeBlock.setMode(universal, Direction.EAST, SideMode.EXTRACT, null);
        assertTrue(universal.installUpgrade(Direction.EAST, upgrade(UpgradeType.DUAL)));
        // The stone rule gives this dual side a rule, yet no energy should pass through it.
        universal.side(Direction.EAST).setEntry(0, FilterEntry.ofItem("minecraft:stone"));
        GameServer.tick(150);
        assertEquals(0, count(dual, Items.STONE));
        // With no rules on the dual side, the 4 stone go to the output chest instead of the dual
        // chest.
        assertEquals(4, count(output, Items.STONE));
        // The battery behind the dual side stays empty, so energy is never received there even
        // with a rule set.
        assertEquals(0, battery.getEnergyStored());
    }

    @Test
    void aSecondDualUpgradeOnOneSideIsRefused() {
        PipeBlockEntity pipe = line(ModBlocks.ITEM_PIPE, 1, items(), items());
        // The east side is an insert side, so the dual upgrade is refused there.
        assertFalse(pipe.installUpgrade(Direction.EAST, upgrade(UpgradeType.DUAL)), "not on an insert side");
        assertTrue(pipe.installUpgrade(Direction.WEST, upgrade(UpgradeType.DUAL)));
        // A second dual upgrade on the same side is refused, leaving one installed.
        assertFalse(pipe.installUpgrade(Direction.WEST, upgrade(UpgradeType.DUAL)));
        assertEquals(1, pipe.installedUpgrades(Direction.WEST));
        assertTrue(pipe.installUpgrade(Direction.WEST, upgrade(UpgradeType.SPEED)), "other upgrades still fit beside it");
    }

    @Test
    void leavingExtractHandsBackEveryUpgradeButTheFilterOnes() {
        PipeBlockEntity pipe = line(ModBlocks.ITEM_PIPE, 1, items(), items());
        // The return values are not checked; the next three calls put three upgrades on the
        // extracting west side.
        pipe.installUpgrade(Direction.WEST, upgrade(UpgradeType.DUAL));
        pipe.installUpgrade(Direction.WEST, upgrade(UpgradeType.FILTER));
        pipe.installUpgrade(Direction.WEST, upgrade(UpgradeType.STACK));
        // Switching the side to insert mode triggers the hand-back.
        PipeBlock.setMode(pipe, Direction.WEST, SideMode.INSERT, null);
        // Only the filter upgrade stays, so filterCount is 1 while dual is off and stackCount is
        // 0.
        assertEquals(1, pipe.installedUpgrades(Direction.WEST));
        SideConfig side = pipe.side(Direction.WEST);
        assertFalse(side.dual);
        assertEquals(1, side.filterCount);
        assertEquals(0, side.stackCount);
        // The dual and stack upgrades lie as two item entities inside the pipe's block box.
        assertEquals(2, LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(pipe.getBlockPos())).size(), "dropped by the pipe");
    }
}
