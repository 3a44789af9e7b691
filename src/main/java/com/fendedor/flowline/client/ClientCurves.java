/*
 * Keeps a client-side copy of a curve graph built from per-chunk payloads. apply() removes the
 * listed edges and nodes, then adds the sent ones, noting which chunks reported each id. forget()
 * drops one chunk from those notes and removes ids that no chunk still reports. reset() clears
 * everything, and every call bumps version so readers can tell the data changed.
 */
package com.fendedor.flowline.client;

import com.fendedor.flowline.curve.CurveEdge;
import com.fendedor.flowline.curve.CurveGraph;
import com.fendedor.flowline.curve.CurveNode;
import com.fendedor.flowline.curve.CurveRules;
import com.fendedor.flowline.curve.SolvedSpan;
import com.fendedor.flowline.network.curve.CurveEdgesPayload;
import com.fendedor.flowline.network.curve.CurveResultPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;

public final class ClientCurves {
    public static final ClientCurves INSTANCE = new ClientCurves();

    private final CurveGraph graph = new CurveGraph();
    private final Map<Long, CurveEdgesPayload.NodeSync> nodes = new HashMap<>();
    private final Map<Long, CurveEdgesPayload.EdgeSync> edges = new HashMap<>();
    /**
     * For each id, the chunks whose payloads carried it; an id is removed once this set becomes
     * empty.
     */
    private final Map<Long, Set<ChunkPos>> edgeSeen = new HashMap<>();
    private final Map<Long, Set<ChunkPos>> nodeSeen = new HashMap<>();
    /**
     * Bumped on every apply, forget and reset, even when nothing actually changed.
     */
    private int version;
    public @Nullable CurveResultPayload lastResult;

    public int version() {
        return version;
    }

    public CurveGraph graph() {
        return graph;
    }

    public @Nullable CurveEdgesPayload.NodeSync node(long id) {
        return nodes.get(id);
    }

    public @Nullable CurveEdgesPayload.EdgeSync edge(long id) {
        return edges.get(id);
    }

    public void apply(CurveEdgesPayload payload) {
        version++;

        // Removals run before additions, so an id that is both removed and resent in one payload
        // ends up present.
        for (long id : payload.removedEdges()) {
            removeEdge(id);
        }

        for (long id : payload.removedNodes()) {
            removeNode(id);
        }

        // Nodes are added before edges so the endpoint check below can see nodes from this same
        // payload.
        for (CurveEdgesPayload.NodeSync node : payload.nodes()) {
            nodes.put(node.id(), node);
            nodeSeen.computeIfAbsent(node.id(), key -> new HashSet<>()).add(payload.chunk());
            graph.putNode(new CurveNode(node.id(), node.pos(), node.force()));
        }

        for (CurveEdgesPayload.EdgeSync edge : payload.edges()) {
            // An edge with a missing endpoint is dropped entirely and is not recorded in edgeSeen.
            if (graph.node(edge.from()).isEmpty() || graph.node(edge.to()).isEmpty()) {
                continue;
            }

            edges.put(edge.id(), edge);
            edgeSeen.computeIfAbsent(edge.id(), key -> new HashSet<>()).add(payload.chunk());
            graph.putEdge(new CurveEdge(edge.id(), edge.from(), edge.to(), CurveRules.DIAMETER, new SolvedSpan(edge.points(), edge.step())));
        }
    }

    // Drops edges and nodes that are no longer referenced by any known chunk.
    public void forget(ChunkPos chunk) {
        version++;

        for (long id : new ArrayList<>(edgeSeen.keySet())) {
            Set<ChunkPos> seen = edgeSeen.get(id);
            // Skips when this chunk never reported the id or others still do; an edge seen from
            // chunks A and B survives forgetting A.
            if (!seen.remove(chunk) || !seen.isEmpty()) {
                continue;
            }

            removeEdge(id);
        }

        // Edges go first, so a node's attached-edge check below reflects those removals.
        for (long id : new ArrayList<>(nodeSeen.keySet())) {
            Set<ChunkPos> seen = nodeSeen.get(id);
            // A node stays while another chunk reports it or any edge still attaches to it; one
            // kept for its edges after its chunks went goes with the last of them.
            seen.remove(chunk);
            if (!seen.isEmpty() || !graph.edgesAt(id).isEmpty()) {
                continue;
            }

            removeNode(id);
        }
    }

    public void reset() {
        version++;
        for (long id : new ArrayList<>(edges.keySet())) {
            removeEdge(id);
        }
        for (long id : new ArrayList<>(nodes.keySet())) {
            removeNode(id);
        }
        lastResult = null;
    }

    private void removeEdge(long id) {
        edges.remove(id);
        edgeSeen.remove(id);
        graph.removeEdge(id);
    }

    private void removeNode(long id) {
        // Snapshot taken first, since removeEdge changes the graph's edges at this node.
        List<CurveEdge> attached = List.copyOf(graph.edgesAt(id));
        for (CurveEdge edge : attached) {
            removeEdge(edge.id());
        }
        nodes.remove(id);
        nodeSeen.remove(id);
        // The id may be absent from the graph, for example when a payload removes an unknown node.
        if (graph.node(id).isPresent()) {
            graph.removeNode(id);
        }
    }
}
