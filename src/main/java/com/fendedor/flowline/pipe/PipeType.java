/*
 * Lists the pipe types and holds their transfer logic: which handlers each carries, whether a block
 * face can be an endpoint, whether a source has work, and one transfer step that moves items, fluid
 * and energy into the targets by the rules, limits, dual flag and distribution. SideTick calls
 * hasWork and transfer.
 */
package com.fendedor.flowline.pipe;

import com.fendedor.flowline.filter.CompiledFilter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.StringRepresentable;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

import org.jetbrains.annotations.Nullable;

/**
 * What a pipe carries. The names are saved and the order is sent over the network. The universal
 * pipe carries items, fluid and energy, each by its own rules.
 */
public enum PipeType implements StringRepresentable {
    ITEM,
    FLUID,
    ENERGY,
    UNIVERSAL;

    /** Fluid moved per tick of interval, in mB, without stack upgrades. */
    static final long FLUID_RATE = 50;
    /** Energy moved per tick of interval, in FE, without stack upgrades. */
    static final long ENERGY_RATE = 1000;

    @Override
    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public boolean hasFilter() {
        return this != ENERGY;
    }

    boolean carriesItems() {
        return this == ITEM || this == UNIVERSAL;
    }

    boolean carriesFluid() {
        return this == FLUID || this == UNIVERSAL;
    }

    boolean carriesEnergy() {
        return this == ENERGY || this == UNIVERSAL;
    }

    /** Whether the block exposes a handler this pipe carries on that face. */
    public boolean hasEndpoint(ServerLevel level, BlockPos block, Direction access) {
        Caps caps = Caps.create(this, level, block, access);
        return caps.items() != null || caps.fluids() != null || caps.energy() != null;
    }

    /** Items moved per step: 1, then 8, 16, 32 and 64 with stack upgrades. */
    static long itemsPerStep(int stackCount) {
        return stackCount == 0 ? 1 : Math.min(64, 8L << Math.min(stackCount - 1, 3));
    }

    /** Whether the source still holds something this side would move. */
    public boolean hasWork(Caps caps, SideConfig cfg) {
        CompiledFilter own = CompiledFilter.compile(cfg.rules(), this);
        if (surplus(ITEMS, caps.items(), own, cfg)) return true;
        if (surplus(FLUIDS, caps.fluids(), own, cfg)) return true;
        EnergyHandler energy = caps.energy();
        return energy != null && energy.getAmountAsLong() > 0;
    }

    /**
     * One transfer step from the source into the targets, in the order the side's distribution
     * gives. {@code elapsed} is the interval since the last step: fluid and energy move a rate
     * per tick, items a count per step. Returns the amount moved.
     */
    public long transfer(ServerLevel level, BlockPos source, Caps caps, SideConfig cfg,
                         List<PipeNetwork.Target> targets, int elapsed) {
        CompiledFilter own = CompiledFilter.compile(cfg.rules(), this);
        long moved = move(ITEMS, level, caps.items(), own, cfg, targets, itemsPerStep(cfg.stackCount));
        moved += move(FLUIDS, level, caps.fluids(), own, cfg, targets, (FLUID_RATE << Math.min(cfg.stackCount, 8)) * elapsed);
        return moved + moveEnergy(level, caps.energy(), cfg, targets, (ENERGY_RATE << Math.min(cfg.stackCount, 8)) * elapsed);
    }

    /** How items and fluids differ for the transfer: their handler and their rules. */
    private interface Kind<T extends Resource> {
        @Nullable ResourceHandler<T> handler(Caps caps);

        boolean hasRules(CompiledFilter filter);

        boolean allows(CompiledFilter filter, T resource);

        /** The amount the first matching rule names, or -1. */
        int amount(CompiledFilter filter, T resource);
    }

    private static final Kind<ItemResource> ITEMS = new Kind<>() {
        public @Nullable ResourceHandler<ItemResource> handler(Caps caps) { return caps.items(); }
        public boolean hasRules(CompiledFilter filter) { return filter.hasItemRules(); }
        public boolean allows(CompiledFilter filter, ItemResource r) { return filter.allowsItem(r.toStack(1)); }
        public int amount(CompiledFilter filter, ItemResource r) { return filter.itemAmount(r.toStack(1)); }
    };

