/*
 * Sends each client payload through ModNetwork, its codec and its server handler within one
 * process, then checks the server-side result. west builds a chest and pipe and connects the
 * client distributor as the test's player, so every payload arrives as that player. The tests
 * cover offhand modes kept per player, side screen payloads addressed by menu id, and wrench
 * scrolls. The scrolls need sneaking, a game mode that allows building, and an uncancelled place
 * event.
 */
package com.fendedor.flowline.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fendedor.flowline.GameServer;
import com.fendedor.flowline.filter.FilterEntry;
import com.fendedor.flowline.pipe.OffhandMode;
import com.fendedor.flowline.pipe.PipeBlockEntity;
import com.fendedor.flowline.pipe.RedstoneMode;
import com.fendedor.flowline.pipe.SideConfig;
import com.fendedor.flowline.pipe.SideMode;
import com.fendedor.flowline.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.junit.jupiter.api.Test;

/** Each payload sent from the client in this process, through its codec, to its handler on the server. */
class ModNetworkTest {
    private final ServerLevel level = GameServer.level();
    private final BlockPos chest = GameServer.area();
    private final BlockPos pos = chest.relative(Direction.EAST);
    /**
     * The player stands south of the pipe and is the one every sent payload comes from.
     */
    private final ServerPlayer player = GameServer.player(pos.relative(Direction.SOUTH));

    /** A pipe whose west side faces a chest; the client plays as the test's player. */
    private SideConfig west() {
        level.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(pos, ModBlocks.ITEM_PIPE.get().defaultBlockState());
        // Connects the client side to this player, so sendToServer reaches the server handlers as
        // them. Every test calls west first.
        ClientPacketDistributor.connect(player);
        return ((PipeBlockEntity) level.getBlockEntity(pos)).side(Direction.WEST);
    }

    @Test
    void theServerKeepsEachPlayersOffhandModeFromBuildForMe() {
        west();
        // A player who never sent a mode reads as BUILD_FOR_ME.
        assertEquals(OffhandMode.BUILD_FOR_ME, OffhandMode.of(player));
        ModNetwork.sendToServer(new OffhandModePayload(OffhandMode.CURVED));
        assertEquals(OffhandMode.CURVED, OffhandMode.of(player));
        // A second player at another spot still has the default, so the mode is stored per player.
        assertEquals(OffhandMode.BUILD_FOR_ME, OffhandMode.of(GameServer.player(pos)));
    }

    @Test
    void sideScreenPayloadsChangeTheSideOfTheOpenMenuOnly() {
        SideConfig side = west();
        side.setEntry(0, FilterEntry.ofItem("minecraft:dirt"));
        GameServer.use(player, pos, Direction.WEST);
        // Side screen payloads name the open menu by this id. The server applies a payload only to
        // a menu with a matching id.
        int id = player.containerMenu.containerId;

        // Value index 0 sets priority and index 1 sets limit.
        ModNetwork.sendToServer(new SetSideValuePayload(id, 0, 10));
        ModNetwork.sendToServer(new SetSideValuePayload(id, 1, 5));
        // This payload names a menu the player does not have open, and its 99 lands nowhere.
        ModNetwork.sendToServer(new SetSideValuePayload(id + 1, 0, 99));
        assertEquals(10, side.priority);
        assertEquals(5, side.limit);

        player.containerMenu.setCarried(new ItemStack(Items.DIAMOND));
        // Position 3 is asked for, but the rule lands at position 1, the first free one after the
        // dirt at 0.
        ModNetwork.sendToServer(new RuleFromCarriedPayload(id, 3));
        assertTrue(side.getEntry(1).sameMatch(FilterEntry.ofItem("minecraft:diamond")), "the first free position");
        // When the position asked for already holds a rule, the rule from the carried item
        // replaces it there.
        ModNetwork.sendToServer(new RuleFromCarriedPayload(id, 0));
        assertTrue(side.getEntry(0).sameMatch(FilterEntry.ofItem("minecraft:diamond")), "a rule there is replaced");
        // Position 3 stays empty, so the first request did not write where it asked.
        assertNull(side.getEntry(3));
    }

    @Test
    void aWrenchScrollOfASneakingBuilderStepsTheModeOrTheRedstoneMode() {
        SideConfig side = west();
        player.setShiftKeyDown(true);
        // By the results, the third flag steps forward when true and back when false. The fourth
        // flag steps the redstone mode instead of the side mode.
        ModNetwork.sendToServer(new WrenchScrollPayload(pos, Direction.WEST, true, false));
        assertEquals(SideMode.EXTRACT, side.mode);
        ModNetwork.sendToServer(new WrenchScrollPayload(pos, Direction.WEST, false, false));
        ModNetwork.sendToServer(new WrenchScrollPayload(pos, Direction.WEST, false, false));
        // From extract, two backward steps go to insert and then wrap to disconnected.
        assertEquals(SideMode.DISCONNECTED, side.mode, "backwards from insert wraps around");
        // The redstone mode steps forward from its starting value to REQUIRE_SIGNAL.
        ModNetwork.sendToServer(new WrenchScrollPayload(pos, Direction.WEST, true, true));
        assertEquals(RedstoneMode.REQUIRE_SIGNAL, side.redstone);
    }

    @Test
    void aWrenchScrollChangesNothingUnlessTheSenderSneaksAndMayBuildThere() {
        SideConfig side = west();
        WrenchScrollPayload scroll = new WrenchScrollPayload(pos, Direction.WEST, true, false);
        ModNetwork.sendToServer(scroll);
        // Without sneaking the mode stays at its starting INSERT.
        assertEquals(SideMode.INSERT, side.mode, "not sneaking");

        player.setShiftKeyDown(true);
        // Adventure mode does not allow building, so the sneaking scroll is refused.
        player.setGameMode(GameType.ADVENTURE);
        ModNetwork.sendToServer(scroll);
        assertEquals(SideMode.INSERT, side.mode, "adventure mode");

        player.setGameMode(GameType.SURVIVAL);
        // Cancelling every place event by this player stands in for a protected area. The handler
        // must check that event and stop when it is cancelled.
        NeoForge.EVENT_BUS.addListener((BlockEvent.EntityPlaceEvent e) -> e.setCanceled(e.getEntity() == player));
        ModNetwork.sendToServer(scroll);
        assertEquals(SideMode.INSERT, side.mode, "protected there");
    }
}
