/*
 * Runs one pipe side's transfer turn and keeps all of its state in the side's SideConfig, so that
 * state carries over from one call to the next. In pulse mode, tick runs one step for each pending
 * pulse. Otherwise a cooldown, paced by Pacing, decides on which calls operate runs, and the
 * block's redstone signal can hold it back. operate asks PipeNetwork for targets and hands them to
 * the pipe type's transfer. An empty target list puts the side to sleep instead. Every path that
 * works records lastMoved, lastBlocked and the redstone output from signalAfter.
 */
package com.fendedor.flowline.pipe;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;

/**
 * One pipe side's turn, shared by every movement. A side with nowhere to deliver
 * sleeps until its graph is no longer valid instead of working every tick.
 * A redstone-pulsed side idles until {@link SideConfig#pulsePending} is set, then
 * runs one transfer step and records what moved and whether it signals.
 */
public final class SideTick {
    private SideTick() {}

    /** {@code blockSignal} is the host block's redstone signal. */
    public static void tick(ServerLevel level, Port port, BooleanSupplier blockSignal) {
        SideConfig cfg = port.cfg();
        if (cfg.redstone == RedstoneMode.PULSE) {
            // event-driven: a single transfer step per pending pulse, nothing between
            if (cfg.pulsePending) {
                // The flag is cleared before the step, so each pending pulse buys exactly one
                // transfer. The elapsed value is 1 because pulses are not paced.
                cfg.pulsePending = false;
                long moved = operate(level, port, cfg, 1);
                cfg.lastMoved = moved;
                cfg.lastBlocked = false;
                // The pulse itself is the redstone gate here, so the live signal is never read and
                // the side is never reported blocked.
                cfg.signalling = signalAfter(level, port, cfg, moved, false);
            }
            return;
        }
        if (cfg.sleeping) {
            // The side stays asleep only while it has a graph and that graph is still valid. A
            // null graph wakes it too.
            if (cfg.graph != null && cfg.graph.valid()) return; // routes still dead
            cfg.sleeping = false;                                // graph changed: wake up
            cfg.interval = Pacing.start(cfg.speedCount);
            // A cooldown of 1 makes the decrement below reach 0, so the woken side works on this
            // same call.
            cfg.cooldown = 1;
        }
        if (cfg.interval < 0) {                       // first live tick — stagger phases
            cfg.interval = Pacing.start(cfg.speedCount);
            // Random phases keep sides from all firing on the same tick. For example, an interval
            // of 20 gives a cooldown from 1 to 20, so the first step comes on this call or up to
            // 19 calls later.
            cfg.cooldown = 1 + level.getRandom().nextInt(cfg.interval);
        }
        if (--cfg.cooldown > 0) return;

        long moved = 0;
        boolean blocked = false;
        // With IGNORED the supplier is never called. Otherwise the mode decides from the signal
        // whether this step is held back.
        if (cfg.redstone != RedstoneMode.IGNORED) {
            blocked = !cfg.redstone.allows(blockSignal.getAsBoolean());
        }
        if (!blocked) {
            moved = operate(level, port, cfg, cfg.interval);
            // This returns before pacing is updated. Because sleeping is now set, the next call
            // goes through the sleep check instead of the cooldown.
            if (moved < 0) { // no targets — the side sleeps until the graph next changes
                cfg.lastMoved = moved;
                cfg.lastBlocked = false;
                cfg.signalling = signalAfter(level, port, cfg, moved, false);
                return;
            }
        }
        cfg.lastMoved = moved;
        cfg.lastBlocked = blocked;
        cfg.signalling = signalAfter(level, port, cfg, moved, blocked);

        // Blocked or idle steps slow the pace through afterIdle. Energy that moved runs again on
        // the next call, and other types that moved use afterWork. The new interval is also the
        // elapsed value passed to the next step.
        cfg.interval = moved <= 0 ? Pacing.afterIdle(cfg.interval, cfg.speedCount)
                : port.type() == PipeType.ENERGY ? 1 : Pacing.afterWork(cfg.interval, cfg.speedCount);
        cfg.cooldown = cfg.interval;
    }

    private static boolean signalAfter(ServerLevel level, Port port, SideConfig cfg, long moved, boolean blocked) {
        return switch (cfg.signal) {
            case OFF -> false;
            case MOVING -> moved > 0;
            case STUCK -> {
                if (blocked || moved > 0) yield false;  // still flowing or blocked: not stuck
                // Caps may not exist yet, for example when operate returned -1 before creating
                // them.
                if (cfg.sourceCaps == null) cfg.sourceCaps = Caps.create(port.type(), level, port.block(), port.access());
                yield port.type().hasWork(cfg.sourceCaps, cfg);
            }
        };
    }

    /** One transfer step; -1 and asleep when there's no target to deliver to. */
    private static long operate(ServerLevel level, Port port, SideConfig cfg, int elapsed) {
        // Finding no targets is the only way a side falls asleep. tick then waits on cfg.graph
        // becoming invalid.
        List<PipeNetwork.Target> targets = PipeNetwork.targets(level, port, cfg);
        if (targets.isEmpty()) {
            cfg.sleeping = true;
            return -1;
        }
        // Source capabilities are built once and cached in cfg, and signalAfter shares the same
        // cache.
        if (cfg.sourceCaps == null)
            cfg.sourceCaps = Caps.create(port.type(), level, port.block(), port.access());
        return port.type().transfer(level, port.block(), cfg.sourceCaps, cfg, targets, elapsed);
    }
}
