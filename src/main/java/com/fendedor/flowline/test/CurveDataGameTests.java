/*
 * Game tests for CurveData. Each test builds its data through the elbow helper, which adds two
 * item-pipe nodes and one solved edge. The tests then check save and load, id allocation, and
 * whether upgrades come back when a node is removed or detached. The last test looks up a dummy
 * saved-data type under the flowline_curves id to confirm that loading the curve data leaves that
 * archive absent.
 */
package com.fendedor.flowline.test;

import com.fendedor.flowline.curve.CurveEdge;
import com.fendedor.flowline.curve.CurveNode;
import com.fendedor.flowline.curve.CurveSolver;
import com.fendedor.flowline.curve.EndCondition;
import com.fendedor.flowline.curve.SolvedChain;
import com.fendedor.flowline.curve.SolvedSpan;
import com.fendedor.flowline.curve.Vec3d;
import com.fendedor.flowline.curved.Anchor;
import com.fendedor.flowline.curved.CurveData;
import com.fendedor.flowline.curved.CurvedEnd;
import com.fendedor.flowline.curved.EdgeInfo;
import com.fendedor.flowline.filter.FilterEntry;
import com.fendedor.flowline.item.UpgradeType;
import com.fendedor.flowline.pipe.PipeType;
import com.fendedor.flowline.pipe.SideMode;
import com.fendedor.flowline.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** The curve world's persistence and its upgrade discipline: a curve's shape
 * survives a save exactly, ids never repeat, and an end's upgrades come back
 * when it goes. */
public class CurveDataGameTests {
    /**
     * This is the east face of the block at 10,64,10. Its centre is 11.0, 64.5, 10.5, which is
     * where the elbow's anchored node sits.
     */
    private static final Anchor.BlockFace CHEST_FACE =
            new Anchor.BlockFace(new BlockPos(10, 64, 10), Direction.EAST);

    private static Vec3d v(double x, double y, double z) { return new Vec3d(x, y, z); }

    private static ItemStack upgrade(UpgradeType type) {
        return new ItemStack(ModItems.upgrade(type));
    }

    /** An elbow solved with step 0.375, anchored at one end, the other free. */
    private static long[] elbow(CurveData data) {
        long a = data.newNodeId();
        long b = data.newNodeId();
        Vec3d pa = v(11.0, 64.5, 10.5);
        Vec3d pb = v(13.0, 66.5, 10.5);
        data.putNode(new CurveNode(a, pa, false), CHEST_FACE, PipeType.ITEM);
        data.putNode(new CurveNode(b, pb, false), Anchor.FREE, PipeType.ITEM);

        EndCondition start = new EndCondition(v(1, 0, 0));
        EndCondition end = EndCondition.FREE;
        SolvedChain solved = CurveSolver.solve(List.of(pa, pb), 0.375, start, end).orElseThrow();
        SolvedSpan span = solved.spans().get(0);
        long e = data.newEdgeId();
        data.putEdge(new CurveEdge(e, a, b, 0.375, span),
                new EdgeInfo(PipeType.ITEM, 3, start, end));
        return new long[] { a, b, e };
    }

    /** Save and load returns the shape, the anchor, the end's settings and its
     * upgrades — bit for bit. */
    public static void curveDataRoundTripsExactly(GameTestHelper h) {
        CurveData data = new CurveData();
        long[] ids = elbow(data);
        CurvedEnd end = data.end(ids[0]).orElseThrow();
        end.cfg().mode = SideMode.EXTRACT;
        end.cfg().setEntry(0, FilterEntry.ofItem("minecraft:dirt"));
        end.upgrades().setItem(0, upgrade(UpgradeType.SPEED));

        // The data is written into a fresh tag and read back as a separate CurveData, so every
        // comparison below is between two instances.
        CurveData copy = CurveData.load(data.save(new CompoundTag()));

        CurveEdge before = data.graph().edge(ids[2]).orElseThrow();
        CurveEdge after = copy.graph().edge(ids[2]).orElseThrow();
        h.assertTrue(after.from() == before.from() && after.to() == before.to(), "edge ends");
        // Double.compare is exact and 0.375 is exactly representable, so any drift through saving
        // fails this check.
        h.assertTrue(Double.compare(after.shape().step(), before.shape().step()) == 0, "step");
        h.assertTrue(after.shape().points().equals(before.shape().points()), "points, bit for bit");
        h.assertTrue(copy.info(ids[2]).equals(data.info(ids[2])), "type, colour and end conditions");

        h.assertTrue(copy.graph().node(ids[1]).orElseThrow()
                .equals(data.graph().node(ids[1]).orElseThrow()), "free node");
        h.assertTrue(copy.anchor(ids[0]).equals(CHEST_FACE) && copy.anchor(ids[1]).equals(Anchor.FREE), "anchors");

        CurvedEnd loaded = copy.end(ids[0]).orElseThrow();
        h.assertTrue(loaded.cfg().save().equals(end.cfg().save()), "the end's settings");
        // The count is checked as well as the stack, so the loaded end reports one speed upgrade
        // and not just the item in its slot.
        h.assertTrue(ItemStack.matches(
                        loaded.upgrades().getItem(0), upgrade(UpgradeType.SPEED))
                && loaded.cfg().speedCount == 1, "the end's upgrade and its count");
        h.succeed();
    }

