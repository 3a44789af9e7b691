/*
 * On a game-test server only, empties the curve graph of every loaded level once the server has
 * started, so each test run begins with no curves in any level.
 */
package com.fendedor.flowline.test;

import com.fendedor.flowline.curve.CurveEdge;
import com.fendedor.flowline.curve.CurveNode;
import com.fendedor.flowline.curved.CurveData;

import java.util.ArrayList;

import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/// Test helper: when a game-test server comes up, wipe every curve from the
/// loaded levels, edges first and then nodes.
@EventBusSubscriber(modid = "flowline")
public final class CurveTestReset {

    private CurveTestReset() {}

    @SubscribeEvent
    public static void started(ServerStartedEvent event) {
        // Any server that is not a GameTestServer returns here, so its curves are never touched.
        if (!(event.getServer() instanceof GameTestServer)) return;
        for (ServerLevel level : event.getServer().getAllLevels()) {
            CurveData data = CurveData.get(level);
            // The edges are copied into a new list so the loop walks a snapshot while removeEdge
            // changes the graph's own edge collection.
            for (CurveEdge edge : new ArrayList<>(data.graph().edges())) data.removeEdge(edge.id());
            // Copied for the same reason. By this point every edge is already gone, so only bare
            // nodes are left to remove.
            for (CurveNode node : new ArrayList<>(data.graph().nodes())) data.removeNode(node.id());
        }
    }
}
