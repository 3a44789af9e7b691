package com.fendedor.flowline.pipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendedor.flowline.GameServer;
import com.fendedor.flowline.filter.FilterEntry;
import com.fendedor.flowline.registry.ModBlocks;
import com.fendedor.flowline.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Block pipes between two chests, as a player builds them. */
class ItemPipeTest {
    private final ServerLevel level = GameServer.level();
    private final BlockPos from = GameServer.area();

    /** chest - pipe - pipe - chest, or no second chest; returns the first pipe. */
    private PipeBlockEntity line(boolean secondChest) {
        level.setBlockAndUpdate(from, Blocks.CHEST.defaultBlockState());
        if (secondChest) level.setBlockAndUpdate(from.relative(Direction.EAST, 3), Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(from.relative(Direction.EAST), ModBlocks.ITEM_PIPE.get().defaultBlockState());
        level.setBlockAndUpdate(from.relative(Direction.EAST, 2), ModBlocks.ITEM_PIPE.get().defaultBlockState());
        chest(from).setItem(0, new ItemStack(Items.DIAMOND, 8));
        return (PipeBlockEntity) level.getBlockEntity(from.relative(Direction.EAST));
    }

    private ChestBlockEntity chest(BlockPos pos) {
        return (ChestBlockEntity) level.getBlockEntity(pos);
    }

    @Test
    void itemsTravelFromTheExtractingSideIntoTheOtherChest() {
        PipeBlockEntity first = line(true);
        PipeBlock.setMode(first, Direction.WEST, SideMode.EXTRACT, null);
        assertEquals(Conn.EXTRACT, level.getBlockState(from.relative(Direction.EAST)).getValue(PipeBlock.prop(Direction.WEST)));

        GameServer.tick(200);
        assertEquals(0, chest(from).countItem(Items.DIAMOND));
        assertEquals(8, chest(from.relative(Direction.EAST, 3)).countItem(Items.DIAMOND));
    }

    @Test
    void withoutAnInsertTargetTheSideSleepsAndMovesNothing() {
        PipeBlockEntity first = line(false);
        PipeBlock.setMode(first, Direction.WEST, SideMode.EXTRACT, null);

        GameServer.tick(60);
        SideConfig side = first.side(Direction.WEST);
        assertTrue(side.sleeping, "no target: asleep");
        assertEquals(-1, side.lastMoved);
        assertEquals(8, chest(from).countItem(Items.DIAMOND));
    }

    @Test
    void aPipeIsATubeWithACollarAtTheChest() {
        line(true);
        BlockPos pos = from.relative(Direction.EAST);
        AABB bounds = level.getBlockState(pos).getShape(level, pos).bounds();
        assertEquals(new AABB(0, 4 / 16.0, 4 / 16.0, 1, 12 / 16.0, 12 / 16.0).toString(), bounds.toString(),
                "the collar reaches the chest, the arm the next pipe");
    }

    @Test
    void aPipeKeepsItsSidesUpgradesAndColourWhenSavedAndLoaded() {
        PipeBlockEntity first = line(true);
        PipeBlock.setMode(first, Direction.WEST, SideMode.EXTRACT, null);
        first.installUpgrade(Direction.WEST, new ItemStack(ModItems.SPEED_UPGRADE.get()));
        first.side(Direction.WEST).setEntry(0, FilterEntry.ofItem("minecraft:diamond"));
        first.setColor(DyeColor.RED.getId());
        PipeBlockEntity loaded = new PipeBlockEntity(first.getBlockPos(), first.getBlockState());
        loaded.loadWithComponents(first.saveWithoutMetadata());
        assertEquals(first.side(Direction.WEST).save(), loaded.side(Direction.WEST).save());
        assertEquals(1, loaded.side(Direction.WEST).speedCount, "the upgrade is back in its slot");
        assertEquals(DyeColor.RED.getId(), loaded.color());
    }

    @Test
    void aSideSetToInsertDoesNotPull() {
        line(true);
        GameServer.tick(100);
        assertEquals(8, chest(from).countItem(Items.DIAMOND));
        assertEquals(0, chest(from.relative(Direction.EAST, 3)).countItem(Items.DIAMOND));
    }
}
