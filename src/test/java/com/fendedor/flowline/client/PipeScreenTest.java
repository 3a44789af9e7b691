/*
 * Tests the Pipe Hub through client clicks at panel-local points. One test opens it on the curved
 * end at the chest, then on the pipe's west side, and switches to the pipe's east face. It changes
 * priority, distribution and a filter entry, and checks the values on the server's
 * PipeBlockEntity. The other test sneaks with a wrench and scrolls on the pipe's west face to step
 * the side mode, or the redstone mode when Ctrl is held.
 */
package com.fendedor.flowline.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendedor.flowline.GameServer;
import com.fendedor.flowline.pipe.Distribution;
import com.fendedor.flowline.pipe.PipeBlockEntity;
import com.fendedor.flowline.pipe.RedstoneMode;
import com.fendedor.flowline.pipe.SideConfig;
import com.fendedor.flowline.pipe.SideMode;
import com.fendedor.flowline.registry.ModItems;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.ClientHost;

import org.junit.jupiter.api.Test;

/** The Pipe Hub, opened by using a pipe's side with the pipe in the offhand in build mode, or a curved end out of curved mode. */
class PipeScreenTest {
    /** Clicks the panel-local point of the screen (the panel is centred in the 480 x 270 GUI); a tick passes. */
    private static void click(double x, double y) {
        // Adding 85 and 20 turns a panel-local point into a screen point.
        ClientHost.moveMouse(85 + x, 20 + y);
        ClientHost.click(InputConstants.Type.MOUSE.getOrCreate(InputConstants.MOUSE_BUTTON_LEFT));
    }

    /** Priority + twice, then the distribution button: the client's copy shows what the server sends back. */
    private static void stepPriorityAndDistribution() {
        click(240, 88);
        click(240, 88);
        click(90, 40);
        assertTrue(ClientHost.frame().texts().containsAll(java.util.List.of("Distribution: priority", "Priority: 2")));
    }

    @Test
    void theScreenOfACurvedEndOrAPipeSideShowsWhatTheServerSendsAndItsControlsChangeIt() {
        try (Play play = new Play()) {
            play.curve();
            ClientHost.click(Keys.BUILD.getKey());
            // below the node: a look at its centre meets the edge leaving it first
            play.use(play.at(0.9375, 0.3, 4.5));
            // The end at the chest is titled as an East side, since it meets the chest's east
            // face.
            assertEquals("Item Pipe: East side", play.mc.screen.getTitle().getString(), "the curved end at the chest");
            stepPriorityAndDistribution();
            // Escape closes the screen before the next use opens another one.
            ClientHost.click(InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_ESCAPE));

            // A second chest at (8,0,4) sits east of the pipe, so the pipe has an east side to
            // show.
            GameServer.level().setBlockAndUpdate(play.origin.offset(8, 0, 4), Blocks.CHEST.defaultBlockState());
            // The diamond in slot 9 is later picked up and set as the first filter entry.
            play.server.getInventory().setItem(9, new ItemStack(Items.DIAMOND));
            play.use(play.at(7.3125, 0.5, 4.5));
            assertEquals("Item Pipe: West side", assertInstanceOf(PipeScreen.class, play.mc.screen).getTitle().getString());

            // The face cell at (60, 64) switches the screen from the west side to the east side at
            // the new chest.
            click(60, 64);
            assertEquals("Item Pipe: East side", play.mc.screen.getTitle().getString(), "the face cell of the side at the chest");
            stepPriorityAndDistribution();
            // These two clicks pick up the diamond and place it as filter entry 0, as the entry
            // check below confirms.
            click(12, 156);
            click(12, 120);
            // The values are read from the server's block entity, not from the screen, so the
            // edits must have reached the server.
            SideConfig east = ((PipeBlockEntity) GameServer.level().getBlockEntity(play.origin.offset(7, 0, 4))).side(Direction.EAST);
            assertEquals(Distribution.PRIORITY, east.distribution);
            assertEquals(2, east.priority);
            assertEquals("minecraft:diamond", east.getEntry(0).target().orElseThrow());
            assertTrue(ClientHost.frame().texts().contains("dia"));

            ClientHost.click(InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_ESCAPE));
            assertEquals(null, play.mc.screen);
            // The diamond was still on the cursor when the screen closed, and the player ends with
            // exactly one.
            assertEquals(1, play.server.getInventory().countItem(Items.DIAMOND), "the diamond on the cursor comes back");
        }
    }

    @Test
    void sneakingWithAWrenchTheWheelStepsTheModeOfTheFaceAimedAt() {
        try (Play play = new Play()) {
            // The wrench goes in the main hand, leaving the pipes in the offhand.
            play.server.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WRENCH.get()));
            SideConfig west = ((PipeBlockEntity) GameServer.level().getBlockEntity(play.origin.offset(7, 0, 4))).side(Direction.WEST);
            ClientHost.press(play.mc.options.keyShift.getKey());
            play.aim(play.at(7.3125, 0.5, 4.5));
            ClientHost.scroll(1);
            // One scroll steps the west side from the default INSERT to the next mode, EXTRACT.
            assertEquals(SideMode.EXTRACT, west.mode);
            ClientHost.press(InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_LCONTROL));
            ClientHost.scroll(1);
            // With Ctrl held, the same scroll leaves the side mode at EXTRACT and steps the
            // redstone mode to REQUIRE_SIGNAL.
            assertEquals(SideMode.EXTRACT, west.mode, "with Ctrl the redstone mode steps instead");
            assertEquals(RedstoneMode.REQUIRE_SIGNAL, west.redstone);
            ClientHost.release(InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_LCONTROL));
            ClientHost.release(play.mc.options.keyShift.getKey());
        }
    }
}
