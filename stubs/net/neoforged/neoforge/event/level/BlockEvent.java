/* Stand-in of NeoForge: events about a block in a level, posted on the game bus. */
package net.neoforged.neoforge.event.level;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.util.BlockSnapshot;

import org.jetbrains.annotations.Nullable;

public abstract class BlockEvent extends Event {
    /** An entity places a block, or changes one as if placing it; cancelling refuses it (protection). */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final @Nullable Entity entity;

        /** Listeners here ask only who places (the stand-in keeps no more of the snapshot). */
        public EntityPlaceEvent(BlockSnapshot snapshot, @Nullable Entity entity) {
            this.entity = entity;
        }

        public @Nullable Entity getEntity() {
            return entity;
        }
    }
}
