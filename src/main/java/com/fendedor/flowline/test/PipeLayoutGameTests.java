/*
 * Builds a real `PipeMenu` on an item pipe placed in the test structure and checks its slot
 * positions against the rectangles `PipeLayout` gives. The face-cell test uses only `PipeLayout`'s
 * static geometry, so it needs no block or menu.
 */
package com.fendedor.flowline.test;

import com.fendedor.flowline.menu.PipeLayout;
import com.fendedor.flowline.menu.PipeMenu;
import com.fendedor.flowline.pipe.PipeBlockEntity;
import com.fendedor.flowline.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.level.GameType;

/// The pipe window's geometry, as [PipeLayout] states it: every slot inside
/// the window, no two on each other, the upgrade slots in their bays, and
/// every face cell found where it is drawn.
public class PipeLayoutGameTests {

    /**
     * A position relative to the test structure; `absolutePos` converts it before the block entity
     * is looked up.
     */
    private static final BlockPos PIPE = new BlockPos(1, 1, 1);

    private static PipeMenu menu(GameTestHelper h) {
        h.setBlock(PIPE, ModBlocks.ITEM_PIPE.get());
        // The cast relies on the item pipe block always creating a `PipeBlockEntity`.
        PipeBlockEntity pipe = (PipeBlockEntity) h.getLevel().getBlockEntity(h.absolutePos(PIPE));
        // The menu uses container id 0 and a mock survival player's inventory, and is opened for
        // the WEST face, so the slots checked are the ones that face's menu builds.
        return new PipeMenu(0, h.makeMockPlayer(GameType.SURVIVAL).getInventory(), pipe, Direction.WEST);
    }

    private static PipeLayout.Rect slotRect(Slot s) {
        // Each slot is treated as a 16×16 square from its top-left corner. For example, a slot at
        // (8, 18) gives Rect(8, 18, 24, 34).
        return new PipeLayout.Rect(s.x, s.y, s.x + 16, s.y + 16);
    }

    public static void everySlotFitsTheWindowWithoutOverlap(GameTestHelper h) {
        PipeMenu menu = menu(h);
        // The window size is fixed here at 310×230 from the origin, so it has to follow any change
        // to the drawn window.
        PipeLayout.Rect window = new PipeLayout.Rect(0, 0, 310, 230);
        for (int i = 0; i < menu.slots.size(); i++) {
            PipeLayout.Rect a = slotRect(menu.slots.get(i));
            h.assertTrue(a.l() >= window.l() && a.t() >= window.t()
                    && a.r() <= window.r() && a.b() <= window.b(), "slot " + i + " lies inside the window");
            // Starting `j` at `i + 1` checks each pair once: n slots need n(n−1)/2 overlap checks.
            for (int j = i + 1; j < menu.slots.size(); j++) {
                h.assertTrue(!a.overlaps(slotRect(menu.slots.get(j))),
                        "slots " + i + " and " + j + " do not overlap");
            }
        }
        h.succeed();
    }

    /// The six upgrade slots sit in the six upgrade bays.
    public static void upgradeSlotsSitInTheBays(GameTestHelper h) {
        PipeMenu menu = menu(h);
        // Assumes the menu adds the six upgrade slots first and in bay order, so slot `i` pairs
        // with `bay(i)`.
        for (int i = 0; i < 6; i++) {
            Slot s = menu.slots.get(i);
            PipeLayout.Rect bay = PipeLayout.bay(i);
            h.assertTrue(s.x == bay.l() && s.y == bay.t(), "upgrade slot " + i + " sits in bay " + i);
        }
        h.succeed();
    }

    /// Each face cell's centre finds its own face, and no two cells overlap.
    public static void faceAtFindsEveryCell(GameTestHelper h) {
        for (Direction d : Direction.values()) {
            PipeLayout.Rect c = PipeLayout.faceCell(d);
            // The centre is computed in doubles so odd widths keep their half. For example, a cell
            // Rect(0, 0, 21, 20) gives (10.5, 10.0).
            h.assertTrue(PipeLayout.faceAt((c.l() + c.r()) / 2.0, (c.t() + c.b()) / 2.0) == d,
                    "the centre of the " + d + " cell finds " + d);
            for (Direction e : Direction.values()) {
                if (e != d) {
                    h.assertTrue(!c.overlaps(PipeLayout.faceCell(e)), d + " and " + e + " cells do not overlap");
                }
            }
        }
        // The window's top-left corner must fall outside every face cell, so `faceAt` reports no
        // face there.
        h.assertTrue(PipeLayout.faceAt(0, 0) == null, "nothing at the window corner");
        h.succeed();
    }
}
