/* Stand-in of the game API: the time between frames, handed to GUI layers. */
package net.minecraft.client;

public interface DeltaTracker {
}
