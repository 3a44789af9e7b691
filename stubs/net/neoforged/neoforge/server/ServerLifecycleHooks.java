/* Stand-in of the game API: knows the running server. */
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public final class ServerLifecycleHooks {
    private static @Nullable MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static @Nullable MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** Called by the host as the server starts. */
    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
    }
}
