/*
 * Keeps one world's curved pipe graph together with derived indexes: per-edge info, occupied
 * anchor faces, nodes per anchored block, and edges and nodes per chunk. putNode, putEdge,
 * removeEdge, removeNode and setAnchor keep those indexes in step with the graph. Once get has
 * attached a level, each change also pushes chunk sync packets and invalidates pipe networks.
 * Block changes are only queued by blockChanged and markDirty; processDirty later wakes nearby
 * ends and removes edges whose boxes now overlap a solid block. load rebuilds everything through
 * the same put methods while level is still null, so loading sends no sync and invalidates
 * nothing.
 */
package com.fendedor.flowline.curved;

import com.fendedor.flowline.curve.Aabb;
import com.fendedor.flowline.curve.CurveEdge;
import com.fendedor.flowline.curve.CurveGraph;
import com.fendedor.flowline.curve.CurveNode;
import com.fendedor.flowline.curve.EndCondition;
import com.fendedor.flowline.curve.SegmentBox;
import com.fendedor.flowline.curve.SolvedSpan;
import com.fendedor.flowline.curve.Vec3d;
import com.fendedor.flowline.pipe.PipeBlock;
import com.fendedor.flowline.pipe.PipeNetwork;
import com.fendedor.flowline.pipe.PipeType;
import com.fendedor.flowline.util.OldSavedData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * The curved pipe network of one world: every node, edge and end.
 *
 * Saved into the level's data storage under {@link #NAME}, together with a
 * schema version.
 */
public final class CurveData extends SavedData {

  /** Saved-data key. */
  public static final String NAME = "flowline_curved_pipes";
  /**
   * Written into every save under "version".
   */
  private static final int VERSION = 1;

  /**
   * On read the codec passes the compound tag through load; on write it saves into a fresh tag.
   * CurveData::new supplies an empty network when nothing is stored.
   */
  public static final SavedDataType<CurveData> DATA_TYPE =
      new SavedDataType<>(Identifier.fromNamespaceAndPath("flowline", NAME), CurveData::new, CompoundTag.CODEC.xmap(CurveData::load, data -> data.save(new CompoundTag())));

  // ---- graph + reconcilers ------------------------------------------------

  private final CurveGraph graph = new CurveGraph();
  /**
   * A node with no entry reads as FREE through anchor(). unanchor writes FREE back rather than
   * deleting the entry, and only removeNode deletes it.
   */
  private final Map<Long, Anchor> anchors = new HashMap<>();

  /** Node id → pipe variant, kept for nodes FREE as well as anchored (the anchor only has a block+face). */
  private final Map<Long, PipeType> nodeTypes = new HashMap<>();

  /** Node id → its end reconciler, for nodes anchored to a block face. */
  private final Map<Long, CurvedEnd> ends = new LinkedHashMap<>();

  // ---- the index: the answers the graph cannot give on its own -------------

  /** Per-edge half: its type/extrusion — the shape lives in the {@link CurveEdge}. */
  private final Map<Long, EdgeInfo> infos = new HashMap<>();

  /** Occupied anchor faces: {@link #faceKey} → node id. Answers face clicks. */
  private final Map<Long, Long> pipeFaces = new HashMap<>();

  /** Block → node ids anchored to it. How a block change reaches the ends that care. */
  private final Map<BlockPos, Set<Long>> anchoredTo = new HashMap<>();

  /** Chunk → edge ids whose shape passes through it (for render fan-out). */
  private final Map<ChunkPos, Set<Long>> edgesByChunk = new HashMap<>();
  /**
   * Reverse of edgesByChunk, so unindexEdge can clear an edge's chunk entries without recomputing
   * its shape.
   */
  private final Map<Long, Set<ChunkPos>> chunksByEdge = new HashMap<>();

  /** Chunk → node ids whose joints sit in it. */
  private final Map<ChunkPos, Set<Long>> nodesByChunk = new HashMap<>();
  /**
   * Id counters start at 1 and are saved, so ids are not handed out twice across reloads; load
   * clamps both to at least 1.
   */
  private long nextNode = 1;
  private long nextEdge = 1;

  /** Set by {@link #get}: lets graph mutations push sync packets for the chunks they touch. Null while loading. */
  private ServerLevel level;

