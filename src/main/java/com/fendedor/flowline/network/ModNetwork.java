/*
 * Registers the mod's payloads under protocol version "1" when RegisterPayloadHandlersEvent fires
 * (FlowlineMod adds the listener): offhand mode, wrench scroll and side screen requests to the
 * server, side settings to the client, and the curve payloads through CurveMessages. Menu payloads
 * act only on the sender's open PipeMenu of that container id.
 */
package com.fendedor.flowline.network;

import com.fendedor.flowline.item.WrenchItem;
import com.fendedor.flowline.menu.PipeMenu;
import com.fendedor.flowline.pipe.OffhandMode;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jetbrains.annotations.Nullable;

/**
 * Every payload of the mod, registered on the mod bus, and the two ways to send one. Handlers run
 * on the main thread, since they change the world.
 */
public final class ModNetwork {
    private ModNetwork() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(OffhandModePayload.TYPE, OffhandModePayload.STREAM_CODEC,
                (p, c) -> OffhandMode.set(c.player(), p.mode()));
        registrar.playToServer(WrenchScrollPayload.TYPE, WrenchScrollPayload.STREAM_CODEC,
                (p, c) -> WrenchItem.scroll((ServerPlayer) c.player(), p));
        // The side screen's payloads change the side of the menu they name, while it is open.
        registrar.playToServer(SetSideValuePayload.TYPE, SetSideValuePayload.STREAM_CODEC, (p, c) -> {
            PipeMenu menu = openMenu(c.player(), p.containerId());
            if (menu != null) menu.setValue(p.field(), p.value());
        });
        registrar.playToServer(RuleFromCarriedPayload.TYPE, RuleFromCarriedPayload.STREAM_CODEC, (p, c) -> {
            PipeMenu menu = openMenu(c.player(), p.containerId());
            if (menu != null) menu.ruleFromCarried(p.index());
        });
        // The server's menu sends the side's settings to the client's copy, whose screen shows them.
        registrar.playToClient(SideSettingsPayload.TYPE, SideSettingsPayload.STREAM_CODEC, (p, c) -> {
            PipeMenu menu = openMenu(c.player(), p.containerId());
            if (menu != null) menu.host().port().cfg().load(p.settings());
        });
        CurveMessages.register(registrar);
    }

    private static @Nullable PipeMenu openMenu(Player player, int containerId) {
        return player.containerMenu instanceof PipeMenu menu && menu.containerId == containerId
                && menu.stillValid(player) ? menu : null;
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    /** Client only. */
    public static void sendToServer(CustomPacketPayload payload) {
        ClientPacketDistributor.sendToServer(payload);
    }
}
