/* Stand-in of the game API: the data of one placed block (a chest's items, a pipe's sides), owned by the level. */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    protected @Nullable Level level;
    private BlockState blockState;
    private boolean remove;

    protected BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public @Nullable Level getLevel() {
        return level;
    }

    /** Set by the level when the block entity is put in it. */
    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    /** Set by the level when its block changes state but stays. */
    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    /** Marks the data as changed; the stand-in does not save worlds, so nothing follows. */
    public void setChanged() {
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        remove = true;
    }

    /** Called by the level when its block is replaced by another block, before the block entity is removed. */
    /** What the block entity keeps when its chunk is saved. */
    protected void saveAdditional(net.minecraft.world.level.storage.ValueOutput output) {
    }

    protected void loadAdditional(net.minecraft.world.level.storage.ValueInput input) {
    }

    /** The saved form, as its chunk writes it. */
    public final net.minecraft.nbt.CompoundTag saveWithoutMetadata() {
        var tag = new net.minecraft.nbt.CompoundTag();
        saveAdditional(new net.minecraft.world.level.storage.ValueOutput(tag));
        return tag;
    }

    /** Reads the saved form back, as its chunk does when it loads. */
    public final void loadWithComponents(net.minecraft.nbt.CompoundTag tag) {
        loadAdditional(new net.minecraft.world.level.storage.ValueInput(tag));
    }

    /** What its chunk's packet carries to a client, which loads it into its own copy; nothing unless the block entity sends some. */
    public net.minecraft.nbt.CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
        return new net.minecraft.nbt.CompoundTag();
    }

    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    }
}
