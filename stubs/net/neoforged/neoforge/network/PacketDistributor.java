/* Stand-in of NeoForge: sends payloads from the server to a player's client (here, the client in this process). */
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** The client's handler sees the same player: the stand-in has no client-side copy of it. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        PayloadRegistrar.deliver(payload, false, player);
        for (CustomPacketPayload p : payloads) PayloadRegistrar.deliver(p, false, player);
    }
}
