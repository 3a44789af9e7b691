/*
 * Game tests checking that a pipe side with the Dual Upgrade inserts what its filter allows and
 * extracts what the filter does not allow. Most tests call layout, which builds a straight line
 * along x: a source block, two connected pipes, the dual target and an optional output block one
 * step south of the second pipe. The first pipe's west side is set to extract. makeDual then turns
 * a chosen side into a dual side, and filter entries are set per side. Checks run either in
 * succeedWhen, which retries until they hold, or once after a fixed number of idle ticks. The
 * inner handler classes stand in for machines with split slots, for transaction-aware counting,
 * for two-tank fluid blocks and for blocks that answer through a separate view on each face.
 */
package com.fendedor.flowline.test;

import com.fendedor.flowline.curve.EndCondition;
import com.fendedor.flowline.curve.Vec3d;
import com.fendedor.flowline.curved.Anchor;
import com.fendedor.flowline.curved.CurveData;
import com.fendedor.flowline.curved.CurvedEnd;
import com.fendedor.flowline.filter.FilterEntry;
import com.fendedor.flowline.menu.PipeMenu;
import com.fendedor.flowline.pipe.Distribution;
import com.fendedor.flowline.pipe.PipeBlock;
import com.fendedor.flowline.pipe.PipeBlockEntity;
import com.fendedor.flowline.pipe.PipeType;
import com.fendedor.flowline.pipe.SideConfig;
import com.fendedor.flowline.pipe.SideMode;
import com.fendedor.flowline.pipe.SideUpgrades;
import com.fendedor.flowline.registry.ModBlocks;
import com.fendedor.flowline.registry.ModItems;

import java.util.EnumMap;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.transfer.DelegatingResourceHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

/** Dual Upgrade: one side, both directions. Everything the filter allows goes in, everything
 *  it does not allow comes back out. */
public class DualUpgradeGameTests {
    private static final String TEMPLATE = "empty";

    /**
     * Positions are relative to the test structure and are turned into world positions by
     * absolutePos. SOURCE, FIRST, SECOND and DUAL lie at x = 0 to 3 on z = 1, so each block
     * touches the next one through its east face.
     */
    static final BlockPos SOURCE = new BlockPos(0, 1, 1);
    static final BlockPos FIRST = new BlockPos(1, 1, 1);
    static final BlockPos SECOND = new BlockPos(2, 1, 1);
    static final BlockPos DUAL = new BlockPos(3, 1, 1);
    /**
     * One step south (+z) of SECOND, which is why output() reads SECOND's SOUTH side. The loop
     * test places a pipe on this same spot, so it builds its layout without an output block.
     */
    static final BlockPos OUTPUT = new BlockPos(2, 1, 2);

    /**
     * Casts without checking. A block entity that is not a pipe throws ClassCastException, and a
     * position with no block entity yields null.
     */
    static PipeBlockEntity pipe(GameTestHelper h, BlockPos pos) {
        return (PipeBlockEntity) h.getLevel().getBlockEntity(h.absolutePos(pos));
    }

    /** SOURCE -- FIRST -- SECOND -- DUAL, with the output chest south of SECOND. */
    static PipeBlockEntity layout(GameTestHelper h, Consumer<BlockPos> dualBlock) {
        // Keeps the output chest south of SECOND.
        return layout(h, dualBlock, true);
    }

    /**
     * A false withOutput passes a null output consumer, so the output position is left as it is.
     */
    static PipeBlockEntity layout(GameTestHelper h, Consumer<BlockPos> dualBlock, boolean withOutput) {
        return layout(h, ModBlocks.ITEM_PIPE.get(), p -> h.setBlock(p, Blocks.CHEST), dualBlock,
                withOutput ? p -> h.setBlock(p, Blocks.CHEST) : null);
    }

    /**
     * Main builder. It returns the second pipe because the tests configure its east side (toward
     * DUAL) and its south side (toward OUTPUT).
     */
    static PipeBlockEntity layout(GameTestHelper h, Block pipeBlock, Consumer<BlockPos> source,
                                  Consumer<BlockPos> dualBlock, @Nullable Consumer<BlockPos> output) {
        // The neighbours are placed before the pipes so that the connection update below can
        // already see them.
        source.accept(SOURCE);
        if (output != null) output.accept(OUTPUT);
        dualBlock.accept(DUAL);
        h.setBlock(FIRST, pipeBlock);
        h.setBlock(SECOND, pipeBlock);
        // Both pipes are updated only after both are placed, so each one also sees the other as a
        // neighbour.
        PipeBlock.updateConnections(h.getLevel(), h.absolutePos(FIRST));
        PipeBlock.updateConnections(h.getLevel(), h.absolutePos(SECOND));
        // West of FIRST is SOURCE. The field is written directly rather than through
        // PipeBlock.setMode.
        pipe(h, FIRST).side(Direction.WEST).mode = SideMode.EXTRACT;
        return pipe(h, SECOND);
    }

    /**
     * Shorthand for a vanilla chest at DUAL plus an output chest.
     */
    static PipeBlockEntity layout(GameTestHelper h) {
        return layout(h, p -> h.setBlock(p, Blocks.CHEST));
    }

    /**
     * Returns a fresh one-item stack on each call, so every install or accepts check gets its own
     * stack.
     */
    static ItemStack dualUpgrade() {
        return new ItemStack(ModItems.DUAL_UPGRADE.get());
    }

    /**
     * A plain entry matching one item id.
     */
    static FilterEntry allow(String item) {
        return FilterEntry.ofItem(item);
    }

