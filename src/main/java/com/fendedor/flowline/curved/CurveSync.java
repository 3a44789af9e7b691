/*
 * Collects, per level, the chunks that curve changes touched and, on each flush, sends every
 * watched dirty chunk a full snapshot of its edges and nodes together with the ids removed there.
 * Change hooks only record marks in the shared PENDING map under the class lock. flush takes the
 * level's whole entry under that lock, then builds and sends payloads outside it. Removals must
 * already be applied to the graph before flush runs. Chunk watch events send a snapshot when a
 * player starts tracking a chunk that has curves, and a forget message when tracking stops.
 */
package com.fendedor.flowline.curved;

import com.fendedor.flowline.curve.Aabb;
import com.fendedor.flowline.curve.CurveEdge;
import com.fendedor.flowline.curve.CurveNode;
import com.fendedor.flowline.curve.EdgeShape;
import com.fendedor.flowline.curve.Vec3d;
import com.fendedor.flowline.network.ModNetwork;
import com.fendedor.flowline.network.curve.CurveEdgesPayload;
import com.fendedor.flowline.network.curve.CurveForgetPayload;
import com.fendedor.flowline.pipe.SideMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;

/**
 * Syncs edges and endpoints chunk by chunk. Every chunk a change touches is marked
 * pending; {@link #flush} then re-sends the full current state of that chunk to any
 * player watching it, together with the ids removed from it.
 *
 * <p>An edge is marked into every chunk its boxes (grown by half its diameter) reach,
 * not just the chunks the points sit in.
 */
@EventBusSubscriber(modid = "flowline")
public final class CurveSync {
    /** Dirty chunks (and the ids they touched) awaiting the next flush, keyed by level. */
    private static final class Pending {
        /**
         * Insertion-ordered, so flush visits chunks in the order they were first marked, and
         * marking a chunk twice keeps one entry.
         */
        final Set<ChunkPos> chunks = new LinkedHashSet<>();
        /**
         * Removed ids per chunk, sent only with that chunk's snapshot.
         */
        final Map<ChunkPos, Set<Long>> removedEdges = new HashMap<>();
        final Map<ChunkPos, Set<Long>> removedNodes = new HashMap<>();
    }

    /**
     * Keys are held weakly, so a pending entry does not keep a discarded level reachable. All
     * access happens under the CurveSync.class lock, which the static synchronized methods also
     * hold.
     */
    private static final Map<Level, Pending> PENDING = new WeakHashMap<>();

    private CurveSync() {
    }

