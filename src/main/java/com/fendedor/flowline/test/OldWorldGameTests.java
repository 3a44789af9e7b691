/*
 * Builds save data in the shapes older versions wrote, runs it through the loaders
 * `Inventories.load` and `CurveData.fromOldWorld`, and checks that items, names, curve nodes,
 * edges, anchors and end settings come out intact. Data in the current layout is made first with
 * the real `CurveData` save path, and then only the parts that changed are rewritten into the old
 * shape. The curve test writes a real compressed file into the world's old data folder, so it must
 * delete that file again before it returns. The last test pins down which folder
 * `OldSavedData.folder` picks for each dimension.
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
import com.fendedor.flowline.curved.EdgeInfo;
import com.fendedor.flowline.item.UpgradeType;
import com.fendedor.flowline.pipe.PipeType;
import com.fendedor.flowline.pipe.SideMode;
import com.fendedor.flowline.registry.ModItems;
import com.fendedor.flowline.util.Inventories;
import com.fendedor.flowline.util.OldSavedData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/// Loading data that an older version wrote.
public class OldWorldGameTests {

    /**
     * Used only as data: it is stored as node `a`'s anchor and compared after the reload, and no
     * block is ever placed at this absolute position.
     */
    private static final Anchor.BlockFace CHEST_FACE = new Anchor.BlockFace(new BlockPos(10, 64, 10), Direction.EAST);

    /**
     * The upgrade item's registry key as text, which is how both old slot shapes name their item
     * in "id".
     */
    private static String id(UpgradeType type) {
        return BuiltInRegistries.ITEM.getKey(ModItems.upgrade(type)).toString();
    }

    /// A slot in the 1.20.1 shape: `{ Slot: byte, id: <string>, Count: byte }`.
    private static CompoundTag slot1201(int slot, UpgradeType type, int count) {
        CompoundTag t = new CompoundTag();
        t.putByte("Slot", (byte) slot);
        t.putString("id", id(type));
        t.putByte("Count", (byte) count);
        return t;
    }

    /// Upgrade slots written in the 1.20.1 shape, one of them renamed in
    /// `tag.display.Name`, and one slot in the 1.21.1 shape, all load into
    /// their places and save back in the new layout.
    public static void oldUpgradeSlotsLoad(GameTestHelper h) {
        // One list mixes both slot shapes, so the loader has to tell them apart slot by slot
        // rather than once for the whole tag.
        ListTag list = new ListTag();
        list.add(slot1201(2, UpgradeType.SPEED, 3));
        CompoundTag named = slot1201(4, UpgradeType.STACK, 1);
        CompoundTag display = new CompoundTag();
        // The name is stored as a JSON text component string, and the assertion below expects it
        // to read back as the plain hover name "Fast".
        display.putString("Name", "{\"text\":\"Fast\"}");
        CompoundTag tag = new CompoundTag();
        tag.put("display", display);
        // The 1.20.1 shape kept extra item data, the custom name included, in a nested "tag"
        // compound.
        named.put("tag", tag);
        list.add(named);
        // The newer slot shape keeps the same "Slot" byte and string "id", but its count is a
        // lowercase int.
        CompoundTag on1211 = new CompoundTag();
        on1211.putByte("Slot", (byte) 1);
        on1211.putString("id", id(UpgradeType.FILTER));
        on1211.putInt("count", 1);
        list.add(on1211);
        CompoundTag old = new CompoundTag();
        old.put("Items", list); // no DataVersion at all

        // Six slots cover indices 0 to 5. Slots 1, 2 and 4 get filled, and 0, 3 and 5 must remain
        // `ItemStack.EMPTY`.
        NonNullList<ItemStack> items = NonNullList.withSize(6, ItemStack.EMPTY);
        Inventories.load(old, items);
        h.assertTrue(items.get(2).is(ModItems.upgrade(UpgradeType.SPEED)) && items.get(2).getCount() == 3,
                "a 1.20.1 slot keeps its item, count and place");
        h.assertTrue(items.get(4).is(ModItems.upgrade(UpgradeType.STACK))
                && items.get(4).getHoverName().getString().equals("Fast"), "and a renamed stack keeps its name");
        h.assertTrue(items.get(1).is(ModItems.upgrade(UpgradeType.FILTER)), "a 1.21.1 slot loads too");
        h.assertTrue(items.get(0).isEmpty() && items.get(3).isEmpty() && items.get(5).isEmpty(),
                "empty slots stay empty");
        // A round trip: save the loaded items, then load them into a fresh list.
        // `ItemStack.matches` compares item, count and components, so slot 4 only matches if its
        // custom name survived the new layout.
        NonNullList<ItemStack> again = NonNullList.withSize(6, ItemStack.EMPTY);
        Inventories.load(Inventories.save(items), again);
        h.assertTrue(ItemStack.matches(again.get(4), items.get(4)), "and saves in the new layout");
        h.succeed();
    }

    /// A curved pipe file as saved on 1.20.1 carries over: both nodes, the
    /// edge's shape, the anchor, and the end's mode and upgrades.
    public static void oldCurvedPipesCarryOver(GameTestHelper h) throws Exception {
        ServerLevel level = h.getLevel();
        // Load the level's curve data before anything goes to disk.
        CurveData.get(level);

        // A standalone `CurveData`, not tied to the level, used only to produce a save tag in the
        // current layout with known ids.
        CurveData data = new CurveData();
        long a = data.newNodeId();
        long b = data.newNodeId();
        var pa = new Vec3d(11, 64.5, 10.5);
        var pb = new Vec3d(13, 66.5, 10.5);
        data.putNode(new CurveNode(a, pa, false), CHEST_FACE, PipeType.ITEM);
        data.putNode(new CurveNode(b, pb, false), Anchor.FREE, PipeType.ITEM);
        // The start tangent points along +x, the same way `Direction.EAST` faces on `CHEST_FACE`.
        var start = new EndCondition(new Vec3d(1, 0, 0));
        // Solves the curve through the two node positions and keeps its first span. `orElseThrow`
        // fails the test if no curve is found, and the same 0.375 is passed to the `CurveEdge`.
        var span = CurveSolver
                .solve(List.of(pa, pb), 0.375, start,
                        EndCondition.FREE).orElseThrow().spans().get(0);
        long e = data.newEdgeId();
        data.putEdge(new CurveEdge(e, a, b, 0.375, span),
                new EdgeInfo(PipeType.ITEM, 3, start,
                        EndCondition.FREE));
        data.end(a).orElseThrow().cfg().mode
                = SideMode.EXTRACT;
        // At this point `saved` is in the current layout; the loop below turns only node `a`'s
        // upgrades into the old shape.
        var saved = data.save(new CompoundTag());

        // Turn the node into what 1.20.1 wrote: the end's upgrades in the
        // shared Inventory shape — "Items" list, slot as a byte, upgrades by
        // their string id.
        for (var t : saved.getListOrEmpty("nodes")) {
            var node = (CompoundTag) t;
            // Nodes other than `a` are left exactly as the current save wrote them.
            if (node.getLongOr("id", 0L) != a) {
                continue;
            }
            ListTag slots = new ListTag();
            slots.add(slot1201(0, UpgradeType.SPEED, 1));
            CompoundTag upgrades = new CompoundTag();
            upgrades.put("Items", slots);
            // Any "upgrades" entry the current save wrote for this end is replaced by the old
            // Items list, which holds one SPEED upgrade in slot 0.
            node.getCompoundOrEmpty("end").put("upgrades", upgrades);
        }
        CompoundTag file = new CompoundTag();
        // The old file wraps the data under "data" next to a "DataVersion" int, the shape
        // `fromOldWorld` is expected to read.
        file.put("data", saved);
        file.putInt("DataVersion", 3465); // 1.20.1

        Path folder = OldSavedData.folder(level);
        Path path = folder.resolve("flowline_curved_pipes.dat");
        // A leftover file would come from an earlier run that died before cleaning up.
        h.assertTrue(!Files.exists(path), "no curved pipe file in the test world's old folder");
        // Creates the folder first, because `writeCompressed` cannot write into a directory that
        // does not exist.
        Files.createDirectories(folder);
        NbtIo.writeCompressed(file, path);
        try {
            CurveData moved = CurveData.fromOldWorld(level);
            h.assertTrue(moved.graph().node(a).isPresent() && moved.graph().node(b).isPresent(), "both nodes");
            h.assertTrue(moved.graph().edge(e).orElseThrow().shape().points().equals(span.points()),
                    "the edge's shape");
            h.assertTrue(moved.anchor(a).equals(CHEST_FACE), "the anchor");
            var end = moved.end(a).orElseThrow();
            h.assertTrue(end.cfg().mode == SideMode.EXTRACT, "the end's mode");
            // `speedCount` 1 follows from the single SPEED slot written with count 1.
            h.assertTrue(end.upgrades().getItem(0).is(ModItems.upgrade(UpgradeType.SPEED)) && end.cfg().speedCount == 1,
                    "the end's 1.20.1 upgrade and its count");
            h.assertTrue(moved.newNodeId() > b, "ids keep growing");
        } finally {
            Files.deleteIfExists(path);
        }
        // Without the old file, no pipes load.
        h.assertTrue(CurveData.fromOldWorld(level).graph().nodes().isEmpty(), "no old file, no pipes");
        h.succeed();
    }

    /// Where `fromOldWorld` looks: the overworld's own data directory, and each
    /// other dimension's under "DIM<id>".
    public static void oldDataFoldersPerDimension(GameTestHelper h) {
        // Folders are derived from the world root, so the expected paths are built from the same
        // root rather than written out in full.
        MinecraftServer server = h.getLevel().getServer();
        Path root = server.getWorldPath(LevelResource.ROOT);
        h.assertTrue(OldSavedData.folder(server.overworld()).equals(root.resolve("data")), "overworld: data");
        ServerLevel nether = server.getLevel(Level.NETHER);
        if (nether != null) { // the dimension may not be loaded
            h.assertTrue(OldSavedData.folder(nether).equals(root.resolve("DIM-1").resolve("data")), "nether: DIM-1/data");
        }
        // The End gets the same null guard as the Nether, since `getLevel` returns null for a
        // dimension that is not loaded.
        ServerLevel end = server.getLevel(Level.END);
        if (end != null) {
            h.assertTrue(OldSavedData.folder(end).equals(root.resolve("DIM1").resolve("data")), "end: DIM1/data");
        }
        h.succeed();
    }
}
