/* Stand-in of the game API: marks events that are posted on a mod's own bus, not on NeoForge.EVENT_BUS. */
package net.neoforged.fml.event;

public interface IModBusEvent {
}
