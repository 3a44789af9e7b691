/* Stand-in of WTHIT's API: the target looked at, as the host hands it to data providers on the server. */
package mcp.mobius.waila.api;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class IServerAccessor<T> {
    private final Level world;
    private final HitResult hitResult;
    private final T target;

    public IServerAccessor(Level world, HitResult hitResult, T target) {
        this.world = world;
        this.hitResult = hitResult;
        this.target = target;
    }

    public Level getWorld() {
        return world;
    }

    public HitResult getHitResult() {
        return hitResult;
    }

    public T getTarget() {
        return target;
    }
}
