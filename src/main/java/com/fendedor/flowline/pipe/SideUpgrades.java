/*
 * Enforces the rules for a face's six upgrade slots, which start at firstSlot in a shared
 * Container. The two-argument accepts checks the upgrade kind against the side's mode and pipe
 * type. The four-argument form adds the one-dual-per-face cap using hasDual. sync rebuilds the
 * face's counts from whatever the slots hold, wakes the side when rate counts change, and tells
 * the caller whether dual-interface flipped.
 */
package com.fendedor.flowline.pipe;

import com.fendedor.flowline.item.UpgradeItem;
import com.fendedor.flowline.item.UpgradeType;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** Upgrade-slot rules, shared by the GUI's slots and its shift-clicks. */
public final class SideUpgrades {
    private SideUpgrades() {}

    /**
     * What can go in a face's six upgrade slots. An extract side takes any
     * upgrade, other sides only a filter card; dual-interface only where the
     * pipe type has a filter.
     */
    public static boolean accepts(SideConfig cfg, ItemStack stack) {
        UpgradeType upgrade = UpgradeItem.typeOf(stack);
        if (upgrade == null) return false;
        // A dual-interface upgrade is refused outright when the pipe type has no filter, whatever
        // the side's mode.
        if (upgrade == UpgradeType.DUAL && !cfg.type.hasFilter()) return false;
        // For example, an insert side accepts a filter card but refuses a speed upgrade.
        return cfg.mode == SideMode.EXTRACT || upgrade == UpgradeType.FILTER;
    }

    /**
     * {@link #accepts} plus the one-per-face cap — an insertion-time check, so
     * {@link #sync} stays the single place counts are totalled.
     */
    public static boolean accepts(SideConfig cfg, ItemStack stack, Container upgrades, int firstSlot) {
        if (!accepts(cfg, stack)) return false;
        // The slots are scanned as they stand, so a second dual is refused in any of the face's
        // six slots.
        return UpgradeItem.typeOf(stack) != UpgradeType.DUAL || !hasDual(upgrades, firstSlot);
    }

    public static boolean hasDual(Container upgrades, int firstSlot) {
        for (int i = 0; i < 6; i++)
            if (UpgradeItem.typeOf(upgrades.getItem(firstSlot + i)) == UpgradeType.DUAL) return true;
        return false;
    }

    /** Re-reads six slots into the face's counts; true only when dual-interface changed. */
    public static boolean sync(SideConfig cfg, Container upgrades, int firstSlot) {
        // The totals are rebuilt from nothing on every call, so removing an upgrade is handled the
        // same way as adding one.
        int speed = 0, stack = 0, filter = 0;
        boolean dual = false;
        for (int i = 0; i < 6; i++) {
            UpgradeType upgrade = UpgradeItem.typeOf(upgrades.getItem(firstSlot + i));
            if (upgrade == null) continue;
            speed += upgrade.speed;
            stack += upgrade.stack;
            filter += upgrade.filter;
            dual |= upgrade == UpgradeType.DUAL;
        }
        cfg.filterCount = filter; // not a rate, never rewakes
        // Only speed and stack changes call wake. A change in filter count alone leaves the side's
        // pacing alone.
        boolean changed = speed != cfg.speedCount || stack != cfg.stackCount;
        if (changed) {
            cfg.speedCount = speed;
            cfg.stackCount = stack;
            cfg.wake();
        }
        // dual-interface changes are reported to the caller
        if (dual == cfg.dual) return false;
        cfg.dual = dual;
        return true;
    }
}
