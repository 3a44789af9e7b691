/*
 * Tests the side menu of a pipe whose west face serves a chest. pipe builds the chest and pipe in
 * place, and the player stands south of the pipe. The tests open the menu with a click and drive
 * its buttons and slots, checking that changes reach the west side only. They also move upgrades
 * by shift-click and rebuild a client menu from open data for both host kinds. The last test
 * checks the menu stops being valid once the pipe is gone.
 */
package com.fendedor.flowline.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendedor.flowline.GameServer;
import com.fendedor.flowline.pipe.Distribution;
import com.fendedor.flowline.pipe.PipeBlock;
import com.fendedor.flowline.pipe.PipeBlockEntity;
import com.fendedor.flowline.pipe.PipeType;
import com.fendedor.flowline.pipe.SideMode;
import com.fendedor.flowline.registry.ModBlocks;
import com.fendedor.flowline.registry.ModItems;
import com.fendedor.flowline.registry.ModMenus;

import io.netty.buffer.Unpooled;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** The side screen's menu on a pipe whose west face serves a chest. */
class PipeMenuTest {
    private final ServerLevel level = GameServer.level();
    private final BlockPos chest = GameServer.area();
    private final BlockPos pos = chest.relative(Direction.EAST);
    /**
     * Standing south of the pipe keeps the player within reach of its west face.
     */
    private final ServerPlayer player = GameServer.player(pos.relative(Direction.SOUTH));

    private PipeBlockEntity pipe() {
        level.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(pos, ModBlocks.ITEM_PIPE.get().defaultBlockState());
        return (PipeBlockEntity) level.getBlockEntity(pos);
    }

    @Test
    void usingASideWithAnyItemOpensItsMenuWhoseButtonsAndSlotsReachTheSide() {
        PipeBlockEntity pipe = pipe();
        // The west side is set to extract before the menu opens, so the menu works on a side that
        // moves items.
        PipeBlock.setMode(pipe, Direction.WEST, SideMode.EXTRACT, null);
        // A stick has no use of its own here, so the menu opening shows that any item in hand
        // does.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        GameServer.use(player, pos, Direction.WEST);
        PipeMenu menu = assertInstanceOf(PipeMenu.class, player.containerMenu);
        assertEquals(42, menu.slots.size());

        // Button 1 returns true and sets the side's distribution to PRIORITY.
        assertTrue(menu.clickMenuButton(player, 1));
        assertEquals(Distribution.PRIORITY, pipe.side(Direction.WEST).distribution);
        // Slot 0 is an upgrade slot of the west side. One speed upgrade there raises the west
        // side's speed count, and the east side stays at 0.
        menu.slots.get(0).set(new ItemStack(ModItems.SPEED_UPGRADE.get()));
        assertEquals(1, pipe.side(Direction.WEST).speedCount);
        assertEquals(0, pipe.side(Direction.EAST).speedCount);
    }

    @Test
    void shiftClickingUpgradesBackAndForthMovesOneAtATime() {
        PipeBlockEntity pipe = pipe();
        PipeBlock.setMode(pipe, Direction.WEST, SideMode.EXTRACT, null);
        player.getInventory().setItem(9, new ItemStack(ModItems.SPEED_UPGRADE.get(), 3));
        // A menu is built directly with id 1, with no click and no screen.
        PipeMenu menu = new PipeMenu(1, player.getInventory(), pipe, Direction.WEST);

        // Menu slot 6 draws from player inventory slot 9, as the drop from 3 to 2 shows. Only one
        // upgrade moves per shift-click.
        menu.quickMoveStack(player, 6);
        assertEquals(1, pipe.installedUpgrades(Direction.WEST));
        assertEquals(2, player.getInventory().getItem(9).getCount());
        // Shift-clicking slot 0 takes the upgrade back out and merges it onto the stack of 2 in
        // slot 9, making 3.
        menu.quickMoveStack(player, 0);
        assertEquals(0, pipe.installedUpgrades(Direction.WEST));
        assertEquals(3, player.getInventory().getItem(9).getCount(), "back onto the stack it came from");
    }

    @Test
    void theClientRebuildsTheMenuFromTheOpenDataOfEitherKindOfHost() {
        PipeBlockEntity pipe = pipe();
        PipeBlock.setMode(pipe, Direction.WEST, SideMode.EXTRACT, null);
        pipe.installUpgrade(Direction.WEST, new ItemStack(ModItems.SPEED_UPGRADE.get()));
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(Unpooled.buffer());
        // The server side writes the data a client needs to build the menu, and the client menu
        // type reads it back.
        new PipeSideHost(pipe, Direction.WEST).writeOpenData(data);
        PipeMenu client = ModMenus.PIPE.get().create(7, player.getInventory(), data);
        // No bytes are left over, so writer and reader agree on the full layout.
        assertEquals(0, data.readableBytes());
        assertTrue(client.slots.get(0).getItem().is(ModItems.SPEED_UPGRADE.get()), "the west side's slots");

        // a curved end's data: kind 1, node id, type, block, face
        data.writeByte(1).writeVarLong(42).writeEnum(PipeType.ITEM).writeBlockPos(chest).writeEnum(Direction.EAST);
        client = ModMenus.PIPE.get().create(8, player.getInventory(), data);
        assertEquals(0, data.readableBytes());
        // A curved end host gives the same slot count as a block pipe side.
        assertEquals(42, client.slots.size());
    }

    @Test
    void aMenuOnAPipeThatGoesAwayIsNoLongerValid() {
        pipe();
        // The player's hand is empty here, and the click on the west face opens the menu.
        GameServer.use(player, pos, Direction.WEST);
        PipeMenu menu = (PipeMenu) player.containerMenu;
        assertTrue(menu.stillValid(player));
        // Removing the pipe block is enough to make the open menu fail its validity check.
        level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        assertFalse(menu.stillValid(player));
    }
}