  /**
   * Returns the stored instance, or registers one read from the legacy file. Every call reattaches
   * the level, so mutation fan-out stays live even for an instance that load built with level
   * null.
   */
  public static CurveData get(ServerLevel level) {
    var storage = level.getDataStorage();
    CurveData data = storage.get(DATA_TYPE);
    if (data == null) {
      // Read the network from the legacy savefile, if one is there.
      data = fromOldWorld(level);
      storage.set(DATA_TYPE, data);
    }
    data.level = level;
    return data;
  }

  /** Load the network from its old savefile, if it survives; otherwise start empty. */
  public static CurveData fromOldWorld(ServerLevel level) {
    return OldSavedData.read(level, NAME).map(CurveData::load).orElseGet(CurveData::new);
  }

  public CurveGraph graph() {
    return graph;
  }

  /**
   * Never returns null: unknown nodes read as FREE.
   */
  public Anchor anchor(long node) {
    return anchors.getOrDefault(node, Anchor.FREE);
  }

  /**
   * Null for a node id that was never put.
   */
  public PipeType nodeType(long node) {
    return nodeTypes.get(node);
  }

  public Optional<CurvedEnd> end(long node) {
    return Optional.ofNullable(ends.get(node));
  }

  /**
   * The ends map is a LinkedHashMap, so this read-only live view iterates in anchoring order.
   */
  public Collection<CurvedEnd> ends() {
    return Collections.unmodifiableCollection(ends.values());
  }

  public EdgeInfo info(long edge) {
    return infos.get(edge);
  }

  /** The node whose joint sits in this anchor face, if there is one. */
  public OptionalLong nodeAtPipeFace(BlockPos pos, Direction face) {
    Long node = pipeFaces.get(faceKey(pos, face));
    return node == null ? OptionalLong.empty() : OptionalLong.of(node);
  }

  /** Nodes anchored to this block (any of its faces). */
  public List<Long> nodesAnchoredTo(BlockPos pos) {
    // A copy, so callers can change anchors while looping without touching this index
    // mid-iteration.
    return List.copyOf(anchoredTo.getOrDefault(pos, Set.of()));
  }

  public Set<Long> edgesIn(ChunkPos chunk) {
    return Set.copyOf(edgesByChunk.getOrDefault(chunk, Set.of()));
  }

  public Set<Long> nodesIn(ChunkPos chunk) {
    return Set.copyOf(nodesByChunk.getOrDefault(chunk, Set.of()));
  }

  // ---- mutation -----------------------------------------------------------

  public long newNodeId() {
    // Marks the data dirty so the advanced counter is saved even if no node is ever put with this
    // id.
    setDirty();
    return nextNode++;
  }

  public long newEdgeId() {
    setDirty();
    return nextEdge++;
  }

  public void putNode(CurveNode node, Anchor anchor, PipeType type) {
    // Unindexes the stored old node first, because a moved node may now sit in a different chunk;
    // the position is then reindexed from the new node.
    graph.node(node.id()).ifPresent(this::unindexNode);
    graph.putNode(node);
    nodesByChunk.computeIfAbsent(CurveSync.chunkOf(node.pos()), k -> new LinkedHashSet<>()).add(node.id());
    if (level != null) {
      CurveSync.nodeChanged(level, node);
    }
    // Stored before setAnchor below, because setAnchor builds a new block-face CurvedEnd from
    // nodeTypes; in the other order a new end would fall back to ITEM.
    nodeTypes.put(node.id(), type);
    // Only a changed or not yet recorded anchor is set again, so re-putting a
    // node with its current anchor keeps its end.
    if (!anchor(node.id()).equals(anchor) || !anchors.containsKey(node.id())) {
      setAnchor(node.id(), anchor);
    }
    setDirty();
    // Invalidates the node's pipe network and repaints a grid pipe it is anchored to; does nothing
    // while level is null.
    nodeChanged(node.id());
  }

  public void putEdge(CurveEdge edge, EdgeInfo info) {
    // Drops the old edge's chunk entries first, so chunks a reshaped edge no longer crosses stop
    // listing it.
    graph.edge(edge.id()).ifPresent(this::unindexEdge);
    graph.putEdge(edge);
    infos.put(edge.id(), info);
    Set<ChunkPos> chunks = CurveSync.chunksOf(edge);
    chunksByEdge.put(edge.id(), chunks);
    for (ChunkPos chunk : chunks) {
      edgesByChunk.computeIfAbsent(chunk, k -> new LinkedHashSet<>()).add(edge.id());
    }
    if (level != null) {
      CurveSync.edgeChanged(level, edge);
    }
    setDirty();
    // Both endpoints change connectivity, so both networks are invalidated.
    nodeChanged(edge.from());
    nodeChanged(edge.to());
  }

