/*
 * Example of the host's part for Jade and WTHIT: boots the stand-in game with the mod, builds
 * chest - item pipe with the pipe's face at the chest extracting, a redstone mode and two
 * upgrades, registers each plugin with its registrars (WTHIT's named by wthit_plugins.json), and
 * prints the tooltip each shows for a look at the collar of that face.
 */
package com.fendedor.flowline.example;

import com.fendedor.flowline.FlowlineMod;
import com.fendedor.flowline.compat.jade.FlowlineJadePlugin;
import com.fendedor.flowline.pipe.PipeBlock;
import com.fendedor.flowline.pipe.PipeBlockEntity;
import com.fendedor.flowline.pipe.RedstoneMode;
import com.fendedor.flowline.pipe.SideMode;
import com.fendedor.flowline.registry.ModBlocks;
import com.fendedor.flowline.registry.ModItems;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mcp.mobius.waila.api.IBlockAccessor;
import mcp.mobius.waila.api.IClientRegistrar;
import mcp.mobius.waila.api.ICommonRegistrar;
import mcp.mobius.waila.api.IServerAccessor;
import mcp.mobius.waila.api.IWailaClientPlugin;
import mcp.mobius.waila.api.IWailaCommonPlugin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;

/**
 * Boots a server with the mod and builds a chest with an item pipe to its east. The pipe's west
 * face, the one at the chest, is set to extract, to require a redstone signal, and to hold a speed
 * and a dual upgrade. One hit on the pipe's top near that face is then fed through each tooltip
 * plugin in two steps. First the server-side providers write the pipe's data into a tag. Then the
 * client-side providers read that tag into tooltip lines, which are printed. Jade's plugin is
 * built directly; WTHIT's plugins are loaded from the class names listed in wthit_plugins.json.
 */
public final class TooltipExample {
    public static void main(String[] args) throws Exception {
        MinecraftServer server = StandInLauncher.boot(FlowlineMod.class, Files.createTempDirectory("flowline-world"));
        ServerLevel level = server.overworld();
        BlockPos chest = new BlockPos(0, 64, 0), at = chest.relative(Direction.EAST);
        level.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(at, ModBlocks.ITEM_PIPE.get().defaultBlockState());
        PipeBlockEntity pipe = (PipeBlockEntity) level.getBlockEntity(at);
        PipeBlock.setMode(pipe, Direction.WEST, SideMode.EXTRACT, null);
        // The redstone mode is written straight onto the face's side settings after setMode has
        // made the face extract.
        pipe.side(Direction.WEST).redstone = RedstoneMode.REQUIRE_SIGNAL;
        pipe.installUpgrade(Direction.WEST, new ItemStack(ModItems.SPEED_UPGRADE.get()));
        // Both upgrades go to the same west face, so the tooltip of that face can show two
        // upgrades.
        pipe.installUpgrade(Direction.WEST, new ItemStack(ModItems.DUAL_UPGRADE.get()));
        // The client registrations key their components by block, while the server data providers
        // are looked up by the block entity.
        Block block = level.getBlockState(at).getBlock();
        // The player looks at the top of the pipe, over the collar at the chest.
        BlockHitResult hit = new BlockHitResult(new Vec3(at.getX() + 0.05, at.getY() + 1, at.getZ() + 0.5), Direction.UP, at, false);

        // Jade finds its plugin by @WailaPlugin; the server data goes to the client's tooltip.
        IWailaPlugin jade = new FlowlineJadePlugin();
        IWailaCommonRegistration jadeCommon = new IWailaCommonRegistration();
        IWailaClientRegistration jadeClient = new IWailaClientRegistration();
        // register fills the common registration with server data providers; registerClient fills
        // the client one with tooltip components.
        jade.register(jadeCommon);
        jade.registerClient(jadeClient);
        CompoundTag jadeData = new CompoundTag();
        // No server data exists yet at this step, so the accessor carries an empty tag; each
        // provider appends into jadeData instead.
        for (var provider : jadeCommon.blockDataProviders(pipe)) provider.appendServerData(jadeData, new BlockAccessor(level, hit, pipe, new CompoundTag()));
        ITooltip jadeTooltip = new ITooltip();
        // This accessor carries jadeData, so the client components read the values the server step
        // wrote.
        for (var provider : jadeClient.blockComponents(block)) provider.appendTooltip(jadeTooltip, new BlockAccessor(level, hit, pipe, jadeData), null);
        System.out.println("Jade:");
        for (Component line : jadeTooltip.lines()) System.out.println("  " + line.getString());

        // WTHIT finds its plugin's entrypoints in wthit_plugins.json.
        String plugins = new String(TooltipExample.class.getResourceAsStream("/wthit_plugins.json").readAllBytes(), StandardCharsets.UTF_8);
        ICommonRegistrar wthitCommon = new ICommonRegistrar();
        IClientRegistrar wthitClient = new IClientRegistrar();
        // Matches each quoted key "common" or "client" followed by a quoted value; for "common":
        // "a.b.C", group 1 is common and group 2 is a.b.C.
        Matcher entry = Pattern.compile("\"(common|client)\"\\s*:\\s*\"([^\"]+)\"").matcher(plugins);
        while (entry.find()) {
            // Each named class is loaded and built through its no-argument constructor; a missing
            // class or constructor throws out of main.
            Object plugin = Class.forName(entry.group(2)).getDeclaredConstructor().newInstance();
            // The pattern only matches the keys common and client, so anything that is not common
            // is a client plugin.
            if (entry.group(1).equals("common")) ((IWailaCommonPlugin) plugin).register(wthitCommon);
            else ((IWailaClientPlugin) plugin).register(wthitClient);
        }
        CompoundTag wthitData = new CompoundTag();
        // The supplier hands back the same wthitData on every call, so all providers append to one
        // tag.
        for (var provider : wthitCommon.dataProviders(pipe)) provider.appendData(() -> wthitData, new IServerAccessor<>(hit, pipe), null);
        mcp.mobius.waila.api.ITooltip wthitTooltip = new mcp.mobius.waila.api.ITooltip();
        // The accessor's supplier returns the tag the data providers filled, so the body providers
        // read the server's values.
        for (var provider : wthitClient.bodyProviders(block)) provider.appendBody(wthitTooltip, new IBlockAccessor(() -> wthitData), null);
        System.out.println("WTHIT:");
        for (Component line : wthitTooltip.lines()) System.out.println("  " + line.getString());
    }
}
