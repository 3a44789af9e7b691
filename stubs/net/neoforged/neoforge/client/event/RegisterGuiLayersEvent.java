/* Stand-in of NeoForge: posted on the mod bus at client start to add GUI layers (drawn each frame, in order). */
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    private final List<GuiLayer> layers;

    public RegisterGuiLayersEvent(List<GuiLayer> layers) {
        this.layers = layers;
    }

    /** Drawn over every layer so far. */
    public void registerAboveAll(Identifier id, GuiLayer layer) {
        layers.add(layer);
    }
}
