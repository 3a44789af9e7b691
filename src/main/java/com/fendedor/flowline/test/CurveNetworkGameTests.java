/*
 * Game tests that build small rows of chests, block pipes and curved pipe nodes and edges, then
 * check that items, water or FE reach the east endpoint, or that a curved face, redstone mode or
 * chunk state behaves as the test name says. The two builders, line and extractingEnd, place the
 * west and east endpoints through a Consumer called exactly twice, west first. Callers rely on
 * that order to hand out one resource holder per call from an iterator. Each test calls
 * CurveTestSupport.clear before succeeding, because CurveData is looked up per level rather than
 * per test.
 */
package com.fendedor.flowline.test;

import com.fendedor.flowline.curve.EndCondition;
import com.fendedor.flowline.curve.Vec3d;
import com.fendedor.flowline.curved.Anchor;
import com.fendedor.flowline.curved.CurveData;
import com.fendedor.flowline.curved.CurvedEnd;
import com.fendedor.flowline.pipe.Conn;
import com.fendedor.flowline.pipe.Pacing;
import com.fendedor.flowline.pipe.PipeBlock;
import com.fendedor.flowline.pipe.PipeBlockEntity;
import com.fendedor.flowline.pipe.PipeType;
import com.fendedor.flowline.pipe.RedstoneMode;
import com.fendedor.flowline.pipe.SideConfig;
import com.fendedor.flowline.pipe.SideMode;
import com.fendedor.flowline.registry.ModBlocks;

import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Game tests for curved pipes joined to block pipes and to blocks: items, fluid and energy carried along a curve,
 * curved ends that extract, follow redstone and skip unloaded chunks, and the pipe face connection a curve makes.
 */
public class CurveNetworkGameTests {

    static final String TEMPLATE = "curve";
    /**
     * End conditions carrying unit direction vectors along +x and +z. Edges take one for each end,
     * so a straight line running east passes EAST at both ends.
     */
    private static final EndCondition EAST = new EndCondition(new Vec3d(1, 0, 0));
    private static final EndCondition SOUTH = new EndCondition(new Vec3d(0, 0, 1));

    /**
     * Casts whatever block entity is at the test-relative position, so callers must have placed a
     * chest there first; otherwise the cast fails or later calls get null.
     */
    static ChestBlockEntity chest(GameTestHelper h, BlockPos pos) {
        return (ChestBlockEntity) h.getLevel().getBlockEntity(h.absolutePos(pos));
    }

    /**
     * Counts the item across every slot of the chest, so a delivery split over slots still adds
     * up.
     */
    static int count(GameTestHelper h, BlockPos pos, Item item) {
        return chest(h, pos).countItem(item);
    }

    static PipeBlockEntity pipe(GameTestHelper h, BlockPos pos) {
        return (PipeBlockEntity) h.getLevel().getBlockEntity(h.absolutePos(pos));
    }

    /**
     * Reads the blockstate property for one face of the pipe at pos, giving a Conn value such as
     * NONE or PIPE.
     */
    static Conn conn(GameTestHelper h, BlockPos pos, Direction dir) {
        return h.getBlockState(pos).getValue(PipeBlock.prop(dir));
    }

    // a block pipe at (1,1,z) extracts from the west endpoint; a curve runs from its east face to the east endpoint
    static long line(GameTestHelper h, int z) {
        // Item version of the builder: an item pipe with a plain chest at each endpoint.
        return line(h, z, PipeType.ITEM, ModBlocks.ITEM_PIPE.get(), p -> h.setBlock(p, Blocks.CHEST));
    }

