/* Stand-in of the game API: what a player's game mode allows (set by ServerPlayer.setGameMode). */
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative: blocks and items cost nothing. */
    public boolean instabuild;
    /** Blocks may be placed and changed (not in adventure or spectator mode). */
    public boolean mayBuild = true;
}
