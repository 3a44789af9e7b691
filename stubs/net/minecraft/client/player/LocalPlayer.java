/*
 * Stand-in of the game API: the client's player, a view of the server player it plays as: it shares
 * that player's inventory (a view of its slots) and abilities (the stand-in's slot sync), while its position, aim and
 * sneaking are its own and go to the server player every tick (the movement packet). Its menu is
 * the client's copy; messages shown to it are kept.
 */
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer server;
    private final Inventory inventory;
    /** What was shown to the player, oldest first. */
    public final List<Component> messages = new ArrayList<>();

    public LocalPlayer(ClientLevel level, ServerPlayer server) {
        super(level, new GameProfile(server.getUUID(), "player"));
        this.server = server;
        this.inventory = server.getInventory().view(this);
        setPos(server.getX(), server.getY(), server.getZ());
    }

    /** The server player this client plays as. */
    public ServerPlayer server() {
        return server;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public Abilities getAbilities() {
        return server.getAbilities();
    }

    @Override
    public boolean isSpectator() {
        return server.isSpectator();
    }

    /** Sneaks while the sneak key is held; then tells the server where it is. */
    @Override
    public void tick() {
        setShiftKeyDown(Minecraft.getInstance().options.keyShift.isDown());
        server.setPos(getX(), getY(), getZ());
        server.setYRot(getYRot());
        server.setXRot(getXRot());
        server.setShiftKeyDown(isShiftKeyDown());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        messages.add(message);
    }

    /** Closes the server's menu too (the close packet). */
    @Override
    public void closeContainer() {
        server.closeContainer();
        containerMenu = inventoryMenu;
    }
}