    /**
     * Builds source, pipe, curve and destination in one row at the given z and returns the edge
     * id, which removedEdgeStopsTheFlow later passes to removeEdge. The endpoint consumer runs for
     * x=0 before x=7, and the tank, battery and swapping helpers depend on that order.
     */
    static long line(GameTestHelper h, int z, PipeType type, Block pipeBlock, Consumer<BlockPos> endpoint) {
        endpoint.accept(new BlockPos(0, 1, z));  // west end: the source
        endpoint.accept(new BlockPos(7, 1, z));  // east end: the destination
        h.setBlock(new BlockPos(1, 1, z), pipeBlock);
        // Recomputes the pipe's connections now that the source block is beside it, before its
        // west side is configured.
        PipeBlock.updateConnections(h.getLevel(), h.absolutePos(new BlockPos(1, 1, z)));
        // Only the west side extracts, so the pipe pulls from the source, and its one outlet is
        // the curve on its east face.
        pipe(h, new BlockPos(1, 1, z)).side(Direction.WEST).mode = SideMode.EXTRACT;
        // Node a sits at x=2, the east face of the pipe at x=1; y 1.5 and z + 0.5 centre it on
        // that face. Node b sits at x=7, the west face of the destination, so the curve spans 5
        // blocks.
        long a = CurveTestSupport.node(h, new Vec3(2, 1.5, z + 0.5), new Anchor.PipeFace(new BlockPos(1, 1, z), Direction.EAST), type);
        long b = CurveTestSupport.node(h, new Vec3(7, 1.5, z + 0.5), new Anchor.BlockFace(new BlockPos(7, 1, z), Direction.WEST), type);
        // Both ends use EAST, so the curve runs straight along +x between the two faces.
        return CurveTestSupport.edge(h, a, b, type, EAST, EAST);
    }

    public static void singleExtractDrivesTheCurvedLine(GameTestHelper h) {
        line(h, 4);
        chest(h, new BlockPos(0, 1, 4)).setItem(0, new ItemStack(Items.DIAMOND, 8));
        // succeedWhen re-runs the lambda each tick until no assertion throws, so clear runs only
        // once all 8 diamonds are counted.
        h.succeedWhen(() -> {
            h.assertTrue(count(h, new BlockPos(7, 1, 4), Items.DIAMOND) == 8, "the curved line carries the diamonds");
            CurveTestSupport.clear(h);
        });
    }

    public static void curvedEndDeliversOnceItsBlockStartsExposingAHandler(GameTestHelper h) {
        // A one-element array lets the placing lambda store the SwappingChest it creates for use
        // later in the sequence.
        AuditGameTests.SwappingChest[] dock = new AuditGameTests.SwappingChest[1];
        TestItems docked = new TestItems(1);
        // The first call, for the west end, places a plain chest. The second, for the east end,
        // places a SwappingChest created with null, which is later swapped to expose docked.
        Iterator<Consumer<BlockPos>> place = List.<Consumer<BlockPos>>of(
                p -> h.setBlock(p, Blocks.CHEST),
                p -> dock[0] = AuditGameTests.SwappingChest.place(h, p, null)
        ).iterator();
        line(h, 4, PipeType.ITEM, ModBlocks.ITEM_PIPE.get(), p -> place.next().accept(p));
        chest(h, new BlockPos(0, 1, 4)).setItem(0, new ItemStack(Items.DIAMOND, 8));

        // The 40 idle ticks let the source keep trying against the east end before the swap. After
        // the swap, delivery must follow without the curve being rebuilt.
        h.startSequence()
            .thenIdle(40)
            .thenExecute(() -> dock[0].swap(docked))
            .thenWaitUntil(() -> h.assertTrue(docked.getStackInSlot(0).getCount() == 8,
                    "the curved end delivers once its block has a handler"))
            .thenExecute(() -> CurveTestSupport.clear(h))
            .thenSucceed();
    }

    // a curve anchored on a pipe face turns that face into a pipe connection, and removing the curve undoes it
    public static void pipeFaceTurnsIntoAPipeConnection(GameTestHelper h) {
        BlockPos at = new BlockPos(1, 1, 4);
        h.setBlock(at, ModBlocks.ITEM_PIPE.get());
        PipeBlock.updateConnections(h.getLevel(), h.absolutePos(at));
        h.assertTrue(conn(h, at, Direction.EAST) == Conn.NONE, "nothing on the east face yet");

        long a = CurveTestSupport.node(h, new Vec3(2, 1.5, 4.5), new Anchor.PipeFace(at, Direction.EAST), PipeType.ITEM);
        // The far node has a FREE anchor and a FREE end condition, so only the pipe face at the
        // start is tied to a block.
        long b = CurveTestSupport.node(h, new Vec3(6, 1.5, 4.5), Anchor.FREE, PipeType.ITEM);
        long edge = CurveTestSupport.edge(h, a, b, PipeType.ITEM, EAST, EndCondition.FREE);

        h.assertTrue(conn(h, at, Direction.EAST) == Conn.PIPE, "a curved pipe on the face connects like a pipe");

        // The removal goes straight through CurveData, and the next line asserts with no wait. The
        // face state must therefore change within removeEdge itself.
        CurveData.get(h.getLevel()).removeEdge(edge);
        h.assertTrue(conn(h, at, Direction.EAST) == Conn.NONE, "and lets go when it is removed");
        CurveTestSupport.clear(h);
        h.succeed();
    }

