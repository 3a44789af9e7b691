/*
 * Holds each player's offhand pipe mode on the server, keyed by UUID and dropped at logout.
 * ModNetwork sets it from the client's OffhandModePayload, and PipeBuilder builds only for players
 * in build-for-me.
 */
package com.fendedor.flowline.pipe;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * What a pipe held in the offhand does: build a line of block pipes for the player, or draw
 * curved pipes. The ordinal is sent over the network.
 */
@EventBusSubscriber(modid = "flowline")
public enum OffhandMode {
    BUILD_FOR_ME,
    CURVED;

    /** Each player's choice, as the server keeps it. */
    private static final Map<UUID, OffhandMode> CHOSEN = new HashMap<>();

    /** The player's mode: build-for-me until they choose another. */
    public static OffhandMode of(Player player) {
        return CHOSEN.getOrDefault(player.getUUID(), BUILD_FOR_ME);
    }

    public static void set(Player player, OffhandMode mode) {
        CHOSEN.put(player.getUUID(), mode);
    }

    /** A player who leaves starts in build-for-me again, as the client's copy does. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        CHOSEN.remove(event.getEntity().getUUID());
    }

    public static OffhandMode byOrdinal(int ordinal) {
        OffhandMode[] modes = values();
        return ordinal >= 0 && ordinal < modes.length ? modes[ordinal] : BUILD_FOR_ME;
    }
}
