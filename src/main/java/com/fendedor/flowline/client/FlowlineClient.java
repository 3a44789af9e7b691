package com.fendedor.flowline.client;

import com.fendedor.flowline.client.curve.CurveHudOverlay;
import com.fendedor.flowline.client.curve.OptionWheel;
import com.fendedor.flowline.registry.ModMenus;

import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** The client's setup: the key mappings, the curve HUD and option wheel layers, and the side screen. */
@EventBusSubscriber(modid = "flowline", value = Dist.CLIENT)
public final class FlowlineClient {
    private FlowlineClient() {}

    @SubscribeEvent
    public static void keys(RegisterKeyMappingsEvent event) {
        event.register(Keys.BUILD);
        event.register(Keys.OPTIONS);
        event.register(Keys.NO_SNAP);
    }

    @SubscribeEvent
    public static void layers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(Identifier.fromNamespaceAndPath("flowline", "curve_hud"), (g, delta) -> CurveHudOverlay.render(g));
        event.registerAboveAll(Identifier.fromNamespaceAndPath("flowline", "option_wheel"), (g, delta) -> OptionWheel.render(g));
    }

    @SubscribeEvent
    public static void screens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.PIPE.get(), PipeScreen::new);
    }
}