    private static final Kind<FluidResource> FLUIDS = new Kind<>() {
        public @Nullable ResourceHandler<FluidResource> handler(Caps caps) { return caps.fluids(); }
        public boolean hasRules(CompiledFilter filter) { return filter.hasFluidRules(); }
        public boolean allows(CompiledFilter filter, FluidResource r) { return filter.allowsFluid(r); }
        public int amount(CompiledFilter filter, FluidResource r) { return filter.fluidAmount(r); }
    };

    /** Whether the side pulls this resource: a dual side pulls what its rules do not let in. */
    private static <T extends Resource> boolean pulls(Kind<T> kind, CompiledFilter own, SideConfig cfg, T r) {
        return cfg.dual ? !(kind.hasRules(own) && kind.allows(own, r)) : kind.allows(own, r);
    }

    /** What the source keeps: the side's limit, and on a plain extract side the rule's amount. */
    private static <T extends Resource> long reserve(Kind<T> kind, CompiledFilter own, SideConfig cfg, T r) {
        return Math.max(cfg.limit, cfg.dual ? 0 : kind.amount(own, r));
    }

    /** Whether a target side takes the resource: an insert side by its rules, a dual side only what its rules allow. */
    private static <T extends Resource> boolean takes(Kind<T> kind, SideConfig target, CompiledFilter rules, T r) {
        if (target.mode == SideMode.INSERT) return kind.allows(rules, r);
        return kind.hasRules(rules) && kind.allows(rules, r);
    }

    /** How much of the resource the target may hold: its rule's amount, and an insert side's limit. */
    private static <T extends Resource> long cap(Kind<T> kind, SideConfig target, CompiledFilter rules, T r) {
        long cap = Long.MAX_VALUE;
        int amount = kind.amount(rules, r);
        if (amount > 0) cap = amount;
        if (target.mode == SideMode.INSERT && target.limit > 0) cap = Math.min(cap, target.limit);
        return cap;
    }

    private static <T extends Resource> long count(ResourceHandler<T> handler, T r) {
        long total = 0;
        for (int i = 0; i < handler.size(); i++)
            if (handler.getResource(i).equals(r)) total += handler.getAmountAsLong(i);
        return total;
    }

    private static <T extends Resource> boolean surplus(Kind<T> kind, @Nullable ResourceHandler<T> src,
                                                        CompiledFilter own, SideConfig cfg) {
        if (src == null) return false;
        for (int i = 0; i < src.size(); i++) {
            T r = src.getResource(i);
            if (!r.isEmpty() && pulls(kind, own, cfg, r) && count(src, r) > reserve(kind, own, cfg, r)) return true;
        }
        return false;
    }

    private static <T extends Resource> long move(Kind<T> kind, ServerLevel level, @Nullable ResourceHandler<T> src,
                                                  CompiledFilter own, SideConfig cfg,
                                                  List<PipeNetwork.Target> targets, long budget) {
        if (src == null) return 0;
        long moved = 0;
        Set<T> seen = new HashSet<>();
        Map<Port, CompiledFilter> compiled = new HashMap<>(); // each target's rules, once per step
        for (int i = 0; i < src.size() && budget > 0; i++) {
            T r = src.getResource(i);
            if (r.isEmpty() || src.getAmountAsLong(i) <= 0 || !seen.add(r) || !pulls(kind, own, cfg, r)) continue;
            long available = count(src, r) - reserve(kind, own, cfg, r);
            List<PipeNetwork.Target> order = ordered(kind, level, cfg, targets, r);
            for (int t = 0; t < order.size() && budget > 0 && available > 0; t++) {
                Port port = order.get(t).port();
                ResourceHandler<T> dst = kind.handler(Caps.create(port.type(), level, port.block(), port.access()));
                if (dst == null) continue;
                CompiledFilter rules = compiled.computeIfAbsent(port, p -> CompiledFilter.compile(p.cfg().rules(), p.type()));
                if (!takes(kind, port.cfg(), rules, r)) continue;
                long room = cap(kind, port.cfg(), rules, r);
                if (room != Long.MAX_VALUE) room -= count(dst, r);
                long share = cfg.distribution == Distribution.BALANCED ? (budget + order.size() - t - 1) / (order.size() - t) : budget;
                int n = moveOnce(src, dst, r, Math.min(Math.min(share, available), room));
                budget -= n;
                available -= n;
                moved += n;
            }
        }
        return moved;
    }

