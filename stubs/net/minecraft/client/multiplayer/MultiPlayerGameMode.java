/*
 * Stand-in of the game API: the client's requests about blocks and menus; in this process each is
 * handled at once by the server player. A menu click is followed by the menu's broadcastChanges.
 */
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.phys.BlockHitResult;

public class MultiPlayerGameMode {
    private final ServerPlayer server;

    public MultiPlayerGameMode(ServerPlayer server) {
        this.server = server;
    }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        return server.gameMode.useItemOn(server, server.level(), server.getItemInHand(hand), hand, hit);
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = server.containerMenu;
        if (menu.containerId == containerId && menu.stillValid(server) && menu.clickMenuButton(server, buttonId)) menu.broadcastChanges();
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        AbstractContainerMenu menu = server.containerMenu;
        if (menu.containerId != containerId || !menu.stillValid(server)) return;
        menu.clicked(slotId, button, type, server);
        menu.broadcastChanges();
    }
}
