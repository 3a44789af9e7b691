/*
 * Example of the host's part: boots the stand-in game with the mod, builds chest - item pipe -
 * item pipe - chest with the first pipe's face at the first chest set to extract, runs ticks and
 * prints what each chest holds.
 */
package com.fendedor.flowline.example;

import com.fendedor.flowline.FlowlineMod;
import com.fendedor.flowline.pipe.PipeBlock;
import com.fendedor.flowline.pipe.PipeBlockEntity;
import com.fendedor.flowline.pipe.SideMode;
import com.fendedor.flowline.registry.ModBlocks;

import java.nio.file.Files;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.fml.loading.StandInLauncher;

/**
 * Boots a server with the mod, lays a chest, two item pipes and a second chest in a row running
 * east from x=0 to x=3, and sets the first pipe's west face to extract. It then puts 8 diamonds in
 * the first chest's slot 0 and prints both chests' diamond counts every 40 ticks, so any movement
 * through the pipes shows up as the two counts change over the run.
 */
public final class PipeExample {
    public static void main(String[] args) throws Exception {
        MinecraftServer server = StandInLauncher.boot(FlowlineMod.class, Files.createTempDirectory("flowline-world"));
        ServerLevel level = server.overworld();
        BlockPos from = new BlockPos(0, 64, 0), to = new BlockPos(3, 64, 0);
        level.setBlockAndUpdate(from, Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(to, Blocks.CHEST.defaultBlockState());
        level.setBlockAndUpdate(from.relative(Direction.EAST), ModBlocks.ITEM_PIPE.get().defaultBlockState());
        level.setBlockAndUpdate(from.relative(Direction.EAST, 2), ModBlocks.ITEM_PIPE.get().defaultBlockState());
        PipeBlockEntity first = (PipeBlockEntity) level.getBlockEntity(from.relative(Direction.EAST));
        // The pipe at x=1 has the first chest directly to its west, so WEST names the face that
        // touches that chest.
        PipeBlock.setMode(first, Direction.WEST, SideMode.EXTRACT, null);
        ((ChestBlockEntity) level.getBlockEntity(from)).setItem(0, new ItemStack(Items.DIAMOND, 8));

        // Prints six readings, at ticks 0, 40, 80, 120, 160 and 200; the tick-0 line comes before
        // any server tick, and after the last reading 40 more ticks run with no print.
        for (int tick = 0; tick <= 200; tick += 40) {
            System.out.printf("tick %3d: first chest %d diamonds, second chest %d diamonds%n", tick,
                    ((ChestBlockEntity) level.getBlockEntity(from)).countItem(Items.DIAMOND),
                    ((ChestBlockEntity) level.getBlockEntity(to)).countItem(Items.DIAMOND));
            // Each tickServer call advances the server by one tick, so this inner loop covers the
            // 40 ticks between two readings.
            for (int i = 0; i < 40; i++) server.tickServer();
        }
    }
}
