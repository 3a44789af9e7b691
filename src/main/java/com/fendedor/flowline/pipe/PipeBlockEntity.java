/*
 * Holds a block pipe's six SideConfigs, the 36-slot upgrade container, each side's last redstone
 * state and the dye colour; the configs, upgrades and colour are saved under the "flowline" key.
 * Its tick, which runs while the pipe is attached to a block, drives each extracting side through
 * SideTick and updates neighbours when its signal flips.
 */
package com.fendedor.flowline.pipe;

import com.fendedor.flowline.registry.ModBlockEntities;
import com.fendedor.flowline.util.Inventories;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A block pipe's state: a config per side and one upgrade container the six sides share, six
 * slots each.
 */
public class PipeBlockEntity extends BlockEntity {
    private final SideConfig[] sides = new SideConfig[6];
    /** Whether each side's block was powered last tick; pulse mode fires on the edge. */
    private final boolean[] powered = new boolean[6];
    /** The dye colour id, or -1 for none; pipes connect only when the colours fit. */
    private int color = -1;

    private final SimpleContainer upgrades = new SimpleContainer(36) {
        @Override
        public int getMaxStackSize() {
            return 1;
        }

        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            return accepts(Direction.values()[slot / 6], stack);
        }

        @Override
        public void setChanged() {
            super.setChanged();
            syncUpgrades();
            PipeBlockEntity.this.setChanged();
        }
    };

    public PipeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.PIPE.get(), pos, state);
        for (Direction d : Direction.values()) sides[d.ordinal()] = new SideConfig(((PipeBlock) state.getBlock()).type());
    }

    public SideConfig side(Direction side) {
        return sides[side.ordinal()];
    }

    public Container upgrades() {
        return upgrades;
    }

    /** The container slot of a side's i-th upgrade. */
    public static int upgradeSlot(Direction side, int i) {
        return side.ordinal() * 6 + i;
    }

    public boolean accepts(Direction side, ItemStack stack) {
        return SideUpgrades.accepts(side(side), stack, upgrades, upgradeSlot(side, 0));
    }

    /** Puts one of the stack into the side's first free slot, if the side takes it. */
    public boolean installUpgrade(Direction side, ItemStack stack) {
        if (!accepts(side, stack)) return false;
        for (int i = 0; i < 6; i++) {
            int slot = upgradeSlot(side, i);
            if (upgrades.getItem(slot).isEmpty()) {
                upgrades.setItem(slot, stack.split(1));
                return true;
            }
        }
        return false;
    }

    public int installedUpgrades(Direction side) {
        int count = 0;
        for (int i = 0; i < 6; i++) if (!upgrades.getItem(upgradeSlot(side, i)).isEmpty()) count++;
        return count;
    }

    /** Whether a side menu on this pipe may stay open for the player. */
    public boolean menuValid(Player player) {
        return !isRemoved() && level != null && level.getBlockEntity(worldPosition) == this
                && player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) <= 64;
    }

    public int color() {
        return color;
    }

    /** Dyes the pipe (a dye colour id, or -1 for none) and reconnects it. */
    public void setColor(int color) {
        this.color = color;
        setChanged();
        if (level == null) return;
        PipeBlock.updateConnections(level, worldPosition);
        for (Direction d : Direction.values()) PipeBlock.updateConnections(level, worldPosition.relative(d));
    }

    private void syncUpgrades() {
        boolean dualChanged = false;
        for (Direction d : Direction.values()) dualChanged |= SideUpgrades.sync(side(d), upgrades, upgradeSlot(d, 0));
        if (dualChanged) PipeNetwork.invalidateAll();
    }

    /** One tick of every extracting side that faces a block. */
    void tick(ServerLevel level) {
        boolean signalled = false;
        for (Direction d : Direction.values()) {
            SideConfig cfg = side(d);
            signalled |= cfg.signalling;
            if (cfg.mode != SideMode.EXTRACT || !getBlockState().getValue(PipeBlock.prop(d)).isEndpoint()) {
                if (cfg.interval >= 0 || cfg.graph != null) cfg.resetRuntime();
                cfg.signalling = false;
                continue;
            }
            if (cfg.redstone == RedstoneMode.PULSE) {
                boolean signal = level.hasNeighborSignal(worldPosition);
                if (signal && !powered[d.ordinal()]) cfg.pulsePending = true;
                powered[d.ordinal()] = signal;
            }
            SideTick.tick(level, new PipeSidePort(this, d), () -> level.hasNeighborSignal(worldPosition));
        }
        boolean signalling = false;
        for (SideConfig cfg : sides) signalling |= cfg.signalling;
        if (signalling != signalled) level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
    }

    /** Each side's settings, the upgrades (through {@link Inventories}, which also reads the old layout) and the colour. */
    @Override
    protected void saveAdditional(ValueOutput output) {
        CompoundTag tag = new CompoundTag();
        for (Direction d : Direction.values()) tag.put(d.getName(), side(d).save());
        NonNullList<ItemStack> items = NonNullList.withSize(upgrades.getContainerSize(), ItemStack.EMPTY);
        for (int i = 0; i < items.size(); i++) items.set(i, upgrades.getItem(i));
        tag.put("upgrades", Inventories.save(items));
        tag.putInt("color", color);
        output.store("flowline", CompoundTag.CODEC, tag);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        input.read("flowline", CompoundTag.CODEC).ifPresent(tag -> {
            for (Direction d : Direction.values()) side(d).load(tag.getCompoundOrEmpty(d.getName()));
            NonNullList<ItemStack> items = NonNullList.withSize(upgrades.getContainerSize(), ItemStack.EMPTY);
            Inventories.load(tag.getCompoundOrEmpty("upgrades"), items);
            for (int i = 0; i < items.size(); i++) upgrades.setItem(i, items.get(i));
            color = tag.getIntOr("color", -1);
        });
    }

    /** Breaking the pipe drops its upgrades. */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        for (int i = 0; i < upgrades.getContainerSize(); i++) {
            ItemStack stack = upgrades.removeItemNoUpdate(i);
            if (!stack.isEmpty()) PipeBlock.giveBack(this, stack, null);
        }
    }
}
