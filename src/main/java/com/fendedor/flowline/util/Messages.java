/*
 * Sends a player a message through displayClientMessage; actionBar puts it above the hotbar instead
 * of in the chat. PipeBuilder, CurveEdits, FilterCardItem and CurveInput report to the player with
 * it.
 */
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
