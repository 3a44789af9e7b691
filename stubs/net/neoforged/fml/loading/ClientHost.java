/*
 * Stand-in of the game API: the host's part on the client side. load() makes the client and posts
 * its registration events on the mod bus (key mappings, GUI layers, menu screens); join() lets the
 * client play as a server player in this process and builds the creative tabs' contents; the rest
 * plays input (keys, mouse buttons, the wheel, the aim and the cursor), runs ticks (the server's,
 * then the client's) and frames.
 */
package net.neoforged.fml.loading;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class ClientHost {
    private ClientHost() {
    }

    static void load(IEventBus modBus) {
        Minecraft mc = new Minecraft();
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterGuiLayersEvent(mc.layers));
        modBus.post(new RegisterMenuScreensEvent());
    }

    /** The client joins as the player, who is added to its level (so it watches the chunks around it), and fills the creative tabs. */
    public static LocalPlayer join(ServerPlayer player) {
        Minecraft mc = Minecraft.getInstance();
        ClientPacketDistributor.connect(player);
        mc.level = new ClientLevel(player.level());
        mc.player = new LocalPlayer(mc.level, player);
        mc.gameMode = new MultiPlayerGameMode(player);
        player.level().addNewPlayer(player);
        BuiltInRegistries.CREATIVE_MODE_TAB.listElements().forEach(tab -> tab.value().buildContents(new CreativeModeTab.ItemDisplayParameters()));
        return mc.player;
    }

    /** The client leaves: LoggingOut is posted, then the server's PlayerLoggedOutEvent, and its player and level are gone. */
    public static void leave() {
        Minecraft mc = Minecraft.getInstance();
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.player));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(mc.player.server()));
        mc.player.server().level().removePlayerImmediately(mc.player.server());
        mc.setScreen(null);
        mc.player = null;
        mc.level = null;
        mc.gameMode = null;
    }

    /** A key or mouse button goes down: to the open screen, else to the key mappings (Escape pauses). */
    public static void press(InputConstants.Key key) {
        Minecraft mc = Minecraft.getInstance();
        boolean mouse = key.getType() == InputConstants.Type.MOUSE;
        if (!mouse) mc.getWindow().setKeyDown(key.getValue(), true);
        if (mc.screen != null) {
            if (mouse) mc.screen.mouseClicked(mc.getWindow().mouseX, mc.getWindow().mouseY, key.getValue());
            else mc.screen.keyPressed(key.getValue(), 0, 0);
        } else if (key.getValue() == InputConstants.KEY_ESCAPE && !mouse) {
            mc.setScreen(new PauseScreen(true));
        } else {
            KeyMapping.set(key, true);
            KeyMapping.click(key);
        }
    }

    public static void release(InputConstants.Key key) {
        if (key.getType() != InputConstants.Type.MOUSE) Minecraft.getInstance().getWindow().setKeyDown(key.getValue(), false);
        KeyMapping.set(key, false);
    }

    /** Press, one tick, release. */
    public static void click(InputConstants.Key key) {
        press(key);
        tick(1);
        release(key);
    }

    /** The wheel turns (positive: away from the player): InputEvent.MouseScrollingEvent, else the hotbar moves. */
    public static void scroll(double delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null || NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(delta)).isCanceled()) return;
        Inventory inventory = mc.player.getInventory();
        inventory.setSelectedSlot(Math.floorMod(inventory.getSelectedSlot() - (int) Math.signum(delta), 9));
    }

    /** The player turns to look at the point. */
    public static void aim(Vec3 at) {
        LocalPlayer player = Minecraft.getInstance().player;
        Vec3 eye = player.getEyePosition();
        double dx = at.x - eye.x, dy = at.y - eye.y, dz = at.z - eye.z;
        player.setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
        player.setXRot((float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    /** The cursor moves to the point of the GUI (screens see it). */
    public static void moveMouse(double x, double y) {
        Minecraft.getInstance().getWindow().mouseX = x;
        Minecraft.getInstance().getWindow().mouseY = y;
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            ServerLifecycleHooks.getCurrentServer().tickServer();
            Minecraft.getInstance().tick();
        }
    }

    public static GuiGraphicsExtractor frame() {
        return Minecraft.getInstance().renderFrame();
    }
}
