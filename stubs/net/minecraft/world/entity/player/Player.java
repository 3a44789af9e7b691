/* Stand-in of the game API: a player, so far just an entity with an inventory. */
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final Inventory inventory = new Inventory(this);

    protected Player(Level level) {
        super(level, 0.6f, 1.8f);
    }

    public Inventory getInventory() {
        return inventory;
    }
}