  /**
   * For an unknown id, only the graph and info removal and the dirty flag run; there is no sync
   * and no invalidation.
   */
  public void removeEdge(long id) {
    Optional<CurveEdge> edge = graph.edge(id);
    edge.ifPresent(e -> {
      unindexEdge(e);
      if (level != null) {
        CurveSync.edgeRemoved(level, e);
      }
    });
    graph.removeEdge(id);
    infos.remove(id);
    setDirty();
    edge.ifPresent(e -> {
      nodeChanged(e.from());
      nodeChanged(e.to());
    });
  }

  /** Removes the node from the graph; returns the upgrade items its anchored end was holding. */
  public List<ItemStack> removeNode(long id) {
    Optional<CurveNode> gone = graph.node(id);
    graph.removeNode(id);
    gone.ifPresent(n -> {
      unindexNode(n);
      if (level != null) {
        CurveSync.nodeRemoved(level, n);
      }
    });
    // Read before unanchor, which resets the entry to FREE; anchorChanged(old) below then repaints
    // the grid pipe the node used to sit on.
    Anchor old = anchor(id);
    List<ItemStack> upgrades = unanchor(id);
    // unanchor left a FREE entry behind; this drops the node from anchors entirely.
    anchors.remove(id);
    nodeTypes.remove(id);
    setDirty();
    if (level != null) {
      PipeNetwork.invalidateNode(level, id);
    }
    anchorChanged(old);
    return upgrades;
  }

  /**
   * Point a node at an anchor, dropping any previous one first. Returns the
   * upgrade items the previous anchored end was holding.
   */
  public List<ItemStack> setAnchor(long node, Anchor anchor) {
    // The old anchor is captured before unanchor overwrites it with FREE. A block-face anchor
    // always gets a fresh CurvedEnd, even if it equals the old one, so the old end's upgrades come
    // back to the caller. putNode avoids this by skipping unchanged anchors.
    Anchor old = anchor(node);
    List<ItemStack> upgrades = unanchor(node);
    anchors.put(node, anchor);
    if (anchor instanceof Anchor.PipeFace pipeFace) {
      pipeFaces.put(faceKey(pipeFace.pos(), pipeFace.face()), node);
    }
    if (anchor instanceof Anchor.BlockFace blockFace) {
      // The end reports its own edits through this::setDirty, so changes to its settings get
      // saved.
      ends.put(node, new CurvedEnd(node, nodeTypes.getOrDefault(node, PipeType.ITEM), blockFace, this::setDirty));
    }
    BlockPos block = blockOf(anchor);
    if (block != null) {
      anchoredTo.computeIfAbsent(block, k -> new LinkedHashSet<>()).add(node);
    }
    setDirty();
    anchorChanged(old);
    nodeChanged(node);
    return upgrades;
  }

  // ---- index maintenance ----------------------------------------------------

  private void unindexEdge(CurveEdge edge) {
    Set<ChunkPos> chunks = chunksByEdge.remove(edge.id());
    // Null means the edge was never indexed.
    if (chunks == null) return;
    for (ChunkPos chunk : chunks) {
      Set<Long> set = edgesByChunk.get(chunk);
      // set.remove is true only if the id was present; emptied sets are removed so the map does
      // not keep blank chunk entries.
      if (set != null && set.remove(edge.id()) && set.isEmpty()) {
        edgesByChunk.remove(chunk);
      }
    }
  }

  private void unindexNode(CurveNode node) {
    // The chunk comes from the node object passed in, so putNode must pass the stored old node,
    // not the new one.
    ChunkPos chunk = CurveSync.chunkOf(node.pos());
    Set<Long> set = nodesByChunk.get(chunk);
    if (set != null && set.remove(node.id()) && set.isEmpty()) {
      nodesByChunk.remove(chunk);
    }
  }

  // ---- change fan-out -------------------------------------------------------

