package com.fendedor.flowline;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;

/** The stand-in game test server with the mod loaded, booted once for every test; each test builds in its own area. */
public final class GameServer {
    private static MinecraftServer server;
    private static int areas;

    private GameServer() {}

    public static synchronized MinecraftServer get() {
        if (server == null) {
            try {
                server = StandInLauncher.boot(FlowlineMod.class, Files.createTempDirectory("flowline-test"), GameTestServer::new);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    public static ServerLevel level() {
        return get().overworld();
    }

    /** The corner of a fresh 16 x 16 area at y 64, away from every other test's. */
    public static synchronized BlockPos area() {
        int n = areas++;
        return new BlockPos((n % 16) * 32, 64, (n / 16) * 32);
    }

    /** A new survival player standing at the position. */
    public static ServerPlayer player(BlockPos at) {
        ServerPlayer player = new ServerPlayer(get(), level(), new GameProfile(UUID.randomUUID(), "tester"));
        player.setPos(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        return player;
    }

    /** The player uses the face of the block with the main hand, as a right click does. */
    public static InteractionResult use(ServerPlayer player, BlockPos pos, Direction face) {
        return player.gameMode.useItemOn(player, level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) get().tickServer();
    }
}