    /**
     * The same entry with the invert flag set. The tests use it as a deny rule, for example to
     * keep a given item from leaving toward the output.
     */
    static FilterEntry block(String item) {
        return FilterEntry.ofItem(item).withInvert(true);
    }

    /**
     * Only valid where a vanilla chest was placed. Positions filled through ResourceChest.place
     * would fail this cast.
     */
    static ChestBlockEntity chest(GameTestHelper h, BlockPos pos) {
        return (ChestBlockEntity) h.getLevel().getBlockEntity(h.absolutePos(pos));
    }

    /**
     * countItem totals the item across all of the chest's slots.
     */
    static int count(GameTestHelper h, BlockPos pos, Item item) {
        return chest(h, pos).countItem(item);
    }

    /** The output side of the second pipe, facing the output chest. */
    static SideConfig output(PipeBlockEntity second) {
        // SOUTH because OUTPUT sits at z + 1 from SECOND.
        return second.side(Direction.SOUTH);
    }

    /** A machine that keeps its products away from its inputs: all inputs in slots 0-1, all
     *  products out of 2-3. */
    static TestItems machine() {
        // Four slots: 0 and 1 take inputs, 2 and 3 hold products. Inputs can never be pulled back
        // out, and products can never be pushed in.
        return new TestItems(4) {
            public boolean isValid(int slot, ItemResource resource) {
                // Slot 0 accepts only books and slot 1 only paper; slots 2 and 3 pass this check
                // for anything. Tracing paper: slot 0 gives false, slot 1 true, slots 2 and 3
                // true. Insert then blocks 2 and 3, so slot 1 is the only place paper can land.
                return slot == 0 ? resource.is(Items.BOOK) : slot != 1 || resource.is(Items.PAPER);
            }
            public int insert(int slot, ItemResource resource, int amount, TransactionContext transaction) {
                // Refuses the product slots whatever isValid says, so a pipe cannot push anything
                // into slots 2 or 3.
                return slot > 1 ? 0 : super.insert(slot, resource, amount, transaction);
            }
            public int extract(int slot, ItemResource resource, int amount, TransactionContext transaction) {
                // Refuses the input slots, so paper that went in stays there and only slots 2 and
                // 3 can be drained.
                return slot < 2 ? 0 : super.extract(slot, resource, amount, transaction);
            }
        };
    }

    /** A counter that takes part in the transaction, so it rolls back along with anything else
     *  whenever an insert is cancelled. */
    static final class Counter extends SnapshotJournal<Integer> {
        /**
         * The current count. Tests read it directly once the transactions they care about have
         * finished.
         */
        int value;

        void add(int amount, TransactionContext transaction) {
            // Must run before the change so that the value from before this transaction is saved.
            // Without it, a cancelled operation would leave the count raised.
            updateSnapshots(transaction);
            value += amount;
        }

        @Override
        protected Integer createSnapshot() {
            // The whole state is one int, so the snapshot is just that value.
            return value;
        }

        @Override
        protected void revertToSnapshot(Integer snapshot) {
            // Restores the count saved before a transaction that was then aborted.
            value = snapshot;
        }
    }

    /** Two fluid tanks behind one port. */
    static final class TwoTanks implements ResourceHandler<FluidResource> {
        /**
         * Each tank holds 4000 mB and exposes its content as slot 0 of the test tank.
         */
        final TestTank first = new TestTank(4000);
        final TestTank second = new TestTank(4000);
        /**
         * Counts only fluid that this handler's insert actually put in. Because it joins the
         * transaction, fills that are simulated or rolled back do not count.
         */
        private final Counter filled = new Counter();

        int received() {
            return filled.value;
        }

        private TestTank tank(int index) {
            // Index 0 means the first tank; every other index maps to the second.
            return index == 0 ? first : second;
        }

        @Override
        public int size() {
            return 2;
        }

        @Override
        public FluidResource getResource(int index) {
            // Slot index maps to a tank, and each tank is read through its own slot 0.
            return tank(index).getResource(0);
        }

        /**
         * Reads the amount from the chosen tank's slot 0.
         */
        public long getAmountAsLong(int index) {
            return tank(index).getAmountAsLong(0);
        }

        @Override
        public long getCapacityAsLong(int index, FluidResource resource) {
            // The same 4000 for any fluid, matching the capacity of both test tanks.
            return 4000;
        }

        @Override
        public boolean isValid(int index, FluidResource resource) {
            // Always true; the real routing rule is enforced in insert.
            return true;
        }

        @Override
        public int insert(int index, FluidResource resource, int amount, TransactionContext transaction) {
            // The same fluid goes into the tank already holding it, an empty tank otherwise.
            TestTank target = null;
            // First choice is a non-empty tank already holding this exact resource.
            for (TestTank t : List.of(first, second)) {
                if (!t.isEmpty() && t.getResource(0).equals(resource)) { target = t; break; }
            }
            // Falls back to the first empty tank. If neither search finds one, target stays null
            // and the check below returns 0.
            if (target == null) for (TestTank t : List.of(first, second)) {
                if (t.isEmpty()) { target = t; break; }
            }
            // Only the tank at the given index takes the insert.
            if (target != tank(index)) return 0;
            // Example: the second tank holds lava and the first is empty. Inserting water at index
            // 0 picks the empty first tank, and the index matches, so it fills. The same insert at
            // index 1 returns 0.
            int in = target.insert(0, resource, amount, transaction);
            // Zero results are not recorded, so the counter only grows on a real fill.
            if (in > 0) filled.add(in, transaction);
            return in;
        }