    // The distance model: a curve counts its length in blocks, so the chest behind a 3 block curve lies farther
    // from the source than the chest at the end of the straight pipe row, which takes everything.
    public static void curvedDistanceCountsTheLength(GameTestHelper h) {
        BlockPos a = new BlockPos(0, 1, 4);
        BlockPos near = new BlockPos(5, 1, 4);
        BlockPos far = new BlockPos(1, 1, 8);
        h.setBlock(a, Blocks.CHEST);
        h.setBlock(near, Blocks.CHEST);
        h.setBlock(far, Blocks.CHEST);
        // a row of block pipes from the source chest to the near chest
        for (int x = 1; x <= 4; x++) h.setBlock(new BlockPos(x, 1, 4), ModBlocks.ITEM_PIPE.get());
        // Connections are updated only after all four pipes exist, so each pipe sees its
        // neighbours on both sides.
        for (int x = 1; x <= 4; x++) PipeBlock.updateConnections(h.getLevel(), h.absolutePos(new BlockPos(x, 1, 4)));
        pipe(h, new BlockPos(1, 1, 4)).side(Direction.WEST).mode = SideMode.EXTRACT;

        // a 3 block curve from the first pipe's south face to the far chest
        long start = CurveTestSupport.node(h, new Vec3(1.5, 1.5, 5), new Anchor.PipeFace(new BlockPos(1, 1, 4), Direction.SOUTH), PipeType.ITEM);
        long end = CurveTestSupport.node(h, new Vec3(1.5, 1.5, 8), new Anchor.BlockFace(far, Direction.NORTH), PipeType.ITEM);
        // The curve starts at z=5, the south face of the extracting pipe, and ends at z=8, the
        // north face of the far chest: 3 blocks long. Counted from the extracting pipe at x=1, the
        // near chest lies 3 pipe steps away (x=2, 3, 4), while the far chest counts 1 + 3 by the
        // assertion text.
        CurveTestSupport.edge(h, start, end, PipeType.ITEM, SOUTH, SOUTH);

        chest(h, a).setItem(0, new ItemStack(Items.DIAMOND, 8));
        h.succeedWhen(() -> {
            // Both assertions must hold on the same tick, so the far chest has to stay at 0 the
            // whole time the near chest fills to 8.
            h.assertTrue(count(h, far, Items.DIAMOND) == 0, "the 3 block curve counts as 1 + 3, farther than 3 pipes");
            h.assertTrue(count(h, near, Items.DIAMOND) == 8, "the nearest chest takes everything");
            CurveTestSupport.clear(h);
        });
    }

    // once the flow has started, removing the edge stops any further delivery
    public static void removedEdgeStopsTheFlow(GameTestHelper h) {
        long edge = line(h, 4);
        BlockPos b = new BlockPos(7, 1, 4);
        chest(h, new BlockPos(0, 1, 4)).setItem(0, new ItemStack(Items.DIAMOND, 64));
        // One-element array so the count taken at removal time survives into the later step.
        int[] seen = new int[1];
        h.startSequence()
            .thenWaitUntil(() -> h.assertTrue(count(h, b, Items.DIAMOND) > 0, "the flow starts"))
            .thenExecute(() -> {
                CurveData.get(h.getLevel()).removeEdge(edge);
                // The count is taken right after the removal, so even items already on the curve
                // must not arrive during the next 60 ticks.
                seen[0] = count(h, b, Items.DIAMOND);
            })
            .thenIdle(60).thenExecute(() -> {
                h.assertTrue(count(h, b, Items.DIAMOND) == seen[0], "nothing more arrives without the curve");
                CurveTestSupport.clear(h);
            })
            .thenSucceed();
    }

