/*
 * Holds one side's saved settings (mode, redstone, output, distribution, priority, limit, overflow
 * and up to 28 filter rules), the upgrade counts SideUpgrades sets, and the runtime fields SideTick
 * uses. save and load write the settings as NBT; the rules alone also travel on the filter card.
 */
package com.fendedor.flowline.pipe;

import com.fendedor.flowline.filter.FilterEntry;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

/**
 * Everything one pipe side (or curved end) is set to, and the runtime state of its transfer
 * turns. The settings are saved; the runtime fields start over after every load.
 */
public final class SideConfig {
    /** Rules a side holds without filter upgrades, and what each filter tier adds. */
    public static final int BASE_RULES = 4;
    public static final int RULES_PER_FILTER = 4;
    public static final int MAX_RULES = BASE_RULES + 6 * RULES_PER_FILTER;

    public final PipeType type;

    // settings
    public SideMode mode = SideMode.INSERT;
    public RedstoneMode redstone = RedstoneMode.IGNORED;
    public RedstoneOutput signal = RedstoneOutput.OFF;
    public Distribution distribution = Distribution.NEAREST;
    /** Higher priority targets are served first under {@link Distribution#PRIORITY}. */
    public int priority;
    /** Insert side: keep at most this many of a resource in the target; extract side: leave at least this many. 0 = none. */
    public int limit;
    /** An insert side marked overflow only takes what the other targets could not. */
    public boolean overflow;
    private final FilterEntry[] entries = new FilterEntry[MAX_RULES];

    // upgrade tiers, set by SideUpgrades.sync
    public int speedCount, stackCount, filterCount;
    public boolean dual;

    // runtime
    /** Ticks between steps; -1 until the first live tick. */
    public int interval = -1;
    public int cooldown;
    public boolean sleeping, pulsePending, signalling, lastBlocked;
    /** What the last step moved; -1 when it found no targets. */
    public long lastMoved;
    /** The routes found last, which a sleeping side waits on. */
    public PipeNetwork.@Nullable Graph graph;
    /** The source's capabilities, created on first use. */
    public @Nullable Caps sourceCaps;

    public SideConfig(PipeType type) {
        this.type = type;
    }

    /** Whether this side takes deliveries: an insert side, or an extract side with the dual upgrade. */
    public boolean receives() {
        return mode == SideMode.INSERT || mode == SideMode.EXTRACT && dual;
    }

    /** How many rules count, given the filter upgrades. */
    public int ruleCapacity() {
        return BASE_RULES + filterCount * RULES_PER_FILTER;
    }

    public void setEntry(int index, @Nullable FilterEntry entry) {
        entries[index] = entry;
    }

    public @Nullable FilterEntry getEntry(int index) {
        return entries[index];
    }

    /** The rules that count, in order. */
    public java.util.List<FilterEntry> rules() {
        java.util.List<FilterEntry> rules = new java.util.ArrayList<>();
        for (int i = 0; i < Math.min(ruleCapacity(), MAX_RULES); i++)
            if (entries[i] != null) rules.add(entries[i]);
        return rules;
    }

    /** Brings a slowed or sleeping side back to its start pace. */
    public void wake() {
        sleeping = false;
        if (interval < 0) return;
        interval = Math.min(interval, Pacing.start(speedCount));
        cooldown = Math.min(cooldown, interval);
    }

    /** Forgets the runtime state, as if the side had never ticked. */
    public void resetRuntime() {
        interval = -1;
        cooldown = 0;
        sleeping = pulsePending = signalling = lastBlocked = false;
        lastMoved = 0;
        graph = null;
        sourceCaps = null;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("mode", mode.name());
        tag.putString("redstone", redstone.name());
        tag.putString("signal", signal.name());
        tag.putString("distribution", distribution.name());
        tag.putInt("priority", priority);
        tag.putInt("limit", limit);
        tag.putBoolean("overflow", overflow);
        tag.put("rules", saveRules());
        return tag;
    }

    /** The rules, each with its position. */
    public ListTag saveRules() {
        ListTag rules = new ListTag();
        for (int i = 0; i < MAX_RULES; i++) {
            if (entries[i] == null) continue;
            CompoundTag rule = entries[i].save();
            rule.putInt("slot", i);
            rules.add(rule);
        }
        return rules;
    }

    public void load(CompoundTag tag) {
        mode = value(SideMode.class, tag.getStringOr("mode", ""), SideMode.INSERT);
        redstone = value(RedstoneMode.class, tag.getStringOr("redstone", ""), RedstoneMode.IGNORED);
        signal = value(RedstoneOutput.class, tag.getStringOr("signal", ""), RedstoneOutput.OFF);
        distribution = value(Distribution.class, tag.getStringOr("distribution", ""), Distribution.NEAREST);
        priority = tag.getIntOr("priority", 0);
        limit = tag.getIntOr("limit", 0);
        overflow = tag.getBooleanOr("overflow", false);
        loadRules(tag.getListOrEmpty("rules"));
    }

    /** Replaces the rules with the listed ones; a position out of range is skipped. */
    public void loadRules(ListTag rules) {
        java.util.Arrays.fill(entries, null);
        for (Tag raw : rules) {
            if (!(raw instanceof CompoundTag rule)) continue;
            int slot = rule.getIntOr("slot", -1);
            if (slot >= 0 && slot < MAX_RULES) entries[slot] = FilterEntry.load(rule);
        }
    }

    private static <E extends Enum<E>> E value(Class<E> type, String name, E fallback) {
        for (E e : type.getEnumConstants()) if (e.name().equals(name)) return e;
        return fallback;
    }
}