        @Override
        public int extract(int index, FluidResource resource, int amount, TransactionContext transaction) {
            // Extraction has no routing: it drains whichever tank the index names.
            return tank(index).extract(0, resource, amount, transaction);
        }

        int amount(Fluid fluid) {
            int sum = 0;
            // Sums both tanks, because the same fluid can be routed to either one.
            for (TestTank t : List.of(first, second)) if (t.getFluid().getFluid() == fluid) sum += t.getFluidAmount();
            return sum;
        }
    }

    /**
     * A 4000 mB test tank. An amount of zero skips the fill and leaves the tank empty.
     */
    static TestTank tank(Fluid fluid, int amount) {
        TestTank tank = new TestTank(4000);
        if (amount > 0) tank.fill(new FluidStack(fluid, amount), IFluidHandler.FluidAction.EXECUTE);
        return tank;
    }

    /** A chest that answers through a separate view on each face, all over the same slots. */
    static final class SidedChest {
        /**
         * Places the block with only an item handler, then replaces its face map.
         */
        static void place(GameTestHelper h, BlockPos pos, ResourceHandler<ItemResource> items) {
            AuditGameTests.ResourceChest.place(h, pos, items, null, null);
            var chest = (AuditGameTests.ResourceChest) h.getLevel()
                    .getBlockEntity(h.absolutePos(pos));
            chest.faces = new EnumMap<>(Direction.class);
            for (Direction face : Direction.values()) {
                // Each face gets its own wrapper object over the same slots. Comparing handlers by
                // identity therefore cannot tell that two faces lead into one inventory.
                chest.faces.put(face, new DelegatingResourceHandler(items));
            }
        }
    }

    static TestItems items(ItemStack... stacks) {
        // Has at least one slot, so items() with no arguments gives a single empty slot.
        TestItems handler = new TestItems(Math.max(1, stacks.length));
        // Stack i fills slot i.
        for (int i = 0; i < stacks.length; i++) handler.setStackInSlot(i, stacks[i]);
        return handler;
    }

    /**
     * The mode is set to EXTRACT first because only extract sides take the upgrade, as the first
     * test checks. Reversing the order would leave installUpgrade facing a non-extract side.
     */
    static void makeDual(PipeBlockEntity pipe, Direction side) {
        PipeBlock.setMode(pipe, side, SideMode.EXTRACT, null);
        pipe.installUpgrade(side, dualUpgrade());
    }

    /**
     * Standalone SideConfig checks with no world: the upgrade depends on both the side's mode and
     * the pipe type.
     */
    public static void dualUpgradeGoesOnlyOnExtractSidesOfFilterablePipes(GameTestHelper h) {
        SideConfig item = new SideConfig(PipeType.ITEM);
        item.mode = SideMode.EXTRACT;
        SideConfig insert = new SideConfig(PipeType.ITEM);
        insert.mode = SideMode.INSERT;
        SideConfig energy = new SideConfig(PipeType.ENERGY);
        energy.mode = SideMode.EXTRACT;
        SideConfig universal = new SideConfig(PipeType.UNIVERSAL);
        universal.mode = SideMode.EXTRACT;

        // An extract side on an item pipe accepts it.
        h.assertTrue(SideUpgrades.accepts(item, dualUpgrade()), "extract item side takes it");
        h.assertTrue(!SideUpgrades.accepts(insert, dualUpgrade()), "insert side refuses it");
        // Energy pipes refuse it even in extract mode.
        h.assertTrue(!SideUpgrades.accepts(energy, dualUpgrade()), "energy pipe refuses it");
        // Universal pipes accept it, as they also carry items and fluids.
        h.assertTrue(SideUpgrades.accepts(universal, dualUpgrade()), "universal pipe takes it");
        h.succeed();
    }

    /**
     * One per side is enforced both on install and at the menu's slot check.
     */
    public static void onlyOneDualUpgradePerSide(GameTestHelper h) {
        PipeBlockEntity pipe = layout(h);
        makeDual(pipe, Direction.EAST);

        // installUpgrade reports the refusal through its boolean result.
        h.assertTrue(!pipe.installUpgrade(Direction.EAST, dualUpgrade()), "a second Dual Upgrade is refused");
        h.assertTrue(pipe.installedUpgrades(Direction.EAST) == 1, "the side keeps exactly one upgrade");
        // The limit applies to the Dual Upgrade itself, not to the number of upgrades on the side.
        h.assertTrue(pipe.installUpgrade(Direction.EAST, new ItemStack(ModItems.SPEED_UPGRADE.get())),
                "other upgrades still fit beside it");

        // The same refusal at the menu: an empty side takes one, a side with one does not.
        SideConfig cfg = new SideConfig(PipeType.ITEM);
        cfg.mode = SideMode.EXTRACT;
        // Six slots, matching the six upgrade slots per side that
        // removingDualUpgradeStopsReceiving clears.
        SimpleContainer slots = new SimpleContainer(6);
        h.assertTrue(SideUpgrades.accepts(cfg, dualUpgrade(), slots, 0), "an empty side takes one");
        // A Dual Upgrade anywhere in the side's slots, here slot 3, makes accepts refuse another.
        slots.setItem(3, dualUpgrade());
        h.assertTrue(!SideUpgrades.accepts(cfg, dualUpgrade(), slots, 0), "a side with one refuses another");
        h.succeed();
    }

