/* Stand-in of NeoForge: where a payload came from: on the server its sender, on the client the client's player. */
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface IPayloadContext {
    Player player();
}
