/*
 * Stand-in of the game API: the client. Each tick posts ClientTickEvent.Pre, runs the key mappings'
 * presses (attack, use on both hands, pick block; each posts InputEvent.InteractionKeyMappingTriggered
 * first), sends the player's move, then posts ClientTickEvent.Post. A frame posts the level render
 * state events with the camera at the player's eyes, then draws the GUI layers and the screen into a
 * GuiGraphicsExtractor; what is drawn is recorded, nothing is rendered.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.AtlasManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static @Nullable Minecraft instance;

    public final Options options = new Options();
    public final Font font = new Font();
    /** The GUI layers, bottom first (RegisterGuiLayersEvent). */
    public final List<GuiLayer> layers = new ArrayList<>();
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    public @Nullable MultiPlayerGameMode gameMode;
    public @Nullable Screen screen;
    private final Window window = new Window();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final AtlasManager atlasManager = new AtlasManager();

    /** Made by the host when the game runs as a client. */
    public Minecraft() {
        instance = this;
    }

    /** The client; null when the game runs as a dedicated server. */
    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public AtlasManager getAtlasManager() {
        return atlasManager;
    }

    /** Opens the screen (posting ScreenEvent.Opening, which may cancel it), or closes the open one with null. */
    public void setScreen(@Nullable Screen next) {
        if (next != null) {
            ScreenEvent.Opening opening = post(new ScreenEvent.Opening(screen, next));
            if (opening.isCanceled()) return;
            next = opening.getNewScreen();
        }
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) {
            KeyMapping.releaseAll();
            next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public void tick() {
        post(new ClientTickEvent.Pre());
        if (player != null && level != null) {
            if (screen == null) handleKeybinds();
            player.tick();
        }
        post(new ClientTickEvent.Post());
    }

    private void handleKeybinds() {
        while (options.keyAttack.consumeClick()) {
            // the stand-in breaks no block by hand: only the event, and its swing
            InputEvent.InteractionKeyMappingTriggered event = post(new InputEvent.InteractionKeyMappingTriggered(0, InteractionHand.MAIN_HAND));
            if (event.shouldSwingHand()) player.swing(InteractionHand.MAIN_HAND);
        }
        while (options.keyUse.consumeClick()) startUseItem();
        while (options.keyPickItem.consumeClick()) pickBlock();
    }

    /** Each hand in turn: the event, then the use of the aimed block, until one is handled. */
    private void startUseItem() {
        for (InteractionHand hand : InteractionHand.values()) {
            InputEvent.InteractionKeyMappingTriggered event = post(new InputEvent.InteractionKeyMappingTriggered(1, hand));
            if (event.isCanceled()) {
                if (event.shouldSwingHand()) player.swing(hand);
                return;
            }
            BlockHitResult hit = aimedBlock();
            if (hit != null && gameMode.useItemOn(player, hand, hit).consumesAction()) return;
        }
    }

    /** The aimed block's item into the main hand, in creative. */
    private void pickBlock() {
        if (post(new InputEvent.InteractionKeyMappingTriggered(2, InteractionHand.MAIN_HAND)).isCanceled()) return;
        BlockHitResult hit = aimedBlock();
        if (hit != null && player.getAbilities().instabuild)
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(level.getBlockState(hit.getBlockPos()).getBlock().asItem()));
    }

    private @Nullable BlockHitResult aimedBlock() {
        Vec3 eye = player.getEyePosition(), look = player.getViewVector(1f);
        double reach = player.blockInteractionRange();
        BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.x * reach, look.y * reach, look.z * reach),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        return hit.getType() == HitResult.Type.BLOCK ? hit : null;
    }

    /** One frame: the level's render state (the aimed block's outline, then the level), then the GUI; returns what the GUI drew. */
    public GuiGraphicsExtractor renderFrame() {
        renderBuffers.bufferSource().clear();
        if (player != null && level != null) {
            Camera camera = new Camera(player.getEyePosition());
            BlockHitResult hit = aimedBlock();
            // the stand-in draws no block outline; the event may still cancel it
            if (hit != null) post(new ExtractBlockOutlineRenderStateEvent(hit));
            post(new ExtractLevelRenderStateEvent(camera, new Frustum(camera.position(), player.getViewVector(1f))));
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        for (GuiLayer layer : layers) layer.render(graphics, new DeltaTracker() {});
        if (screen != null) screen.render(graphics, (int) window.mouseX, (int) window.mouseY, 0);
        return graphics;
    }

    private static <E extends Event> E post(E event) {
        return NeoForge.EVENT_BUS.post(event);
    }
}