    public static void shiftClickingDualUpgradesInstallsOnlyOne(GameTestHelper h) {
        // A stack of three upgrades for a side that may hold one: the menu moves one into the
        // side and leaves the other two with the player.
        PipeBlockEntity pipe = layout(h);
        // Extract mode first, so the side is able to take the upgrade at all.
        PipeBlock.setMode(pipe, Direction.EAST, SideMode.EXTRACT, null);
        Player player = h.makeMockPlayer(GameType.SURVIVAL);
        // A stack of three put in inventory slot 9, a main-inventory slot just past the hotbar.
        player.getInventory().setItem(9, new ItemStack(ModItems.DUAL_UPGRADE.get(), 3));

        PipeMenu menu = new PipeMenu(0, player.getInventory(), pipe, Direction.EAST);
        // Shift-clicking menu slot 6 must pick up that stack and move only one upgrade into the
        // side.
        menu.quickMoveStack(player, 6);

        h.assertTrue(pipe.installedUpgrades(Direction.EAST) == 1,
                "one Dual Upgrade went in, got " + pipe.installedUpgrades(Direction.EAST));
        // Two of the three remain with the player.
        h.assertTrue(player.getInventory().getItem(9).getCount() == 2, "the other two stay with the player");
        h.succeed();
    }

    /**
     * sync reads the upgrade slots into the side's dual flag and reports whether the flag changed.
     */
    public static void dualFlagFollowsTheUpgradeSlots(GameTestHelper h) {
        SideConfig cfg = new SideConfig(PipeType.ITEM);
        cfg.mode = SideMode.EXTRACT;
        SimpleContainer slots = new SimpleContainer(6);

        slots.setItem(2, dualUpgrade());
        // An upgrade in slot 2 sets dual, and the side then also receives.
        h.assertTrue(SideUpgrades.sync(cfg, slots, 0) && cfg.dual && cfg.receives(),
                "installed: dual and receiving");
        // A second sync with the same slots returns false.
        h.assertTrue(!SideUpgrades.sync(cfg, slots, 0), "no change, no report");

        slots.setItem(2, ItemStack.EMPTY);
        // Emptying the slot clears dual and receiving, and sync reports that change.
        h.assertTrue(SideUpgrades.sync(cfg, slots, 0) && !cfg.dual && !cfg.receives(),
                "removed: plain extract");
        h.succeed();
    }

    /**
     * Switching a dual side to INSERT takes the upgrade off and clears the dual flag.
     */
    public static void switchingDualSideToInsertHandsTheUpgradeBack(GameTestHelper h) {
        PipeBlockEntity pipe = layout(h);
        makeDual(pipe, Direction.EAST);
        h.assertTrue(pipe.side(Direction.EAST).dual, "the side is dual before switching");

        // Goes through setMode, which also handles the side's upgrades, rather than writing the
        // mode field directly.
        PipeBlock.setMode(pipe, Direction.EAST, SideMode.INSERT, null);

        h.assertTrue(pipe.installedUpgrades(Direction.EAST) == 0 && !pipe.side(Direction.EAST).dual,
                "upgrade removed");
        h.succeed();
    }

    // ---------------------------------------------------------------------------------------------

    public static void dualSideFeedsMachineAndTakesItsOutput(GameTestHelper h) {
        // One side does both jobs on an input/output machine: the paper goes into its input
        // slots, its products come out of its output slots and go where the filter says, not
        // back into the side they came out of.
        TestItems machine = machine();
        // Slot 2 is a product slot, so these diamonds can only leave, never be put back.
        machine.setStackInSlot(2, new ItemStack(Items.DIAMOND, 4)); // a result, already sitting there

        // The machine sits at DUAL as the item handler of a ResourceChest.
        PipeBlockEntity second = layout(h, p -> AuditGameTests.ResourceChest
                .place(h, p, machine, null, null));
        makeDual(second, Direction.EAST);
        // Paper is allowed in, so everything else, including the diamonds, is pulled out.
        second.side(Direction.EAST).setEntry(0, allow("minecraft:paper"));
        // Denies paper at the output, so paper from the source can only go to the dual side while
        // the diamonds pass.
        output(second).setEntry(0, block("minecraft:paper"));

        chest(h, SOURCE).setItem(0, new ItemStack(Items.PAPER, 8));

        h.succeedWhen(() -> {
            // All 8 land in slot 1, the only slot that takes paper.
            h.assertTrue(machine.getStackInSlot(1).is(Items.PAPER) && machine.getStackInSlot(1).getCount() == 8,
                    "the machine gets all 8 paper, got " + machine.getStackInSlot(1));
            h.assertTrue(machine.getStackInSlot(2).isEmpty() && machine.getStackInSlot(3).isEmpty(),
                    "its products are taken out");
            // All 4 products made it south to OUTPUT.
            h.assertTrue(count(h, OUTPUT, Items.DIAMOND) == 4, "the products reach the output chest");
            h.assertTrue(count(h, OUTPUT, Items.PAPER) == 0 && count(h, SOURCE, Items.PAPER) == 0,
                    "paper only went in");
        });
    }

    /**
     * Stone is allowed into the dual chest, while dirt is not allowed and so gets pulled out.
     */
    public static void dualSideOnChestOnlyPullsWhatItsFilterDoesNotAllow(GameTestHelper h) {
        PipeBlockEntity second = layout(h);
        makeDual(second, Direction.EAST);
        second.side(Direction.EAST).setEntry(0, allow("minecraft:stone"));
        // With stone denied at the output, the dual chest is the only target for stone.
        output(second).setEntry(0, block("minecraft:stone"));

        // The dual chest starts with only the item its filter does not allow.
        chest(h, DUAL).setItem(0, new ItemStack(Items.DIRT, 8));
        chest(h, SOURCE).setItem(0, new ItemStack(Items.STONE, 8));

        h.succeedWhen(() -> {
            // The check retries until all 8 stone are in and the dirt is gone.
            h.assertTrue(count(h, DUAL, Items.STONE) == 8 && count(h, DUAL, Items.DIRT) == 0,
                    "stone goes in, dirt comes out of the dual chest");
            h.assertTrue(count(h, OUTPUT, Items.DIRT) == 8 && count(h, OUTPUT, Items.STONE) == 0,
                    "the dirt reaches the output chest, the stone is never pulled back out");
        });
    }

