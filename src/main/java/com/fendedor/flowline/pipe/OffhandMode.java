package com.fendedor.flowline.pipe;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/**
 * What a pipe held in the offhand does: build a line of block pipes for the player, or draw
 * curved pipes. The ordinal is sent over the network.
 */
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

    public static OffhandMode byOrdinal(int ordinal) {
        OffhandMode[] modes = values();
        return ordinal >= 0 && ordinal < modes.length ? modes[ordinal] : BUILD_FOR_ME;
    }
}
