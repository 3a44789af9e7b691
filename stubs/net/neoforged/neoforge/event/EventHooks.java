/* Stand-in of NeoForge: posts the game-bus events the game fires at its hooks. */
package net.neoforged.neoforge.event;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.jetbrains.annotations.Nullable;

public final class EventHooks {
    private EventHooks() {
    }

    /** Whether a listener refused the entity's placing at the snapshot's position (against the given face). */
    public static boolean onBlockPlace(@Nullable Entity entity, BlockSnapshot snapshot, Direction direction) {
        return NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, entity)).isCanceled();
    }
}