    /**
     * An inverted rule: everything except dirt may go in, and only dirt is pulled out.
     */
    public static void dualDenyRuleSplitsTheOtherWay(GameTestHelper h) {
        PipeBlockEntity second = layout(h);
        makeDual(second, Direction.EAST);
        // Only an inverted entry on the dual side; the output still denies stone.
        second.side(Direction.EAST).setEntry(0, block("minecraft:dirt"));
        output(second).setEntry(0, block("minecraft:stone"));

        chest(h, DUAL).setItem(0, new ItemStack(Items.DIRT, 8));
        chest(h, SOURCE).setItem(0, new ItemStack(Items.STONE, 8));

        h.succeedWhen(() -> {
            h.assertTrue(count(h, DUAL, Items.STONE) == 8 && count(h, DUAL, Items.DIRT) == 0,
                    "everything but dirt goes in, only dirt comes out");
            // Dirt is pulled from the dual chest and reaches the output.
            h.assertTrue(count(h, OUTPUT, Items.DIRT) == 8, "the dirt reaches the output chest");
        });
    }

    public static void dualSideWithoutRulesOnlyExtracts(GameTestHelper h) {
        // Nothing in, everything out: with no entries at all the side behaves like a plain
        // extract one, and the dual chest is left alone.
        PipeBlockEntity second = layout(h);
        // No filter entries are set on either side.
        makeDual(second, Direction.EAST);
        chest(h, DUAL).setItem(0, new ItemStack(Items.DIRT, 8));
        chest(h, SOURCE).setItem(0, new ItemStack(Items.STONE, 8));

        // Waits a fixed 120 ticks and checks once, since the absence of stone cannot be waited
        // for.
        h.startSequence().thenIdle(120).thenExecute(() -> {
            h.assertTrue(count(h, DUAL, Items.STONE) == 0, "with no rules nothing goes into the dual chest");
            // The dual chest acts only as a source: its dirt and the source's stone both reach the
            // output.
            h.assertTrue(count(h, OUTPUT, Items.STONE) == 8 && count(h, OUTPUT, Items.DIRT) == 8,
                    "both chests empty into the output");
        }).thenSucceed();
    }

    public static void dualRuleAmountCapsInsertAndSideLimitReservesExtract(GameTestHelper h) {
        // The rule's amount caps how much of an allowed item goes IN; the side's limit is the
        // minimum kept back when pulling.
        PipeBlockEntity second = layout(h);
        makeDual(second, Direction.EAST);
        SideConfig dual = second.side(Direction.EAST);
        // The amount of 16 limits how much stone the dual chest receives.
        dual.setEntry(0, allow("minecraft:stone").withAmount(16));
        // Two items are kept back when this side pulls.
        dual.limit = 2;
        output(second).setEntry(0, block("minecraft:stone"));
        // Stack upgrades on the source side, so the rule amount and not the transfer rate is
        // what limits the stone.
        pipe(h, FIRST).installUpgrade(Direction.WEST, new ItemStack(ModItems.STACK_UPGRADE.get()));
        // The second Stack Upgrade on the same side.
        pipe(h, FIRST).installUpgrade(Direction.WEST, new ItemStack(ModItems.STACK_UPGRADE.get()));

        // Five dirt with a limit of 2: the side pulls 3 and leaves 2.
        chest(h, DUAL).setItem(0, new ItemStack(Items.DIRT, 5));   // three over the limit
        // 64 stone, of which only 16 may enter the dual chest. The output denies stone, so the
        // rest has no target.
        chest(h, SOURCE).setItem(0, new ItemStack(Items.STONE, 64));

        h.startSequence().thenIdle(150).thenExecute(() -> {
            h.assertTrue(count(h, DUAL, Items.STONE) == 16,
                    "the rule amount caps what goes in, got " + count(h, DUAL, Items.STONE));
            h.assertTrue(count(h, DUAL, Items.DIRT) == 2,
                    "the side limit is kept back when pulling, got " + count(h, DUAL, Items.DIRT));
        }).thenSucceed();
    }

