/* Stand-in of NeoForge: posted on the mod bus at boot; mods bind their payloads through its registrar. */
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    /** The registrar for payloads of this protocol version (the stand-in has one client, of the same version). */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}
