/*
 * Keeps the client's copy of the offhand pipe mode. Each client tick it consumes the build key's
 * presses, flipping between build-for-me and curved and sending each new mode to the server in an
 * OffhandModePayload; logging out resets it to build-for-me. CurveInput asks it whether curve
 * drawing is on.
 */
package com.fendedor.flowline.client;

import com.fendedor.flowline.network.ModNetwork;
import com.fendedor.flowline.network.OffhandModePayload;
import com.fendedor.flowline.pipe.OffhandMode;
import com.fendedor.flowline.pipe.PipeBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/** The pipe in the player's offhand: whether there is one, and its mode, which BUILD switches and the server is told. */
@EventBusSubscriber(modid = "flowline", value = Dist.CLIENT)
public final class OffhandPipe {
    /** The client's copy; the server also starts every player in build-for-me. */
    private static OffhandMode mode = OffhandMode.BUILD_FOR_ME;

    private OffhandPipe() {}

    public static boolean holding(Player player) {
        return PipeBlock.isPipe(player.getOffhandItem());
    }

    public static OffhandMode mode() {
        return mode;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        while (Keys.BUILD.consumeClick()) {
            if (Minecraft.getInstance().player == null) continue;
            mode = mode == OffhandMode.CURVED ? OffhandMode.BUILD_FOR_ME : OffhandMode.CURVED;
            ModNetwork.sendToServer(new OffhandModePayload(mode));
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        mode = OffhandMode.BUILD_FOR_ME;
    }
}
