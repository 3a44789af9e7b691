/*
 * Tests item pipes between chests, built as a player would build them. line sets a chest, two
 * pipes and optionally a second chest three blocks east, with 8 diamonds in the first chest. The
 * tests cover moving items, sleeping with no target, the shape, and saving and loading.
 * Build-for-me uses PipeBuilder.path to predict the route, places pipes from the offhand, and
 * checks each cell is a pipe joined to the next.
 */
package com.fendedor.flowline.pipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendedor.flowline.GameServer;
import com.fendedor.flowline.filter.FilterEntry;
import com.fendedor.flowline.registry.ModBlocks;
import com.fendedor.flowline.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Block pipes between two chests, as a player builds them. */
class ItemPipeTest {
    private final ServerLevel level = GameServer.level();
    private final BlockPos from = GameServer.area();

    /** chest - pipe - pipe - chest, or no second chest; returns the first pipe. */
    private PipeBlockEntity line(boolean secondChest) {
        level.setBlockAndUpdate(from, Blocks.CHEST.defaultBlockState());
        // Without the second chest, the line leads to no insert target.
        if (secondChest) level.setBlockAndUpdate(from.relative(Direction.EAST, 3), Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(from.relative(Direction.EAST), ModBlocks.ITEM_PIPE.get().defaultBlockState());
        level.setBlockAndUpdate(from.relative(Direction.EAST, 2), ModBlocks.ITEM_PIPE.get().defaultBlockState());
        // The first chest is filled after the pipes are placed, and every test starts from these 8
        // diamonds.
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
        // The block state's west connection follows the side's mode.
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
        // With no target the extracting side goes to sleep instead of trying each tick.
        assertTrue(side.sleeping, "no target: asleep");
        // -1 means nothing was ever moved.
        assertEquals(-1, side.lastMoved);
        assertEquals(8, chest(from).countItem(Items.DIAMOND));
    }

    @Test
    void aPipeIsATubeWithACollarAtTheChest() {
        line(true);
        BlockPos pos = from.relative(Direction.EAST);
        AABB bounds = level.getBlockState(pos).getShape(level, pos).bounds();
        // The box spans x 0 to 1, from the collar at the west chest to the arm joining the next
        // pipe east, and 4/16 to 12/16 in y and z. The boxes are compared as strings.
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
        // Loads a new entity from the first one's saved data, without metadata.
        loaded.loadWithComponents(first.saveWithoutMetadata());
        // The saved side data must match exactly after the round trip.
        assertEquals(first.side(Direction.WEST).save(), loaded.side(Direction.WEST).save());
        assertEquals(1, loaded.side(Direction.WEST).speedCount, "the upgrade is back in its slot");
        assertEquals(DyeColor.RED.getId(), loaded.color());
    }

    @Test
    void aSideSetToInsertDoesNotPull() {
        line(true);
        // The pipes' sides start as insert, so nothing pulls from the chest.
        GameServer.tick(100);
        assertEquals(8, chest(from).countItem(Items.DIAMOND));
        assertEquals(0, chest(from.relative(Direction.EAST, 3)).countItem(Items.DIAMOND));
    }

    /** A player with item pipes in the offhand, build-for-me, uses them on a chest 5 blocks north with a stone wall between; returns the route. */
    private List<BlockPos> buildToAChestBehindAWall(ServerPlayer player, int pipes) {
        // The chest sits at offset (4, 0, 3). The wall runs from x 3 to 5 and y 0 to 2 at z 5,
        // between the chest and the player 5 blocks south.
        BlockPos chest = from.offset(4, 0, 3);
        level.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        for (BlockPos wall : BlockPos.betweenClosed(from.offset(3, 0, 5), from.offset(5, 2, 5))) level.setBlockAndUpdate(wall, Blocks.STONE.defaultBlockState());
        player.setPos(chest.getX() + 0.5, chest.getY(), chest.getZ() + 5.5);
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.ITEM_PIPE.get(), pipes));
        // The route is predicted before the click. It is searched from the chest within 32 and
        // compared with what the click builds.
        List<BlockPos> route = PipeBuilder.path(level, chest, player.getBoundingBox(), 32);
        player.gameMode.useItemOn(player, level, player.getOffhandItem(), InteractionHand.OFF_HAND,
                new BlockHitResult(Vec3.atCenterOf(chest), Direction.SOUTH, chest, false));
        return route;
    }

    @Test
    void buildForMeLaysAConnectedLineAroundTheWallToTheChestAndTakesAPipeACell() {
        ServerPlayer player = GameServer.player(from);
        List<BlockPos> route = buildToAChestBehindAWall(player, 20);
        // One pipe is taken for each cell of the route.
        assertEquals(20 - route.size(), player.getOffhandItem().getCount());
        for (int i = 0; i < route.size(); i++) {
            BlockPos cell = route.get(i);
            assertTrue(level.getBlockState(cell).is(ModBlocks.ITEM_PIPE.get()), "a pipe at " + cell);
            // The last cell's neighbour is the chest itself.
            BlockPos next = i + 1 < route.size() ? route.get(i + 1) : from.offset(4, 0, 3);
            // orElseThrow fails the test if two route steps are not adjacent.
            Direction towards = Arrays.stream(Direction.values()).filter(d -> cell.relative(d).equals(next)).findFirst().orElseThrow();
            assertNotEquals(Conn.NONE, level.getBlockState(cell).getValue(PipeBlock.prop(towards)), "joined towards " + next);
        }
    }

    @Test
    void buildForMeWithTooFewPipesPlacesNothing() {
        ServerPlayer player = GameServer.player(from);
        List<BlockPos> route = buildToAChestBehindAWall(player, 2);
        // With only 2 pipes for a longer route, none are used.
        assertEquals(2, player.getOffhandItem().getCount());
        for (BlockPos cell : route) assertTrue(level.getBlockState(cell).isAir(), "nothing at " + cell);
        // (4, 0, 4) is the cell just south of the chest, so no single pipe was placed as a
        // fallback either.
        assertTrue(level.getBlockState(from.offset(4, 0, 4)).isAir(), "and no single pipe at the chest");
    }
}
