/* Stand-in of the game API: events about a block in a level. */
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.util.BlockSnapshot;

import org.jetbrains.annotations.Nullable;

public abstract class BlockEvent extends Event {
    private final Level level;
    private final BlockPos pos;

    protected BlockEvent(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    /** An entity places a block; cancelling it keeps the block from being placed. */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final @Nullable Entity entity;

        public EntityPlaceEvent(BlockSnapshot snapshot, @Nullable Entity entity) {
            super(snapshot.level(), snapshot.pos());
            this.entity = entity;
        }

        public @Nullable Entity getEntity() {
            return entity;
        }
    }
}