    public static void twoDualSidesSettle(GameTestHelper h) {
        // Two dual chests exchanging: each side has its own filter, and once everything has
        // moved to the chest that WANTS it nothing goes back and forth.
        PipeBlockEntity second = layout(h, p -> h.setBlock(p, Blocks.CHEST), false);
        PipeBlockEntity first = pipe(h, FIRST);
        // Both ends become dual: FIRST's west side faces SOURCE and SECOND's east side faces DUAL.
        makeDual(first, Direction.WEST);
        makeDual(second, Direction.EAST);
        // SOURCE takes stone and gives up anything else, such as dirt.
        first.side(Direction.WEST).setEntry(0, allow("minecraft:stone"));
        // DUAL takes dirt and gives up anything else, such as stone.
        second.side(Direction.EAST).setEntry(0, allow("minecraft:dirt"));

        // Each chest starts with what the other one wants, so both have to swap.
        chest(h, SOURCE).setItem(0, new ItemStack(Items.DIRT, 8));
        chest(h, DUAL).setItem(0, new ItemStack(Items.STONE, 8));

        // Snapshot of the four counts, held in an array because the lambdas cannot reassign a
        // local.
        int[] seen = new int[4];
        h.startSequence()
                .thenWaitUntil(() -> h.assertTrue(
                        count(h, SOURCE, Items.STONE) == 8 && count(h, DUAL, Items.DIRT) == 8,
                        "each chest ends up with what its filter lets in"))
                .thenExecute(() -> {
                    // Counts recorded once the swap is complete, to compare 100 ticks later.
                    seen[0] = count(h, SOURCE, Items.STONE);
                    seen[1] = count(h, SOURCE, Items.DIRT);
                    seen[2] = count(h, DUAL, Items.STONE);
                    seen[3] = count(h, DUAL, Items.DIRT);
                })
                .thenIdle(100)
                .thenExecute(() -> h.assertTrue(
                        count(h, SOURCE, Items.STONE) == seen[0] && count(h, SOURCE, Items.DIRT) == seen[1]
                                && count(h, DUAL, Items.STONE) == seen[2]
                                && count(h, DUAL, Items.DIRT) == seen[3],
                        "nothing moves back and forth afterwards"))
                .thenSucceed();
    }

    /**
     * After the upgrade is removed, the side must stop acting as an insert target.
     */
    public static void removingDualUpgradeStopsReceiving(GameTestHelper h) {
        PipeBlockEntity second = layout(h);
        makeDual(second, Direction.EAST);
        second.side(Direction.EAST).setEntry(0, allow("minecraft:stone"));
        output(second).setEntry(0, block("minecraft:stone"));

        chest(h, SOURCE).setItem(0, new ItemStack(Items.STONE, 8));
        h.startSequence()
                .thenWaitUntil(() -> h.assertTrue(count(h, DUAL, Items.STONE) == 8,
                        "the dual chest receives stone"))
                .thenExecute(() -> {
                    for (int i = 0; i < 6; i++) {
                        // Empties all six upgrade slots of the east side through upgradeSlot, then
                        // refills the source.
                        second.upgrades().setItem(PipeBlockEntity.upgradeSlot(Direction.EAST, i), ItemStack.EMPTY);
                    }
                    chest(h, SOURCE).setItem(0, new ItemStack(Items.STONE, 8));
                })
                .thenIdle(100)
                .thenExecute(() -> {
                    // The dual chest still holds only the first 8 stone.
                    h.assertTrue(count(h, DUAL, Items.STONE) == 8, "without the upgrade the side no longer receives");
                    // The output denies stone and the east side no longer receives, so the new
                    // stone stays in the source.
                    h.assertTrue(count(h, SOURCE, Items.STONE) == 8, "so the new stone has nowhere to go");
                })
                .thenSucceed();
    }

    public static void staleOverflowDoesNotStarveADualSide(GameTestHelper h) {
        // A dual side ticked "overflow" but with the higher priority must still be filled
        // first, not held back as a fallback target.
        PipeBlockEntity second = layout(h);
        // The dual side carries an overflow mark, yet its priority of 10 should still win.
        makeDual(second, Direction.EAST);
        SideConfig dual = second.side(Direction.EAST);
        dual.setEntry(0, allow("minecraft:paper"));
        // Overflow is set true on the dual side.
        dual.overflow = true;
        // A priority of 10 on the dual side.
        dual.priority = 10;
        // The source side distributes by priority, so the higher-priority dual side should be
        // filled first.
        pipe(h, FIRST).side(Direction.WEST).distribution = Distribution.PRIORITY;

        // The output chest has free slots and no filter, yet the paper must go to the dual chest.
        chest(h, SOURCE).setItem(0, new ItemStack(Items.PAPER, 8));
        // Retries until all 8 paper are in the dual chest and none reached the output.
        h.succeedWhen(() -> h.assertTrue(
                count(h, DUAL, Items.PAPER) == 8 && count(h, OUTPUT, Items.PAPER) == 0,
                "the dual side is filled first by priority, not held back as an overflow target; dual "
                        + count(h, DUAL, Items.PAPER) + ", output " + count(h, OUTPUT, Items.PAPER)));
    }

