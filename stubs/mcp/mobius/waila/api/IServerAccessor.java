/* Stand-in of WTHIT's API: the target looked at, as the host hands it to data providers on the server. */
package mcp.mobius.waila.api;

import net.minecraft.world.phys.HitResult;

public class IServerAccessor<T> {
    private final HitResult hitResult;
    private final T target;

    public IServerAccessor(HitResult hitResult, T target) {
        this.hitResult = hitResult;
        this.target = target;
    }

    public HitResult getHitResult() {
        return hitResult;
    }

    public T getTarget() {
        return target;
    }
}
