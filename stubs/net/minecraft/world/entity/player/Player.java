/* Stand-in of the game API: a player, an entity with an inventory that, sneaking, does not step off an edge. */
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends Entity {
    /** How far below the feet ground still holds a sneaking player. */
    private static final double STEP = 0.6;

    private final Inventory inventory = new Inventory(this);

    protected Player(Level level) {
        super(level, 0.6f, 1.8f);
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** Sneaking on the ground, each horizontal part is cut back by 0.05 until there is ground under the moved box. */
    @Override
    protected Vec3 maybeBackOffFromEdge(Vec3 movement, MoverType type) {
        if (type != MoverType.SELF || movement.y > 0 || !isShiftKeyDown() || !onGround()) return movement;
        double dx = movement.x, dz = movement.z;
        while (dx != 0 && !groundUnder(dx, 0)) dx = backOff(dx);
        while (dz != 0 && !groundUnder(dx, dz)) dz = backOff(dz);
        return new Vec3(dx, movement.y, dz);
    }

    private static double backOff(double d) {
        return Math.abs(d) <= 0.05 ? 0 : d - Math.copySign(0.05, d);
    }

    /** Whether a fall of STEP from the box moved by dx, dz is stopped: asked through collide, so all it meets counts. */
    private boolean groundUnder(double dx, double dz) {
        double x = getX(), z = getZ();
        setPos(x + dx, getY(), z + dz);
        boolean ground = collide(new Vec3(0, -STEP, 0)).y > -STEP;
        setPos(x, getY(), z);
        return ground;
    }
}
