/*
 * Example of the host's part on the client side: boots the stand-in server and client with the
 * mod, lets the client play as a survival player with item pipes in the offhand, and plays the
 * inputs: the build key (curved mode), three clicks that draw a curve from a chest to a pipe
 * through a corner, the side screen of the curve's end at the chest, the option wheel (a point
 * inserted), holding attack on the curve, the pick block key, and the pipe's side screen; on each
 * screen priority + twice and the distribution button. It prints what the server holds after each,
 * and what each screen shows.
 * Run with -Dside=client.
 */
package com.fendedor.flowline.example;

import com.fendedor.flowline.FlowlineMod;
import com.fendedor.flowline.client.Keys;
import com.fendedor.flowline.client.curve.CurvePlacer;
import com.fendedor.flowline.curved.CurveData;
import com.fendedor.flowline.menu.PipeLayout;
import com.fendedor.flowline.pipe.PipeBlockEntity;
import com.fendedor.flowline.registry.ModBlocks;
import com.fendedor.flowline.registry.ModItems;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Files;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.ClientHost;
import net.neoforged.fml.loading.StandInLauncher;

public final class ClientExample {
    private static ServerLevel level;
    private static ServerPlayer player;

    public static void main(String[] args) throws Exception {
        MinecraftServer server = StandInLauncher.boot(FlowlineMod.class, Files.createTempDirectory("flowline-world"));
        level = server.overworld();
        BlockPos pipe = new BlockPos(7, 64, 4);
        level.setBlockAndUpdate(new BlockPos(0, 64, 4), Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(pipe, ModBlocks.ITEM_PIPE.get().defaultBlockState());
        player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "player"));
        player.setPos(3.5, 64, 6.5);
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(ModItems.ITEM_PIPE.get(), 64));
        LocalPlayer local = ClientHost.join(player);
        Minecraft mc = Minecraft.getInstance();

        ClientHost.click(Keys.BUILD.getKey());
        click(mc.options.keyUse.getKey(), new Vec3(0.9375, 64.5, 4.5));
        click(mc.options.keyUse.getKey(), new Vec3(3.5, 65.5, 2.5));
        ClientHost.aim(new Vec3(7.3125, 64.5, 4.5));
        ClientHost.tick(1);
        System.out.println("HUD before the finish: " + ClientHost.frame().texts());
        ClientHost.click(mc.options.keyUse.getKey());
        ClientHost.tick(1);
        print("after the finish click");

        // out of curved mode the curve's end at the chest opens, aimed at below its node (a look at
        // its centre meets the edge leaving it first)
        ClientHost.click(Keys.BUILD.getKey());
        click(mc.options.keyUse.getKey(), new Vec3(0.9375, 64.3, 4.5));
        screen(mc);
        ClientHost.click(InputConstants.Type.KEYSYM.getOrCreate(InputConstants.KEY_ESCAPE));
        ClientHost.click(Keys.BUILD.getKey());

        ClientHost.aim(new Vec3(0.9375, 64.5, 4.5));
        ClientHost.tick(1);
        ClientHost.press(Keys.OPTIONS.getKey());
        ClientHost.tick(1);
        ClientHost.scroll(-1);
        ClientHost.release(Keys.OPTIONS.getKey());
        ClientHost.tick(1);
        print("after the option wheel's branch on the curve");

        ClientHost.aim(new Vec3(3.5, 65.5, 2.5));
        ClientHost.tick(1);
        ClientHost.press(mc.options.keyAttack.getKey());
        ClientHost.tick(20);
        ClientHost.release(mc.options.keyAttack.getKey());
        print("after holding attack on the curve for 20 ticks");

        click(mc.options.keyPickItem.getKey(), new Vec3(0.5, 64.5, 4.5));
        System.out.println("pick block: grid " + CurvePlacer.grid() + ", shown \"" + local.messages.getLast().getString() + "\"");

        ClientHost.click(Keys.BUILD.getKey());
        click(mc.options.keyUse.getKey(), new Vec3(7.3125, 64.5, 4.5));
        screen(mc);
        System.out.println("the server: the pipe's west side distributes by " + ((PipeBlockEntity) level.getBlockEntity(pipe)).side(Direction.WEST).distribution);
    }

    /** Clicks priority + twice and the distribution button of the screen (in the panel centred in the GUI), a tick each; prints its texts. */
    private static void screen(Minecraft mc) {
        int left = (mc.getWindow().getGuiScaledWidth() - PipeLayout.WIDTH) / 2, top = (mc.getWindow().getGuiScaledHeight() - PipeLayout.HEIGHT) / 2;
        for (int[] at : new int[][] {{240, 88}, {240, 88}, {90, 40}}) {
            ClientHost.moveMouse(left + at[0], top + at[1]);
            ClientHost.click(InputConstants.Type.MOUSE.getOrCreate(InputConstants.MOUSE_BUTTON_LEFT));
        }
        System.out.println("screen after priority + twice and the distribution button: " + ClientHost.frame().texts());
    }

    /** Aims at the point, lets the client see it for a tick, then presses the key for a tick. */
    private static void click(InputConstants.Key key, Vec3 at) {
        ClientHost.aim(at);
        ClientHost.tick(1);
        ClientHost.click(key);
    }

    private static void print(String when) {
        CurveData data = CurveData.get(level);
        System.out.printf("%s: the server holds %d curve edges and %d nodes; the player %d pipes%n", when,
                data.graph().edges().size(), data.graph().nodes().size(), player.getInventory().countItem(ModItems.ITEM_PIPE.get()));
    }
}
