/*
 * The game test server's start: boots the stand-in game test server with the mod, runs every
 * registered game test, prints each result and "N passed, N failed", and exits with 1 when one
 * failed.
 */
package com.fendedor.flowline.example;

import com.fendedor.flowline.FlowlineMod;

import java.nio.file.Files;

import net.minecraft.gametest.framework.GameTestServer;
import net.neoforged.fml.loading.StandInLauncher;

public final class GameTests {
    public static void main(String[] args) throws Exception {
        GameTestServer server = StandInLauncher.boot(FlowlineMod.class, Files.createTempDirectory("flowline-gametest"), GameTestServer::new);
        System.exit(server.runTests().stream().allMatch(r -> r.error() == null) ? 0 : 1);
    }
}