    // an extracting curved end on the west endpoint's face, curving into the west face of a block pipe at (6,1,z)
    static long extractingEnd(GameTestHelper h, int z) {
        // Item version: plain chests at both endpoints and an item pipe at x=6.
        return extractingEnd(h, z, PipeType.ITEM, ModBlocks.ITEM_PIPE.get(), p -> h.setBlock(p, Blocks.CHEST));
    }

    static long extractingEnd(GameTestHelper h, int z, PipeType type, Block pipeBlock, Consumer<BlockPos> endpoint) {
        endpoint.accept(new BlockPos(0, 1, z));  // west end: a block the end pulls from
        endpoint.accept(new BlockPos(7, 1, z));  // east end: the block it delivers into
        // The block pipe at x=6 has no extracting side. It only receives from the curve and hands
        // off to the block at x=7 beside it.
        h.setBlock(new BlockPos(6, 1, z), pipeBlock);
        PipeBlock.updateConnections(h.getLevel(), h.absolutePos(new BlockPos(6, 1, z)));
        // The end node sits at x=1, the east face of the source block at x=0. The other node sits
        // at x=6, the west face of the block pipe, giving a 5-block curve.
        long end = CurveTestSupport.node(h, new Vec3(1, 1.5, z + 0.5), new Anchor.BlockFace(new BlockPos(0, 1, z), Direction.EAST), type);
        long pipeFace = CurveTestSupport.node(h, new Vec3(6, 1.5, z + 0.5), new Anchor.PipeFace(new BlockPos(6, 1, z), Direction.WEST), type);
        CurveTestSupport.edge(h, end, pipeFace, type, EAST, EAST);
        CurveData.get(h.getLevel()).end(end).orElseThrow().cfg().mode = SideMode.EXTRACT;
        return end;
    }

    public static void curvedEndExtractsIntoBlockPipes(GameTestHelper h) {
        extractingEnd(h, 4);
        chest(h, new BlockPos(0, 1, 4)).setItem(0, new ItemStack(Items.DIAMOND, 8));
        h.succeedWhen(() -> {
            h.assertTrue(count(h, new BlockPos(7, 1, 4), Items.DIAMOND) == 8, "the curved end pulls into the block pipe");
            CurveTestSupport.clear(h);
        });
    }

    // endpoints that place resource chests holding the given tanks or batteries, first a then b
    private static Consumer<BlockPos> tanks(GameTestHelper h, TestTank a, TestTank b) {
        // The iterator holds exactly two tanks, so a third endpoint call would throw
        // NoSuchElementException.
        Iterator<TestTank> next = List.of(a, b).iterator();
        // From its use in the universal test, ResourceChest.place takes items, fluid and energy in
        // that order; only the tank is given here.
        return p -> AuditGameTests.ResourceChest.place(h, p, null, next.next(), null);
    }

    private static Consumer<BlockPos> batteries(GameTestHelper h, TestEnergy a, TestEnergy b) {
        Iterator<TestEnergy> next = List.of(a, b).iterator();
        return p -> AuditGameTests.ResourceChest.place(h, p, null, null, next.next());
    }

    private static TestTank water(int amount) {
        // Capacity 4000 holds the 3000 mB the tests move. An amount of 0 skips the fill and leaves
        // the tank empty.
        TestTank t = new TestTank(4000);
        if (amount > 0) t.fill(new FluidStack(Fluids.WATER, amount), IFluidHandler.FluidAction.EXECUTE);
        return t;
    }

    private static TestEnergy charged(int amount) {
        TestEnergy e = new TestEnergy(100_000);
        // false means the energy is actually received, not simulated. With 0 the battery stays
        // empty.
        e.receiveEnergy(amount, false);
        return e;
    }