  /**
   * An end's settings changed: resync the node and its edges, and invalidate
   * its pipe network.
   */
  public void endChanged(long node) {
    // The dirty flag is set even without a level; only the sync and invalidation need one.
    setDirty();
    if (level == null) return;
    graph.node(node).ifPresent(n -> CurveSync.nodeChanged(level, n));
    for (CurveEdge edge : graph.edgesAt(node)) {
      CurveSync.edgeChanged(level, edge);
    }
    PipeNetwork.invalidateNode(level, node);
  }

  /** Invalidates the node's pipe network and whatever its anchor touches. */
  private void nodeChanged(long node) {
    if (level == null) return;
    PipeNetwork.invalidateNode(level, node);
    anchorChanged(anchor(node));
  }

  /**
   * Only a grid pipe face reacts; block faces and FREE need no repaint.
   */
  private void anchorChanged(Anchor anchor) {
    if (level == null) return;
    // A grid pipe anchor: its network goes stale and its connections repaint.
    if (anchor instanceof Anchor.PipeFace pipeFace) {
      PipeNetwork.invalidate(level, pipeFace.pos());
      PipeBlock.updateConnections(level, pipeFace.pos());
    }
  }

  /** Removes every reference to the node's anchor; returns the upgrade items its anchored end was holding to eject. */
  private List<ItemStack> unanchor(long node) {
    Anchor old = anchors.get(node);
    if (old == null) return List.of();
    if (old instanceof Anchor.PipeFace pipeFace) {
      // The two-argument remove clears the face only while it still maps to this node, so a face
      // another node has since claimed is kept.
      pipeFaces.remove(faceKey(pipeFace.pos(), pipeFace.face()), node);
    }
    BlockPos block = blockOf(old);
    if (block != null) {
      Set<Long> set = anchoredTo.get(block);
      if (set != null && set.remove(node) && set.isEmpty()) {
        anchoredTo.remove(block);
      }
    }
    CurvedEnd end = ends.remove(node);
    anchors.put(node, Anchor.FREE);
    // The removed end hands over its upgrade items so callers can eject them.
    return end == null ? List.of() : end.takeUpgrades();
  }

  private static BlockPos blockOf(Anchor anchor) {
    if (anchor instanceof Anchor.PipeFace pipeFace) return pipeFace.pos();
    if (anchor instanceof Anchor.BlockFace blockFace) return blockFace.pos();
    return null;
  }

  private static long faceKey(BlockPos pos, Direction face) {
    // Face ordinals run 0–5 and fit in the three low bits freed by the multiply, so the faces of
    // one block get distinct keys. Example: asLong 10 and ordinal 3 give 83.
    return pos.asLong() * 8 + face.ordinal();
  }

  // ---- block changes ------------------------------------------------------

  // Block changes are only recorded here; {@link #processDirty} does the work
  // later: the anchored pipe networks rebuild, ends wake, and spans breaking
  // at a new obstacle drop their pipe.

  private final Set<BlockPos> dirty = new LinkedHashSet<>();

  public void markDirty(BlockPos pos) {
    // Copied to an immutable position, so a caller reusing a mutable BlockPos cannot change the
    // queued entry.
    dirty.add(pos.immutable());
  }

  /** Block-change entry point: records the change in the level's curve data. */
  public static void blockChanged(Level level, BlockPos pos) {
    if (level instanceof ServerLevel server) {
      CurveData data = CurveData.get(server);
      if (!data.graph().edges().isEmpty()) { // nothing can break without edges
        data.markDirty(pos);
      }
    }
  }

