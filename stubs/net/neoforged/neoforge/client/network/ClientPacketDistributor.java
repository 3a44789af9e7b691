/* Stand-in of NeoForge: sends payloads from the client to the server. The client in this process plays as the server player the host connects. */
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jetbrains.annotations.Nullable;

public final class ClientPacketDistributor {
    private static @Nullable ServerPlayer player;

    private ClientPacketDistributor() {
    }

    /** The host's part: the client now plays as this player (the stand-in has no login). */
    public static void connect(ServerPlayer player) {
        ClientPacketDistributor.player = player;
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (player == null) throw new IllegalStateException("The client is not connected");
        PayloadRegistrar.deliver(payload, true, player);
        for (CustomPacketPayload p : payloads) PayloadRegistrar.deliver(p, true, player);
    }
}
