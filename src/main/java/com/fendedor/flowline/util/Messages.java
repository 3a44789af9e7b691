package com.fendedor.flowline.util;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** Tells a player something, in the chat or above the hotbar. */
public final class Messages {
    private Messages() {}

    public static void show(Player player, Component message, boolean actionBar) {
        player.displayClientMessage(message, actionBar);
    }
}