  /** Handles every block change recorded since the last call. */
  public void processDirty(ServerLevel level) {
    if (dirty.isEmpty()) return;
    // Copied and cleared before processing, so block changes caused during this pass, such as edge
    // removals and drops, queue for the next call instead of mutating the set being iterated.
    List<BlockPos> changed = new ArrayList<>(dirty);
    dirty.clear();
    for (BlockPos pos : changed) {
      // An anchored pipe is a grid pipe: refresh the network it reports.
      for (long node : nodesAnchoredTo(pos)) {
        PipeNetwork.invalidateNode(level, node);
      }
      // Wake the ends whose block changed or whose joint is next to the change.
      for (CurvedEnd end : ends.values()) {
        CurveNode node = graph.node(end.nodeId()).orElse(null);
        if (node == null) continue;
        // The cell containing the joint. Example: a joint at (3.5, 4.2, 7.9) is cell (3,4,7); a
        // change at (3,5,7) is distance 1 and wakes the end, while (4,5,7) is distance 2 and is
        // skipped unless it is the end's own block.
        BlockPos cell = BlockPos.containing(node.pos().x(), node.pos().y(), node.pos().z());
        if (!end.block().equals(pos) && cell.distManhattan(pos) > 1) continue;
        end.cfg().wake();
      }
      // For unloaded positions only the break check is skipped; the invalidations and wakes above
      // have already run.
      if (!level.isLoaded(pos)) continue;
      List<Aabb> solids = WorldShapes.boxes(level.getBlockState(pos).getCollisionShape(level, pos), pos);
      // A block without collision boxes cannot break a span.
      if (solids.isEmpty()) continue;
      // The block's unit cell is used only to fetch segment boxes near it; each box is then tested
      // against every solid box.
      Aabb cell = new Aabb(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
      // Collect first, destroy after: removing an edge changes the graph's boxes.
      Map<Long, Vec3d> broken = new LinkedHashMap<>();
      for (SegmentBox box : graph.boxesNear(cell)) {
        // An edge already marked is skipped; its first overlapping box's center becomes the drop
        // point.
        if (broken.containsKey(box.edgeId())) continue;
        for (Aabb solid : solids) {
          if (box.box().overlaps(solid)) {
            broken.put(box.edgeId(), box.box().center());
            break;
          }
        }
      }
      for (Map.Entry<Long, Vec3d> entry : broken.entrySet()) {
        CurveEdge edge = graph.edge(entry.getKey()).orElse(null);
        // Skips an edge already removed earlier in this loop.
        if (edge == null) continue;
        // Read before removeEdge, which deletes the entry from infos.
        EdgeInfo info = infos.get(edge.id());
        removeEdge(edge.id());
        CurveEffects.broken(level, edge, info.type());
        CurveEdits.dropPipes(level, entry.getValue(), info.type(), edge.shape().cost());
        // Runs after the removal, so each endpoint is checked without the broken edge attached.
        CurveEdits.dropLonely(level, this, edge.from());
        CurveEdits.dropLonely(level, this, edge.to());
      }
    }
  }

  // ---- persistence --------------------------------------------------------

  public CompoundTag save(CompoundTag tag) {
    tag.putInt("version", VERSION);
    tag.putLong("nextNode", nextNode);
    tag.putLong("nextEdge", nextEdge);

    ListTag nodes = new ListTag();
    for (CurveNode node : graph.nodes()) {
      CompoundTag n = new CompoundTag();
      n.putLong("id", node.id());
      n.put("pos", vec(node.pos()));
      n.putBoolean("force", node.forceJoint());
      // putNode always records a type, so every node added through it has one here.
      n.putString("type", nodeTypes.get(node.id()).name());
      Anchor anchor = anchor(node.id());
      CompoundTag a = new CompoundTag();
      if (anchor instanceof Anchor.PipeFace pipeFace) {
        a.putString("kind", "pipe");
        a.putLong("pos", pipeFace.pos().asLong());
        a.putInt("face", pipeFace.face().ordinal());
      } else if (anchor instanceof Anchor.BlockFace blockFace) {
        a.putString("kind", "block");
        a.putLong("pos", blockFace.pos().asLong());
        a.putInt("face", blockFace.face().ordinal());
      } else {
        a.putString("kind", "free");
      }
      n.put("anchor", a);
      CurvedEnd end = ends.get(node.id());
      if (end != null) n.put("end", end.save());
      nodes.add(n);
    }
    tag.put("nodes", nodes);

    ListTag edges = new ListTag();
    for (CurveEdge edge : graph.edges()) {
      EdgeInfo info = infos.get(edge.id());
      CompoundTag e = new CompoundTag();
      e.putLong("id", edge.id());
      e.putLong("from", edge.from());
      e.putLong("to", edge.to());
      e.putDouble("diameter", edge.diameter());
      e.putString("type", info.type().name());
      e.putInt("color", info.color());
      // Centerline + spacing as bits: the shape persists verbatim —
      // nothing re-solves on load.
      e.putDouble("step", edge.shape().step());
      List<Vec3d> points = edge.shape().points();
      // Three longs per point, in x, y, z order; raw bits keep each double exact.
      long[] bits = new long[3 * points.size()];
      for (int i = 0; i < points.size(); i++) {
        bits[3 * i] = Double.doubleToRawLongBits(points.get(i).x());
        bits[3 * i + 1] = Double.doubleToRawLongBits(points.get(i).y());
        bits[3 * i + 2] = Double.doubleToRawLongBits(points.get(i).z());
      }
      e.putLongArray("points", bits);
      // Only fixed end conditions are written; a missing tag loads back as FREE.
      if (info.start().fixed()) e.put("start", vec(info.start().direction()));
      if (info.end().fixed()) e.put("end", vec(info.end().direction()));
      edges.add(e);
    }
    tag.put("edges", edges);
    return tag;
  }

  public static CurveData load(CompoundTag tag) {
    CurveData data = new CurveData();
    // A missing or zero counter restarts at 1.
    data.nextNode = Math.max(1, tag.getLongOr("nextNode", 0));
    data.nextEdge = Math.max(1, tag.getLongOr("nextEdge", 0));

    List<CompoundTag> endTags = new ArrayList<>();
    List<Long> endNodes = new ArrayList<>();
    for (Tag t : tag.getListOrEmpty("nodes")) {
      CompoundTag n = (CompoundTag) t;
      long id = n.getLongOr("id", 0);
      CompoundTag a = n.getCompoundOrEmpty("anchor");
      // A missing or unknown kind loads as FREE; the face is stored as a Direction ordinal.
      Anchor anchor = switch (a.getStringOr("kind", "")) {
        case "pipe" -> new Anchor.PipeFace(BlockPos.of(a.getLongOr("pos", 0)), Direction.values()[a.getIntOr("face", 0)]);
        case "block" -> new Anchor.BlockFace(BlockPos.of(a.getLongOr("pos", 0)), Direction.values()[a.getIntOr("face", 0)]);
        default -> Anchor.FREE;
      };
      // The end only exists once putNode has set the anchor, so its data loads afterwards.
      data.putNode(new CurveNode(id, vec(n.getListOrEmpty("pos")), n.getBooleanOr("force", false)), anchor, PipeType.valueOf(n.getStringOr("type", "")));
      if (n.contains("end")) {
        endTags.add(n.getCompoundOrEmpty("end"));
        endNodes.add(id);
      }
    }
    // Runs after every node is put, so each recorded id already has its end in ends.
    for (int i = 0; i < endTags.size(); i++) {
      data.ends.get(endNodes.get(i)).load(endTags.get(i));
    }

    for (Tag t : tag.getListOrEmpty("edges")) {
      CompoundTag e = (CompoundTag) t;
      long[] bits = e.getLongArray("points").orElseGet(() -> new long[0]);
      List<Vec3d> points = new ArrayList<>(bits.length / 3);
      // A trailing partial triple is ignored.
      for (int i = 0; i + 2 < bits.length; i += 3) {
        points.add(new Vec3d(
            Double.longBitsToDouble(bits[i]),
            Double.longBitsToDouble(bits[i + 1]),
            Double.longBitsToDouble(bits[i + 2])));
      }
      EndCondition start = e.contains("start") ? new EndCondition(vec(e.getListOrEmpty("start"))) : EndCondition.FREE;
      EndCondition end = e.contains("end") ? new EndCondition(vec(e.getListOrEmpty("end"))) : EndCondition.FREE;
      // level is still null here, so this only indexes the edge; no sync is sent.
      data.putEdge(
          new CurveEdge(e.getLongOr("id", 0), e.getLongOr("from", 0), e.getLongOr("to", 0), e.getDoubleOr("diameter", 0),
              new SolvedSpan(points, e.getDoubleOr("step", 0))),
          new EdgeInfo(PipeType.valueOf(e.getStringOr("type", "")), e.getIntOr("color", 0), start, end));
    }
    // The put methods marked the data dirty while rebuilding; freshly loaded data matches what is
    // on disk.
    data.setDirty(false);
    return data;
  }

  private static ListTag vec(Vec3d v) {
    ListTag list = new ListTag();
    list.add(DoubleTag.valueOf(v.x()));
    list.add(DoubleTag.valueOf(v.y()));
    list.add(DoubleTag.valueOf(v.z()));
    return list;
  }

  private static Vec3d vec(ListTag list) {
    // Missing components read as 0.
    return new Vec3d(list.getDoubleOr(0, 0), list.getDoubleOr(1, 0), list.getDoubleOr(2, 0));
  }
}
