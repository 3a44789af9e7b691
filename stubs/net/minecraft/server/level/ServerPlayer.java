/*
 * Stand-in of the game API: a player on the server: game mode, block use, menus and messages. What
 * goes to its client (a menu's screen, a message) reaches the client in this process when that
 * client plays as this player.
 */
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.OptionalInt;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

import org.jetbrains.annotations.Nullable;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private int containerCounter;
    private GameType mode = GameType.SURVIVAL;

    /** The stand-in's player has no client settings to take. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public boolean setGameMode(GameType mode) {
        mode.updatePlayerAbilities(getAbilities());
        this.mode = mode;
        return true;
    }

    @Override
    public boolean isSpectator() {
        return mode == GameType.SPECTATOR;
    }

    /** The client in this process, when it plays as this player. */
    public @Nullable Minecraft client() {
        Minecraft mc = Minecraft.getInstance();
        return mc != null && mc.player != null && mc.player.server() == this ? mc : null;
    }

    /** The level of the client in this process, when it plays as this player: where chunks and block updates go. */
    @Nullable ClientLevel clientLevel() {
        Minecraft client = client();
        return client != null ? client.level : null;
    }

    /**
     * Closes the open menu and opens the provider's under the next container id (1 to 100). The
     * client gets the menu's type, id, title and open data and shows its screen; then the menu sends
     * its slots to the client's copy, and from then on what changes in them.
     */
    public OptionalInt openMenu(@Nullable MenuProvider provider, @Nullable Consumer<RegistryFriendlyByteBuf> extraData) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) doCloseContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        Minecraft client = client();
        if (client != null) {
            RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(Unpooled.buffer());
            if (extraData != null) extraData.accept(data);
            MenuScreens.create(menu.getType(), client, containerCounter, provider.getDisplayName(), data);
        }
        menu.setSynchronizer((slot, stack) -> {
            Minecraft to = client();
            if (to != null && to.player.containerMenu.containerId == menu.containerId) to.player.containerMenu.setItem(slot, stack);
        });
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Minecraft client = client();
        if (client != null) client.player.displayClientMessage(message, actionBar);
    }
}
