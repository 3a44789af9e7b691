/*
 * Tests how an extracting side shares 8 diamonds among its targets. The targets are a near chest
 * south of the first pipe and a far chest at the east end of a three-pipe line. The field
 * initialisers build the rig anew for each test instance, and each test changes one setting on a
 * side. After 200 server ticks it counts where the diamonds ended up.
 */
package com.fendedor.flowline.pipe;

import static com.fendedor.flowline.pipe.Rig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fendedor.flowline.GameServer;
import com.fendedor.flowline.registry.ModBlocks;
import com.fendedor.flowline.test.TestItems;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** How an extracting side shares among its targets: a near chest beside it, a far one three pipes on. */
class DistributionTest {
    private final TestItems source = items(new ItemStack(Items.DIAMOND, 8)), near = items(), far = items();
    /**
     * A line of 3 item pipes from the source to the far store; its first pipe's west side is the
     * extracting one.
     */
    private final PipeBlockEntity first = line(ModBlocks.ITEM_PIPE, 3, source, far);
    private final SideConfig extract = first.side(Direction.WEST);
    private final SideConfig nearSide = first.side(Direction.SOUTH);
    /**
     * The far store is reached through the east side of the third pipe.
     */
    private final SideConfig farSide = last(first, 3).side(Direction.EAST);

    {
        // Runs after the fields above, so first already exists when the near chest is attached
        // south of it.
        chest(first.getBlockPos().relative(Direction.SOUTH), near, null, null);
    }

    private void run() {
        // Every test reads only the state after this fixed run.
        GameServer.tick(200);
    }

    @Test
    void theNearestTargetTakesEverything() {
        run();
        // By default the nearest target takes all 8 and the far one none.
        assertEquals(8, count(near, Items.DIAMOND));
        assertEquals(0, count(far, Items.DIAMOND));
    }

    @Test
    void priorityServesTheHigherTargetFirst() {
        extract.distribution = Distribution.PRIORITY;
        // Priority 5 on the far side beats the near side's default, so all 8 go far.
        farSide.priority = 5;
        run();
        assertEquals(8, count(far, Items.DIAMOND));
    }

    @Test
    void balancedSharesEvenly() {
        extract.distribution = Distribution.BALANCED;
        run();
        // Balanced sharing splits 8 evenly between the two targets, 4 and 4.
        assertEquals(4, count(near, Items.DIAMOND));
        assertEquals(4, count(far, Items.DIAMOND));
    }

    @Test
    void anOverflowTargetTakesOnlyWhatTheOthersCannotHold() {
        nearSide.overflow = true;
        farSide.limit = 3;
        run();
        // The far side caps at 3, and the near side, marked overflow, takes the remaining 5.
        assertEquals(3, count(far, Items.DIAMOND), "an insert limit keeps at most that many");
        assertEquals(5, count(near, Items.DIAMOND));
    }

    @Test
    void anExtractLimitLeavesThatManyInTheSource() {
        extract.limit = 2;
        run();
        // An extract limit of 2 stops once 2 are left in the source, so 6 of the 8 reach the near
        // chest.
        assertEquals(2, count(source, Items.DIAMOND));
        assertEquals(6, count(near, Items.DIAMOND));
    }
}