    /** Moves up to {@code want} in one transaction; what the target refuses stays in the source. */
    private static <T extends Resource> int moveOnce(ResourceHandler<T> src, ResourceHandler<T> dst, T r, long want) {
        int amount = (int) Math.min(want, Integer.MAX_VALUE);
        if (amount <= 0) return 0;
        int accepted;
        try (Transaction simulation = Transaction.openRoot()) {
            accepted = dst.insert(r, amount, simulation);
        }
        if (accepted <= 0) return 0;
        try (Transaction tx = Transaction.openRoot()) {
            int taken = src.extract(r, accepted, tx);
            if (taken <= 0 || dst.insert(r, taken, tx) != taken) return 0;
            tx.commit();
            return taken;
        }
    }

    /** The targets in the side's distribution order; overflow insert sides come last. */
    private static <T extends Resource> List<PipeNetwork.Target> ordered(@Nullable Kind<T> kind, ServerLevel level, SideConfig cfg,
                                                                         List<PipeNetwork.Target> targets, @Nullable T r) {
        Comparator<PipeNetwork.Target> by = Comparator.comparing(
                t -> t.port().cfg().overflow && t.port().cfg().mode == SideMode.INSERT);
        by = switch (cfg.distribution) {
            case NEAREST -> by;
            case PRIORITY -> by.thenComparing(t -> -t.port().cfg().priority);
            case BALANCED -> by.thenComparingLong(t -> held(kind, level, t.port(), r));
        };
        List<PipeNetwork.Target> order = new ArrayList<>(targets);
        order.sort(by.thenComparingInt(PipeNetwork.Target::distance).thenComparingLong(t -> t.port().order()));
        return order;
    }

    /** How much of the resource (or energy, for a null kind) a target already holds. */
    private static <T extends Resource> long held(@Nullable Kind<T> kind, ServerLevel level, Port port, @Nullable T r) {
        Caps caps = Caps.create(port.type(), level, port.block(), port.access());
        if (kind == null) {
            EnergyHandler energy = caps.energy();
            return energy == null ? 0 : energy.getAmountAsLong();
        }
        ResourceHandler<T> handler = kind.handler(caps);
        return handler == null ? 0 : count(handler, r);
    }

    /** Energy goes to insert sides only, never to dual sides. */
    private static long moveEnergy(ServerLevel level, @Nullable EnergyHandler src, SideConfig cfg,
                                   List<PipeNetwork.Target> targets, long budget) {
        if (src == null) return 0;
        long moved = 0;
        List<PipeNetwork.Target> order = ordered(null, level, cfg, targets, null);
        for (int t = 0; t < order.size() && budget > 0; t++) {
            Port port = order.get(t).port();
            if (port.cfg().mode != SideMode.INSERT) continue;
            EnergyHandler dst = Caps.create(port.type(), level, port.block(), port.access()).energy();
            if (dst == null) continue;
            long share = cfg.distribution == Distribution.BALANCED ? (budget + order.size() - t - 1) / (order.size() - t) : budget;
            int amount = (int) Math.min(share, Integer.MAX_VALUE);
            int accepted;
            try (Transaction simulation = Transaction.openRoot()) {
                accepted = dst.insert(amount, simulation);
            }
            if (accepted <= 0) continue;
            try (Transaction tx = Transaction.openRoot()) {
                int taken = src.extract(accepted, tx);
                if (taken <= 0 || dst.insert(taken, tx) != taken) continue;
                tx.commit();
                budget -= taken;
                moved += taken;
            }
        }
        return moved;
    }
}
