/*
 * Runs once per server level tick after the world has ticked. It first processes the curve data's
 * dirty state, then ticks each endpoint through the shared side logic, and finally flushes chunk
 * sync so changes made during the tick reach clients in that same tick. Endpoints whose mode is
 * not extract, or whose node or blocks are missing or unloaded, get no tick and their runtime
 * state is reset.
 */
package com.fendedor.flowline.curved;

import com.fendedor.flowline.curve.CurveNode;
import com.fendedor.flowline.pipe.RedstoneMode;
import com.fendedor.flowline.pipe.SideConfig;
import com.fendedor.flowline.pipe.SideMode;
import com.fendedor.flowline.pipe.SideTick;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Ticks every curve endpoint that extracts. The side mechanics live in
 * {@link SideTick}; this only supplies what an endpoint means in a world:
 * an actual reachable block.
 *
 * <p>Endpoints whose block is gone or unloaded are skipped and their runtime reset.
 */
@EventBusSubscriber(modid = "flowline")
public final class CurveTicker {
    private CurveTicker() {
    }

    @SubscribeEvent
    public static void tick(LevelTickEvent.Post event) {
        // Client levels are ignored.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        CurveData data = CurveData.get(level);
        data.processDirty(level);
        // Iterate over a copy of the ends.
        for (CurvedEnd end : new ArrayList<>(data.ends())) {
            tick(level, data, end);
        }
        // Send the chunks changed this tick.
        CurveSync.flush(level);
    }

    private static void tick(ServerLevel level, CurveData data, CurvedEnd end) {
        SideConfig cfg = end.cfg();
        CurveNode node = data.graph().node(end.nodeId()).orElse(null);
        // The node position is floored to a block cell, and cell is null when the node is no
        // longer in the graph.
        BlockPos cell = node == null ? null : BlockPos.containing(node.pos().x(), node.pos().y(), node.pos().z());
        boolean works = cfg.mode == SideMode.EXTRACT
                && cell != null
                && level.isLoaded(cell) && level.isLoaded(end.block())
                && end.type().hasEndpoint(level, end.block(), end.access());
        if (!works) {
            // The reset happens only when cfg shows interval at or above zero or a non-null graph.
            if (cfg.interval >= 0 || cfg.graph != null) {
                cfg.resetRuntime();
            }
            cfg.signalling = false;
            return;
        }
        // PULSE reacts only to a rising edge: false to true sets pulsePending, while true staying
        // true does not, because powered keeps the previous tick's level.
        if (cfg.redstone == RedstoneMode.PULSE) {
            boolean signal = level.hasNeighborSignal(cell);
            if (signal && !end.powered) {
                cfg.pulsePending = true;
            }
            end.powered = signal;
        }
        // The redstone check is read at the node's cell, not at the anchored block.
        SideTick.tick(level, end, () -> level.hasNeighborSignal(cell));
    }
}
