/*
 * Represents one curve endpoint as a Port. It holds a graph node id, a pipe type, the block face
 * it is anchored to, its own SideConfig and a six-slot upgrade container. Every slot change
 * mirrors the cards onto the config, invalidates all cached pipe routes when the config actually
 * changed, and then runs the owner's callback. save and load persist the config and slots.
 */
package com.fendedor.flowline.curved;

import com.fendedor.flowline.item.UpgradeItem;
import com.fendedor.flowline.item.UpgradeType;
import com.fendedor.flowline.pipe.PipeNetwork;
import com.fendedor.flowline.pipe.PipeType;
import com.fendedor.flowline.pipe.Port;
import com.fendedor.flowline.pipe.SideConfig;
import com.fendedor.flowline.pipe.SideUpgrades;
import com.fendedor.flowline.util.Inventories;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/**
 * One curve endpoint: a graph node anchored to a block face, with its own
 * side config and upgrade slots.
 */
public final class CurvedEnd implements Port {
    private final long nodeId;
    private final PipeType type;
    private final Anchor.BlockFace anchor;
    private final SideConfig cfg;
    /**
     * Run after every upgrade container change so the owner can record the end as modified.
     */
    private final Runnable changed;

    /** Was the block powered last tick - PULSE fires on the edge, not on the level. */
    public boolean powered;

    /**
     * Six slots that hold one card each.
     */
    private final SimpleContainer upgrades = new SimpleContainer(6) {
        @Override
        public int getMaxStackSize() {
            return 1;
        }

        @Override
        public boolean canPlaceItem(int slot, ItemStack stack) {
            // Acceptance is checked against this end's config and container, with slot offset 0.
            return SideUpgrades.accepts(cfg, stack, this, 0);
        }

        @Override
        public void setChanged() {
            // The config is synced before the owner is notified, so the callback sees the updated
            // config.
            super.setChanged();
            syncUpgrades();
            changed.run();
        }
    };

    public CurvedEnd(long nodeId, PipeType type, Anchor.BlockFace anchor, Runnable changed) {
        this.nodeId = nodeId;
        this.type = type;
        this.anchor = anchor;
        this.cfg = new SideConfig(type);
        this.changed = changed;
    }

    public long nodeId() {
        return nodeId;
    }

    /** Mirrors the slots onto the config the ticker reads - see {@link SideUpgrades#sync}. */
    private void syncUpgrades() {
        // sync reports whether the config changed; route invalidation happens only in that case.
        if (SideUpgrades.sync(cfg, upgrades, 0)) {
            // The config changed - cached routes are stale.
            PipeNetwork.invalidateAll();
        }
    }

    public Anchor.BlockFace anchor() {
        return anchor;
    }

    public Container upgrades() {
        return upgrades;
    }

    /** Removes and returns every upgrade card. */
    public List<ItemStack> takeUpgrades() {
        List<ItemStack> removed = new ArrayList<>();
        for (int i = 0; i < upgrades.getContainerSize(); i++) {
            // removeItemNoUpdate does not call setChanged, so the owner callback is not run here;
            // the config is resynced once after the loop.
            ItemStack stack = upgrades.removeItemNoUpdate(i);
            if (!stack.isEmpty()) {
                removed.add(stack);
            }
        }
        syncUpgrades();
        return removed;
    }

    /** Removes and returns only the non-filter cards. */
    public List<ItemStack> takeExtractOnlyUpgrades() {
        List<ItemStack> removed = new ArrayList<>();
        for (int i = 0; i < upgrades.getContainerSize(); i++) {
            ItemStack stack = upgrades.getItem(i);
            // Filter cards stay in place, and only other card types are pulled out.
            if (!stack.isEmpty() && UpgradeItem.typeOf(stack)
                    != UpgradeType.FILTER) {
                removed.add(upgrades.removeItemNoUpdate(i));
            }
        }
        syncUpgrades();
        return removed;
    }

    @Override
    public PipeType type() {
        return type;
    }

    @Override
    public SideConfig cfg() {
        return cfg;
    }

    @Override
    public BlockPos block() {
        return anchor.pos();
    }

    @Override
    public Direction access() {
        return anchor.face();
    }

    @Override
    public long order() {
        // Higher node ids give lower order values.
        return Long.MAX_VALUE - nodeId;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.put("cfg", cfg.save());
        // The slots are copied into a list because Inventories.save works on a list.
        NonNullList<ItemStack> items = NonNullList.withSize(upgrades.getContainerSize(), ItemStack.EMPTY);
        for (int i = 0; i < items.size(); i++) {
            items.set(i, upgrades.getItem(i));
        }
        tag.put("upgrades", Inventories.save(items));
        return tag;
    }

    public void load(CompoundTag tag) {
        // A missing key yields an empty tag, so the config and slots keep their defaults.
        cfg.load(tag.getCompoundOrEmpty("cfg"));
        NonNullList<ItemStack> items = NonNullList.withSize(upgrades.getContainerSize(), ItemStack.EMPTY);
        Inventories.load(tag.getCompoundOrEmpty("upgrades"), items);
        for (int i = 0; i < items.size(); i++) {
            // SimpleContainer.setItem calls setChanged, so each slot set here also runs
            // syncUpgrades and the owner callback.
            upgrades.setItem(i, items.get(i));
        }
        // Sync the config once every slot has been read back.
        syncUpgrades();
    }
}