    public static void twoDualSidesOnOneSidedBlockDoNotLoop(GameTestHelper h) {
        // Two dual sides on the same block, each letting in what already sits in it: nothing
        // may be taken out only to go back in.
        Counter taken = new Counter();
        // Holds the counter value read at check time, as an array because it is set from a lambda.
        int[] extracted = {0};
        // Counts every item taken out, rolled back along with its transaction.
        TestItems inventory = new TestItems(4) {
            // Counts through the transactional Counter, so simulated or cancelled extracts are
            // rolled back and only completed ones remain.
            @Override
            public int extract(int slot, ItemResource resource, int amount, TransactionContext transaction) {
                int out = super.extract(slot, resource, amount, transaction);
                // Only non-zero extracts are added.
                if (out > 0) taken.add(out, transaction);
                return out;
            }
        };
        // Stone is allowed by SECOND's east side and dirt by the other pipe's north side. Each
        // dual side would therefore pull the item it does not allow, straight into the other
        // side's inlet on the same block.
        inventory.setStackInSlot(0, new ItemStack(Items.STONE, 8));
        // Dirt in slot 1, alongside the stone in slot 0.
        inventory.setStackInSlot(1, new ItemStack(Items.DIRT, 8));

        // One inventory behind separate face views, placed at DUAL, with no output block.
        PipeBlockEntity second = layout(h, p -> SidedChest.place(h, p, inventory), false);
        // A second line from SECOND around to the block: bend south of SECOND, below south of
        // the block, facing it from the south.
        BlockPos bend = new BlockPos(2, 1, 2);
        // Directly south of DUAL, so this pipe's north side faces the same block as SECOND's east
        // side.
        BlockPos below = new BlockPos(3, 1, 2);
        // The bend pipe sits south of SECOND.
        h.setBlock(bend, ModBlocks.ITEM_PIPE.get());
        h.setBlock(below, ModBlocks.ITEM_PIPE.get());
        // SECOND is updated again so that it connects to the new bend below it.
        for (BlockPos p : List.of(SECOND, bend, below)) {
            PipeBlock.updateConnections(h.getLevel(), h.absolutePos(p));
        }
        // The second dual pipe on the same block.
        PipeBlockEntity other = pipe(h, below);

        makeDual(second, Direction.EAST);
        // North faces the shared block.
        makeDual(other, Direction.NORTH);
        second.side(Direction.EAST).setEntry(0, allow("minecraft:stone"));
        other.side(Direction.NORTH).setEntry(0, allow("minecraft:dirt"));

        h.startSequence()
                .thenIdle(100)
                .thenExecute(() -> extracted[0] = taken.value)
                .thenExecute(() -> h.assertTrue(extracted[0] == 0,
                        "nothing may leave the block only to go back into it, yet " + extracted[0] + " items were taken out"))
                .thenSucceed();
    }

    /**
     * A curved edge carries the dual job to a block that is six blocks from the pipe.
     */
    public static void curvedDualEndFeedsMachineAndTakesItsOutput(GameTestHelper h) {
        // The pipe extracts from chest a; a curved end from its east face does the dual job on
        // machine b, feeding it paper and pulling its products.
        BlockPos a = new BlockPos(0, 1, 4);
        // The pipe sits just east of chest a.
        BlockPos pipe = new BlockPos(1, 1, 4);
        // Machine b, the far end of the curve.
        BlockPos b = new BlockPos(7, 1, 4);
        // The output chest, south of the pipe.
        BlockPos out = new BlockPos(1, 1, 5);
        TestItems machine = machine();
        machine.setStackInSlot(2, new ItemStack(Items.DIAMOND, 4));

        h.setBlock(a, Blocks.CHEST);
        h.setBlock(out, Blocks.CHEST);
        AuditGameTests.ResourceChest.place(h, b, machine, null, null);
        h.setBlock(pipe, ModBlocks.ITEM_PIPE.get());
        PipeBlock.updateConnections(h.getLevel(), h.absolutePos(pipe));
        PipeBlockEntity first = pipe(h, pipe);
        // West faces chest a, the paper source.
        first.side(Direction.WEST).mode = SideMode.EXTRACT;
        // Paper must not leave through the side facing the output chest.
        first.side(Direction.SOUTH).setEntry(0, block("minecraft:paper"));

        // Both ends use the +x direction, so the curve runs straight east from the pipe to b.
        EndCondition east = new EndCondition(new Vec3d(1, 0, 0));
        // The start node at the pipe's east face: x = 2.0 is that face, and y and z are the block
        // centre.
        long start = CurveTestSupport.node(h, new Vec3(2.0, 1.5, 4.5),
                new Anchor.PipeFace(pipe, Direction.EAST), PipeType.ITEM);
        // The end node at x = 7.0, b's west face, anchored to that face.
        long end = CurveTestSupport.node(h, new Vec3(7.0, 1.5, 4.5),
                new Anchor.BlockFace(b, Direction.WEST), PipeType.ITEM);
        // Joins the two nodes as an item edge with matching end directions.
        CurveTestSupport.edge(h, start, end, PipeType.ITEM, east, east);

        // orElseThrow fails the test at once if the edge did not register an end for the end node.
        CurvedEnd dualEnd = CurveData.get(h.getLevel()).end(end).orElseThrow();
        // The curved end is set up like a side: EXTRACT mode and an allow rule for paper.
        dualEnd.cfg().mode = SideMode.EXTRACT;
        dualEnd.cfg().setEntry(0, allow("minecraft:paper"));
        // The Dual Upgrade, put straight into the end's upgrade slots.
        dualEnd.upgrades().setItem(0, dualUpgrade());

        // The 8 paper reach the curve through the pipe's extract side.
        chest(h, a).setItem(0, new ItemStack(Items.PAPER, 8));

        h.succeedWhen(() -> {
            // All paper must end in the machine's slot 1.
            h.assertTrue(machine.getStackInSlot(1).getCount() == 8,
                    "the curved end feeds the machine all 8 paper, got " + machine.getStackInSlot(1));
            h.assertTrue(count(h, out, Items.DIAMOND) == 4 && count(h, out, Items.PAPER) == 0,
                    "and pulls its products into the output chest");
            // Runs only when both asserts pass, since a failing assert throws first, so the curve
            // data is cleared once at success.
            CurveTestSupport.clear(h);
        });
    }