    public static void fluidFlowsThroughTheCurvedLine(GameTestHelper h) {
        TestTank a = water(3000);
        TestTank b = water(0);
        line(h, 4, PipeType.FLUID, ModBlocks.FLUID_PIPE.get(), tanks(h, a, b));
        h.succeedWhen(() -> {
            // Success needs the full 3000 moved and the source empty. The amounts in the message
            // show how far the transfer got on failure.
            h.assertTrue(b.getFluidAmount() == 3000 && a.isEmpty(),
                    "the curved fluid line carries the water; " + a.getFluidAmount() + " -> " + b.getFluidAmount());
            CurveTestSupport.clear(h);
        });
    }

    public static void curvedEndExtractsFluidIntoBlockPipes(GameTestHelper h) {
        TestTank a = water(3000);
        TestTank b = water(0);
        extractingEnd(h, 4, PipeType.FLUID, ModBlocks.FLUID_PIPE.get(), tanks(h, a, b));
        h.succeedWhen(() -> {
            h.assertTrue(b.getFluidAmount() == 3000 && a.isEmpty(),
                    "the curved end pulls water into the block pipe; " + a.getFluidAmount() + " -> " + b.getFluidAmount());
            CurveTestSupport.clear(h);
        });
    }

    public static void energyFlowsThroughTheCurvedLine(GameTestHelper h) {
        TestEnergy a = charged(50_000);
        TestEnergy b = charged(0);
        line(h, 4, PipeType.ENERGY, ModBlocks.ENERGY_PIPE.get(), batteries(h, a, b));
        h.succeedWhen(() -> {
            // All 50_000 FE must reach b while a drains to 0.
            h.assertTrue(b.getEnergyStored() == 50_000 && a.getEnergyStored() == 0,
                    "the curved energy line carries the FE; " + a.getEnergyStored() + " -> " + b.getEnergyStored());
            CurveTestSupport.clear(h);
        });
    }

    public static void curvedEndExtractsEnergyIntoBlockPipes(GameTestHelper h) {
        TestEnergy a = charged(50_000);
        TestEnergy b = charged(0);
        extractingEnd(h, 4, PipeType.ENERGY, ModBlocks.ENERGY_PIPE.get(), batteries(h, a, b));
        h.succeedWhen(() -> {
            h.assertTrue(b.getEnergyStored() == 50_000 && a.getEnergyStored() == 0,
                    "the curved end pulls FE into the block pipe; " + a.getEnergyStored() + " -> " + b.getEnergyStored());
            CurveTestSupport.clear(h);
        });
    }

    // one universal line carrying the diamonds, the water and the FE together
    public static void universalCurveCarriesItemsFluidAndEnergy(GameTestHelper h) {
        TestItems itemsA = new TestItems(1), itemsB = new TestItems(1);
        itemsA.setStackInSlot(0, new ItemStack(Items.DIAMOND, 8));
        TestTank fluidA = water(3000), fluidB = water(0);
        TestEnergy energyA = charged(50_000), energyB = charged(0);
        // Yields 0 for the first (west) call and 1 for the second, so the west chest gets the A
        // holders and the east chest the B holders.
        Iterator<Integer> side = List.of(0, 1).iterator();
        line(h, 4, PipeType.UNIVERSAL, ModBlocks.UNIVERSAL_PIPE.get(), p -> {
            boolean a = side.next() == 0;
            AuditGameTests.ResourceChest.place(h, p, a ? itemsA : itemsB, a ? fluidA : fluidB, a ? energyA : energyB);
        });
        // All three assertions must pass on one tick, so the single universal line must finish
        // every resource.
        h.succeedWhen(() -> {
            h.assertTrue(itemsB.getStackInSlot(0).getCount() == 8, "the universal curve carries the diamonds");
            h.assertTrue(fluidB.getFluidAmount() == 3000, "and the water; " + fluidB.getFluidAmount());
            h.assertTrue(energyB.getEnergyStored() == 50_000, "and the FE; " + energyB.getEnergyStored());
            CurveTestSupport.clear(h);
        });
    }

