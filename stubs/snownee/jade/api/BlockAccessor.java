/* Stand-in of Jade's API: the block looked at, as the host hands it to providers; on the client it carries the server's data. */
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

public class BlockAccessor {
    private final Level level;
    private final BlockHitResult hit;
    private final @Nullable BlockEntity blockEntity;
    private final CompoundTag serverData;

    public BlockAccessor(Level level, BlockHitResult hit, @Nullable BlockEntity blockEntity, CompoundTag serverData) {
        this.level = level;
        this.hit = hit;
        this.blockEntity = blockEntity;
        this.serverData = serverData;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPosition() {
        return hit.getBlockPos();
    }

    public @Nullable BlockEntity getBlockEntity() {
        return blockEntity;
    }

    public BlockHitResult getHitResult() {
        return hit;
    }

    public CompoundTag getServerData() {
        return serverData;
    }
}