    public static void dualSideOnTankFillsAllowedFluidAndDrainsTheRest(GameTestHelper h) {
        // 2000 mB of water to feed the dual side.
        TestTank source = tank(Fluids.WATER, 2000);
        // An empty output tank; an amount of 0 skips the fill.
        TestTank output = tank(Fluids.WATER, 0);
        TwoTanks dual = new TwoTanks();
        // Lava goes into the second tank. The first stays empty, so TwoTanks routes water into it.
        dual.second.fill(new FluidStack(Fluids.LAVA, 1000), IFluidHandler.FluidAction.EXECUTE);

        // The same layout built with fluid pipes, with tanks held as the fluid handlers of
        // ResourceChests.
        PipeBlockEntity second = layout(h, ModBlocks.FLUID_PIPE.get(),
                p -> AuditGameTests.ResourceChest.place(h, p, null, source, null),
                p -> AuditGameTests.ResourceChest.place(h, p, null, dual, null),
                p -> AuditGameTests.ResourceChest.place(h, p, null, output, null));
        makeDual(second, Direction.EAST);
        // withFluid(true) makes the entry match the water fluid rather than an item.
        second.side(Direction.EAST).setEntry(0, allow("minecraft:water").withFluid(true));
        // Denies water at the output, so water can only go to the dual side.
        output(second).setEntry(0, block("minecraft:water").withFluid(true));

        h.succeedWhen(() -> {
            // All 2000 mB of water went in, within one 4000 mB tank, and the lava was fully
            // drained.
            h.assertTrue(dual.amount(Fluids.WATER) == 2000 && dual.amount(Fluids.LAVA) == 0,
                    "water goes in, lava comes out; got " + dual.amount(Fluids.WATER)
                            + " water, " + dual.amount(Fluids.LAVA) + " lava");
            // The output tank receives all 1000 mB of lava.
            h.assertTrue(output.getFluid().getFluid() == Fluids.LAVA && output.getFluidAmount() == 1000,
                    "the lava reaches the output tank");
        });
    }

    public static void universalDualSplitsEachKindByItsOwnRules(GameTestHelper h) {
        // Each block here has both an item handler and a fluid handler, so one universal pipe
        // moves both kinds.
        TestItems sourceItems = items(new ItemStack(Items.STONE, 8));
        // A single empty slot for the dual block's items.
        TestItems dualItems = items();
        // Two empty slots for the output's items.
        TestItems outputItems = items(ItemStack.EMPTY, ItemStack.EMPTY);
        // 1000 mB of water as the source's fluid.
        TestTank sourceFluid = tank(Fluids.WATER, 1000);
        TwoTanks dualFluid = new TwoTanks();
        // TwoTanks at the output, so water and lava can settle into separate tanks.
        TwoTanks outputFluid = new TwoTanks();
        // The dual block starts with 1000 mB of lava.
        dualFluid.second.fill(new FluidStack(Fluids.LAVA, 1000), IFluidHandler.FluidAction.EXECUTE);

        PipeBlockEntity second = layout(h, ModBlocks.UNIVERSAL_PIPE.get(),
                p -> AuditGameTests.ResourceChest.place(h, p, sourceItems, sourceFluid, null),
                p -> AuditGameTests.ResourceChest.place(h, p, dualItems, dualFluid, null),
                p -> AuditGameTests.ResourceChest.place(h, p, outputItems, outputFluid, null));
        makeDual(second, Direction.EAST);
        second.side(Direction.EAST).setEntry(0, allow("minecraft:stone"));  // item rule only
        // A priority of 10 together with PRIORITY distribution makes the dual side the first
        // target for stone.
        second.side(Direction.EAST).priority = 10;
        pipe(h, FIRST).side(Direction.WEST).distribution = Distribution.PRIORITY;
        // Denies stone at the output, so stone can only go to the dual block.
        output(second).setEntry(0, block("minecraft:stone"));               // item block rule only

        h.startSequence().thenIdle(150).thenExecute(() -> {
            // Items: the item rule lets the stone in.
            h.assertTrue(dualItems.getStackInSlot(0).is(Items.STONE) && dualItems.getStackInSlot(0).getCount() == 8,
                    "the item rule lets stone in");
            // Fluid: no fluid rules, so a dual side only DRAINS fluid. The lava is let out and
            // the water goes on to the output.
            h.assertTrue(dualFluid.received() == 0 && dualFluid.amount(Fluids.LAVA) == 0,
                    "no fluid rules: the dual side only drains fluid, yet " + dualFluid.received()
                            + " mB were put in and " + dualFluid.amount(Fluids.LAVA) + " mB lava is left");
            // Water from the source and lava from the dual block land in the output's two separate
            // tanks.
            h.assertTrue(outputFluid.amount(Fluids.LAVA) == 1000 && outputFluid.amount(Fluids.WATER) == 1000,
                    "both fluids end up in the output");
        }).thenSucceed();
    }

    public static void universalDualNeverReceivesEnergy(GameTestHelper h) {
        // The energy source for this test.
        TestEnergy source = new TestEnergy(100_000, 100_000, 100_000, 100_000);
        // The dual target's energy storage, whose stored amount the check reads.
        TestEnergy dual = new TestEnergy(100_000, 100_000, 100_000, 0);
        // A universal pipe with energy handlers only and no output block.
        PipeBlockEntity second = layout(h, ModBlocks.UNIVERSAL_PIPE.get(),
                p -> AuditGameTests.ResourceChest.place(h, p, null, null, source),
                p -> AuditGameTests.ResourceChest.place(h, p, null, null, dual),
                null);
        makeDual(second, Direction.EAST);
        // An item rule only: it must not turn the side into an energy target.
        second.side(Direction.EAST).setEntry(0, allow("minecraft:stone"));

        // Waits a fixed 60 ticks, then expects the dual target to hold no energy.
        h.startSequence().thenIdle(60).thenExecute(() -> h.assertTrue(dual.getEnergyStored() == 0,
                "a dual side is never an energy target, got " + dual.getEnergyStored() + " FE"))
                .thenSucceed();
    }
}