    /** Ids never repeat, including across a save. */
    public static void newIdsNeverRepeat(GameTestHelper h) {
        CurveData data = new CurveData();
        long n1 = data.newNodeId();
        long n2 = data.newNodeId();
        long e1 = data.newEdgeId();
        long e2 = data.newEdgeId();
        h.assertTrue(n1 != n2 && e1 != e2, "fresh ids differ");
        CurveData copy = CurveData.load(data.save(new CompoundTag()));
        // New ids must be strictly greater than any id issued before saving, which shows the
        // counters themselves survive the round trip.
        h.assertTrue(copy.newNodeId() > n2 && copy.newEdgeId() > e2, "and keep growing after a reload");
        h.succeed();
    }

    /** Removing an anchored node hands its end's upgrades back and takes the end
     * with it. */
    public static void removingAnchoredNodeReturnsUpgrades(GameTestHelper h) {
        CurveData data = new CurveData();
        long[] ids = elbow(data);
        CurvedEnd end = data.end(ids[0]).orElseThrow();
        end.cfg().mode = SideMode.EXTRACT;
        end.upgrades().setItem(0, upgrade(UpgradeType.SPEED));
        end.upgrades().setItem(1, upgrade(UpgradeType.STACK));

        // The edge is removed first, so the list checked below comes from removeNode alone.
        data.removeEdge(ids[2]);
        List<ItemStack> back = data.removeNode(ids[0]);

        // Two upgrades were placed, so exactly two stacks must come back.
        h.assertTrue(back.size() == 2, "both upgrades come back, got " + back);
        h.assertTrue(data.graph().node(ids[0]).isEmpty() && data.end(ids[0]).isEmpty(), "the node and its end are gone");
        h.succeed();
    }

    /** Detaching hands back the end's upgrades; attaching gives nothing and
     * opens a fresh end. */
    public static void detachingDropsTheEndsUpgrades(GameTestHelper h) {
        CurveData data = new CurveData();
        long[] ids = elbow(data);
        CurvedEnd end = data.end(ids[0]).orElseThrow();
        end.cfg().mode = SideMode.EXTRACT;
        end.upgrades().setItem(0, upgrade(UpgradeType.SPEED));

        // Moving the anchor to FREE returns the end's upgrades as a list.
        List<ItemStack> back = data.setAnchor(ids[0], Anchor.FREE);
        h.assertTrue(back.size() == 1 && data.end(ids[0]).isEmpty(), "leaving the face drops the end and its upgrade");

        h.assertTrue(data.setAnchor(ids[0], CHEST_FACE).isEmpty(), "attaching gives nothing back");
        CurvedEnd fresh = data.end(ids[0]).orElseThrow();
        // A re-attached node gets a default end, in INSERT mode with empty slots. Nothing is kept
        // from the end that was dropped.
        h.assertTrue(fresh.cfg().mode == SideMode.INSERT && fresh.upgrades().isEmpty(), "and opens a fresh end");
        h.succeed();
    }

    /** Loading the curve data neither creates nor reads the old curve archive. */
    public static void legacyCurveArchiveIsUntouched(GameTestHelper h) {
        // The curve data is loaded before the lookup, so any side effect of loading is already
        // visible.
        CurveData.get(h.getLevel());
        // The dummy type's factory and codec produce empty SavedData only so a type can be built.
        // get returns null when no data is stored under that id.
        SavedData legacy = h.getLevel().getDataStorage().get(
                new SavedDataType<>(
                        Identifier.fromNamespaceAndPath("flowline", "flowline_curves"),
                        () -> new SavedData() {},
                        CompoundTag.CODEC.xmap(
                                t -> new SavedData() {},
                                d -> new CompoundTag())));
        h.assertTrue(legacy == null, "the old curve archive is neither created nor read into the new data");
        h.succeed();
    }
}
