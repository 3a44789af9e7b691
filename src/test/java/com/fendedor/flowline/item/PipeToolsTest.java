/*
 * Tests the wrench and the filter card used on the west face of a pipe that sits east of a chest.
 * pipeBy builds that pair, and GameServer.use stands in for a click on a given face. The first two
 * tests click the face directly. The third aims a ray through the collar the way the client does,
 * so the hit reports another face of the collar. It then checks that an empty hand, the wrench and
 * the card still act on the west side.
 */
package com.fendedor.flowline.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.fendedor.flowline.GameServer;
import com.fendedor.flowline.filter.FilterEntry;
import com.fendedor.flowline.menu.PipeMenu;
import com.fendedor.flowline.menu.PipeSideHost;
import com.fendedor.flowline.pipe.Conn;
import com.fendedor.flowline.pipe.PipeBlock;
import com.fendedor.flowline.pipe.PipeBlockEntity;
import com.fendedor.flowline.pipe.SideConfig;
import com.fendedor.flowline.pipe.SideMode;
import com.fendedor.flowline.registry.ModBlocks;
import com.fendedor.flowline.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The wrench and the filter card used on pipe faces. */
class PipeToolsTest {
    /**
     * The shared server level that all blocks are set in.
     */
    private final ServerLevel level = GameServer.level();

    /** chest - pipe; returns the pipe, whose west side faces the chest. */
    private PipeBlockEntity pipeBy(BlockPos chest) {
        // The chest goes in first, and the pipe is placed one block east of it.
        level.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(chest.relative(Direction.EAST), ModBlocks.ITEM_PIPE.get().defaultBlockState());
        // The cast holds because the item pipe block carries a PipeBlockEntity.
        return (PipeBlockEntity) level.getBlockEntity(chest.relative(Direction.EAST));
    }

    @Test
    void theWrenchStepsTheFaceItIsUsedOnThroughInsertExtractDisconnected() {
        // The pipe's west side starts in INSERT mode, which is where the three clicks below bring
        // it back to.
        PipeBlockEntity pipe = pipeBy(GameServer.area());
        BlockPos pos = pipe.getBlockPos();
        // The player stands at the pipe's position, close enough for the clicks below.
        ServerPlayer player = GameServer.player(pos);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WRENCH.get()));

        // One click moves the west side from insert to extract, and the block state's connection
        // property follows the mode.
        GameServer.use(player, pos, Direction.WEST);
        assertEquals(Conn.EXTRACT, level.getBlockState(pos).getValue(PipeBlock.prop(Direction.WEST)));
        GameServer.use(player, pos, Direction.WEST);
        // The second click disconnects the side, shown as Conn.NONE in the block state.
        assertEquals(Conn.NONE, level.getBlockState(pos).getValue(PipeBlock.prop(Direction.WEST)));
        GameServer.use(player, pos, Direction.WEST);
        // The third click wraps around, so the cycle is insert, extract, disconnected, insert.
        assertEquals(SideMode.INSERT, pipe.side(Direction.WEST).mode);
        // The container menu is still the inventory menu, so no screen opened.
        assertSame(player.inventoryMenu, player.containerMenu, "the wrench opens no menu");
    }

    @Test
    void theFilterCardCopiesOnlyTheRulesWhileSneakingAndPastesThemOtherwise() {
        PipeBlockEntity from = pipeBy(GameServer.area());
        // Two calls must give separate spots. Otherwise from and to would be one pipe, and the
        // stone rule at position 0 would be copied along with the rest.
        PipeBlockEntity to = pipeBy(GameServer.area());
        SideConfig source = from.side(Direction.WEST);
        // An inverted rule at position 2, plus a priority of 7, gives the copy both a rule and a
        // non-rule setting to carry or leave behind.
        source.setEntry(2, FilterEntry.ofItem("minecraft:dirt").withInvert(true));
        source.priority = 7;
        // The target side holds its own rule at position 0, which a paste must clear.
        to.side(Direction.WEST).setEntry(0, FilterEntry.ofItem("minecraft:stone"));
        ServerPlayer player = GameServer.player(from.getBlockPos());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FILTER_CARD.get()));

        // Sneaking makes the click a copy. Releasing sneak before the second click makes that one
        // a paste.
        player.setShiftKeyDown(true);
        GameServer.use(player, from.getBlockPos(), Direction.WEST);
        player.setShiftKeyDown(false);
        player.setPos(to.getBlockPos().getX(), to.getBlockPos().getY(), to.getBlockPos().getZ());
        GameServer.use(player, to.getBlockPos(), Direction.WEST);

        SideConfig pasted = to.side(Direction.WEST);
        // Position 0 ends empty, so the paste replaces the whole rule list rather than merging
        // into it.
        assertNull(pasted.getEntry(0), "the card's rules replace the side's");
        assertEquals(source.getEntry(2), pasted.getEntry(2));
        // The source's priority of 7 does not arrive, and the target keeps 0.
        assertEquals(0, pasted.priority, "only the rules travel");
        assertSame(player.inventoryMenu, player.containerMenu, "the card opens no menu");
    }

    @Test
    void aClickOnASidesCollarActsOnThatSideWithAnEmptyHandTheWrenchAndTheCard() {
        PipeBlockEntity pipe = pipeBy(GameServer.area());
        BlockPos pos = pipe.getBlockPos();
        // The player stands one block south, so the ray comes in at a slant and strikes the collar
        // rather than the side's own face.
        ServerPlayer player = GameServer.player(pos.relative(Direction.SOUTH));
        // aimed as the client aims: from the eye through the top of the west collar, against outline shapes
        Vec3 eye = player.getEyePosition(), collar = new Vec3(pos.getX() + 1 / 16.0, pos.getY() + 12 / 16.0, pos.getZ() + 0.5);
        // The end is the collar reflected through the eye (2 × collar − eye), so the ray passes
        // through the collar and runs on as far again. For example, eye x 10 and collar x 11 give
        // end x 12.
        BlockHitResult hit = level.clip(new ClipContext(eye, new Vec3(2 * collar.x - eye.x, 2 * collar.y - eye.y, 2 * collar.z - eye.z),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        assertEquals(pos, hit.getBlockPos());
        assertNotEquals(Direction.WEST, hit.getDirection(), "the hit names a face of the collar, not the side's own");

        // An empty hand opens the side menu, and its host must name WEST although the hit face is
        // another.
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit);
        assertEquals(Direction.WEST, ((PipeSideHost) ((PipeMenu) player.containerMenu).host()).side());
        player.closeContainer();

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WRENCH.get()));
        // The wrench used on the same collar hit steps the west side from insert to extract.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
        assertEquals(Conn.EXTRACT, level.getBlockState(pos).getValue(PipeBlock.prop(Direction.WEST)));

        SideConfig west = pipe.side(Direction.WEST);
        west.setEntry(0, FilterEntry.ofItem("minecraft:dirt"));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FILTER_CARD.get()));
        player.setShiftKeyDown(true);
        // This sneaking click copies the west side's dirt rule. The rule is then changed to stone
        // before the paste.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
        west.setEntry(0, FilterEntry.ofItem("minecraft:stone"));
        player.setShiftKeyDown(false);
        // Pasting restores dirt only if both the copy and the paste acted on the west side.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
        assertEquals(FilterEntry.ofItem("minecraft:dirt"), west.getEntry(0), "copied from and pasted onto the west side");
    }
}