    // a curved end respects its redstone mode like any pipe face and wakes on a signal next to it
    public static void curvedEndFollowsRedstone(GameTestHelper h) {
        long end = extractingEnd(h, 4);
        CurveData.get(h.getLevel()).end(end).orElseThrow().cfg().redstone = RedstoneMode.REQUIRE_SIGNAL;
        chest(h, new BlockPos(0, 1, 4)).setItem(0, new ItemStack(Items.DIAMOND, 8));
        BlockPos b = new BlockPos(7, 1, 4);
        h.startSequence()
            .thenIdle(60)
            .thenExecute(() -> {
                h.assertTrue(count(h, b, Items.DIAMOND) == 0, "no signal at the end: nothing moves");
                // The redstone block at (1,1,3) sits beside the block cell holding the end node at
                // (1, 1.5, 4.5).
                h.setBlock(new BlockPos(1, 1, 3), Blocks.REDSTONE_BLOCK);
            })
            .thenIdle(2).thenExecute(() -> {
                SideConfig cfg = CurveData.get(h.getLevel()).end(end).orElseThrow().cfg();
                // Two ticks after the change, the end's interval must be at most what Pacing.start
                // returns for its speedCount. The assertion message ties that to the neighbour
                // change waking the end.
                h.assertTrue(cfg.interval <= Pacing.start(cfg.speedCount),
                        "the change next to the end wakes it, like a block pipe's neighbour update; interval " + cfg.interval);
            })
            .thenWaitUntil(() -> h.assertTrue(count(h, b, Items.DIAMOND) == 8, "a signal next to the end starts it"))
            .thenExecute(() -> CurveTestSupport.clear(h))
            .thenSucceed();
    }

    // an end in an unloaded chunk never ticks, and its chunk is not loaded to check it
    public static void unloadedCurvedEndIsSkipped(GameTestHelper h) {
        // an end far outside the test area, in a chunk that is not loaded
        long far = CurveTestSupport.node(h, new Vec3(2001, 1.5, 0.5), new Anchor.BlockFace(new BlockPos(2000, 1, 0), Direction.EAST), PipeType.ITEM);
        // The node's Vec3 puts the end near x 2001, far outside the test structure, and its mode
        // is set to EXTRACT so it would try to tick.
        CurvedEnd end = CurveData.get(h.getLevel()).end(far).orElseThrow();
        end.cfg().mode = SideMode.EXTRACT;

        h.startSequence()
            .thenIdle(20)
            .thenExecute(() -> {
                // The test reads an interval of -1 after 20 ticks as the end never having ticked.
                h.assertTrue(end.cfg().interval == -1, "an end in an unloaded chunk never ticks");
                BlockPos block = end.block();
                // Shifting by 4 turns block coordinates into chunk coordinates, since a chunk is
                // 16 blocks wide; block x 2000 gives chunk 125. hasChunk only reports whether the
                // chunk is present, so the check does not load it.
                h.assertTrue(!h.getLevel().hasChunk(block.getX() >> 4, block.getZ() >> 4),
                        "and its chunk is not loaded to look at it");
                CurveTestSupport.clear(h);
            })
            .thenSucceed();
    }

    // two curved lines on two rows: two networks that never cross
    public static void curvedNetworksStayApart(GameTestHelper h) {
        // Rows z=1 and z=7 are six blocks apart, each with its own source, pipe, curve and
        // destination.
        line(h, 1);
        line(h, 7);
        chest(h, new BlockPos(0, 1, 1)).setItem(0, new ItemStack(Items.DIAMOND, 8));
        // The second row carries emeralds instead of diamonds, so any item that crosses rows shows
        // up in the other chest's count.
        chest(h, new BlockPos(0, 1, 7)).setItem(0, new ItemStack(Items.EMERALD, 8));
        h.succeedWhen(() -> {
            h.assertTrue(count(h, new BlockPos(7, 1, 1), Items.DIAMOND) == 8
                            && count(h, new BlockPos(7, 1, 7), Items.EMERALD) == 8,
                    "each line fills its own chest");
            h.assertTrue(count(h, new BlockPos(7, 1, 1), Items.EMERALD) == 0
                            && count(h, new BlockPos(7, 1, 7), Items.DIAMOND) == 0,
                    "and nothing crosses over");
            CurveTestSupport.clear(h);
        });
    }
}
