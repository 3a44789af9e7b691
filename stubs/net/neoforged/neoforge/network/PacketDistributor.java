/* Stand-in of NeoForge: sends payloads from the server to a player's client (here, the client in this process). */
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /**
     * The client's handler sees the client's player when the client in this process plays as this
     * one; else the same player, as the stand-in has no client-side copy of it.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft client = player.client();
        Player to = client != null ? client.player : player;
        PayloadRegistrar.deliver(payload, false, to);
        for (CustomPacketPayload p : payloads) PayloadRegistrar.deliver(p, false, to);
    }
}