    /** The chunks {@code edge}'s bounding box reaches, thickness included. */
    public static Set<ChunkPos> chunksOf(CurveEdge edge) {
        Set<ChunkPos> chunks = new LinkedHashSet<>();
        // Each box is grown by half the diameter and then merged into one bounding box. The chunk
        // set is the full rectangle under that box, so a diagonal edge can also mark corner chunks
        // it never passes through.
        Aabb b = EdgeShape.bounds(EdgeShape.boxes(edge.shape(), 0.5 * edge.diameter()));
        // Floor and then an arithmetic shift by 4 divide by 16 rounding down. For example, minX
        // -0.3 floors to -1, giving chunk -1, and maxX 17.5 floors to 17, giving chunk 1, so x
        // runs from -1 to 1.
        int x0 = (int) Math.floor(b.minX()) >> 4;
        int x1 = (int) Math.floor(b.maxX()) >> 4;
        int z0 = (int) Math.floor(b.minZ()) >> 4;
        int z1 = (int) Math.floor(b.maxZ()) >> 4;
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                chunks.add(new ChunkPos(x, z));
            }
        }
        return chunks;
    }

    /** Flooring, not truncation - a point at x = -0.2 belongs to chunk -1. */
    static ChunkPos chunkOf(Vec3d p) {
        return new ChunkPos((int) Math.floor(p.x()) >> 4, (int) Math.floor(p.z()) >> 4);
    }

    /**
     * Creates the level's entry lazily; the lock is re-entrant when this is called from the other
     * synchronized methods.
     */
    private static synchronized Pending pending0(Level level) {
        return PENDING.computeIfAbsent(level, l -> new Pending());
    }

    /** Chunks with changes waiting to be flushed. */
    public static synchronized Set<ChunkPos> pending(ServerLevel level) {
        Pending pending = PENDING.get(level);
        // Returns a snapshot copy, or an empty set when nothing is marked for the level.
        return pending == null ? Set.of() : Set.copyOf(pending.chunks);
    }

    /** Marks {@code edge} dirty without queuing it for deletion. */
    static synchronized void edgeChanged(ServerLevel level, CurveEdge edge) {
        pending0(level).chunks.addAll(chunksOf(edge));
    }

    /**
     * Marks {@code edge} dirty and queues it for deletion. The snapshot sent on flush reads
     * the graph, so the edge has to be gone from it by then or it is sent again.
     */
    static synchronized void edgeRemoved(ServerLevel level, CurveEdge edge) {
        Pending pending = pending0(level);
        for (ChunkPos chunk : chunksOf(edge)) {
            pending.chunks.add(chunk);
            // The id is recorded in every chunk the edge reached, so watchers of any of those
            // chunks are told to drop it.
            pending.removedEdges.computeIfAbsent(chunk, k -> new LinkedHashSet<>()).add(edge.id());
        }
    }

    /** Marks a node dirty without queuing a deletion. */
    static synchronized void nodeChanged(ServerLevel level, CurveNode node) {
        // A node marks only the one chunk that holds its position.
        pending0(level).chunks.add(chunkOf(node.pos()));
    }

    /** Marks a node dirty and queues it for deletion, like {@link #edgeRemoved}. */
    static synchronized void nodeRemoved(ServerLevel level, CurveNode node) {
        Pending pending = pending0(level);
        ChunkPos chunk = chunkOf(node.pos());
        pending.chunks.add(chunk);
        pending.removedNodes.computeIfAbsent(chunk, k -> new LinkedHashSet<>()).add(node.id());
    }

    /** Re-sends the current content of every dirty chunk to its watchers, then clears the queue. */
    public static void flush(ServerLevel level) {
        Pending pending;
        synchronized (CurveSync.class) {
            // Removing the entry under the lock means marks made while sending go into a fresh
            // entry for the next flush, and the sending itself does not hold the lock.
            pending = PENDING.remove(level);
        }
        if (pending == null) {
            return;
        }
        CurveData data = CurveData.get(level);
        for (ChunkPos chunk : pending.chunks) {
            List<ServerPlayer> players =
                    level.getChunkSource().chunkMap.getPlayers(chunk, false);
            // A chunk nobody watches is skipped and its queued removals are discarded; a player
            // who starts watching later gets a full snapshot from watch.
            if (players.isEmpty()) {
                continue;
            }
            // One payload per chunk is built and shared by all its watchers.
            CurveEdgesPayload payload = snapshot(data, chunk,
                    pending.removedEdges.getOrDefault(chunk, Set.of()),
                    pending.removedNodes.getOrDefault(chunk, Set.of()));
            for (ServerPlayer player : players) {
                ModNetwork.sendToPlayer(player, payload);
            }
        }
    }

    /** The full current content of {@code chunk}: its nodes, every edge touching it, plus the nodes those edges need. */
    static CurveEdgesPayload snapshot(CurveData data, ChunkPos chunk, Set<Long> removedEdges, Set<Long> removedNodes) {
        List<CurveEdgesPayload.EdgeSync> edges = new ArrayList<>();
        // Nodes sent are the nodes inside the chunk plus the endpoints of the edges sent:
        // an edge reaching in from a neighbouring chunk must not be drawn between
        // two endpoints the client was never told about.
        Set<Long> nodeIds = new LinkedHashSet<>(data.nodesIn(chunk));
        for (long id : data.edgesIn(chunk)) {
            // An id listed for the chunk but no longer present in the graph is skipped.
            CurveEdge edge = data.graph().edge(id).orElse(null);
            if (edge == null) {
                continue;
            }
            EdgeInfo info = data.info(id);
            edges.add(new CurveEdgesPayload.EdgeSync(id, edge.from(), edge.to(),
                    info.type(), info.color(), edge.shape().step(), edge.shape().points()));
            nodeIds.add(edge.from());
            nodeIds.add(edge.to());
        }
        List<CurveEdgesPayload.NodeSync> nodes = new ArrayList<>();
        for (long id : nodeIds) {
            CurveNode node = data.graph().node(id).orElse(null);
            if (node == null) {
                continue;
            }
            Anchor anchor = data.anchor(id);
            // The kind byte is 1 for a pipe face, 2 for a block face, and 0 otherwise, including
            // when there is no anchor, since instanceof is false on null.
            byte kind = (byte) (anchor instanceof Anchor.PipeFace ? 1
                    : anchor instanceof Anchor.BlockFace ? 2 : 0);
            // True only when an endpoint exists for the node and its mode is EXTRACT.
            boolean extract = data.end(id).map(e -> e.cfg().mode == SideMode.EXTRACT).orElse(false);
            nodes.add(new CurveEdgesPayload.NodeSync(id, node.pos(), node.forceJoint(), kind, extract));
        }
        return new CurveEdgesPayload(chunk, edges, nodes,
                List.copyOf(removedEdges), List.copyOf(removedNodes));
    }

    @SubscribeEvent
    public static void watch(ChunkWatchEvent.Watch event) {
        CurveData data = CurveData.get(event.getLevel());
        if (data.edgesIn(event.getPos()).isEmpty() && data.nodesIn(event.getPos()).isEmpty()) {
            return; // nothing there to send; the first edge to land here will reach them
        }
        ModNetwork.sendToPlayer(event.getPlayer(), snapshot(data, event.getPos(), Set.of(), Set.of()));
    }

    @SubscribeEvent
    public static void unwatch(ChunkWatchEvent.UnWatch event) {
        // Sent on every unwatch, even for chunks that never held curves.
        ModNetwork.sendToPlayer(event.getPlayer(), new CurveForgetPayload(event.getPos()));
    }
}
