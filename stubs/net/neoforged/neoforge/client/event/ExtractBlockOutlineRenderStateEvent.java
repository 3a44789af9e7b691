/* Stand-in of NeoForge: posted each frame before the aimed block's outline is taken; cancelling hides it. */
package net.neoforged.neoforge.client.event;

import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ExtractBlockOutlineRenderStateEvent extends Event implements ICancellableEvent {
    private final BlockHitResult hitResult;

    public ExtractBlockOutlineRenderStateEvent(BlockHitResult hitResult) {
        this.hitResult = hitResult;
    }

    public BlockHitResult getHitResult() {
        return hitResult;
    }
}
