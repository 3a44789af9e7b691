/*
 * Applies players' edits to the per-level graph of curved pipes held by CurveData. Each public
 * edit follows the same order: look up the node or edge, check reach, and build candidate nodes
 * and edges, re-solving curves with CurveSolver. It then validates the candidate against the graph
 * and world, fires protection events, works out the item cost delta and settles it with the
 * player, and only then writes to CurveData. Any failed check returns an EditResult before
 * anything is written, so the graph and the player's inventory stay untouched. Shared helpers
 * cover reach, item drops, cost settlement and enumerating block cells for protection events.
 */
package com.fendedor.flowline.curved;

import com.fendedor.flowline.curve.Aabb;
import com.fendedor.flowline.curve.CostPlan;
import com.fendedor.flowline.curve.CurveEdge;
import com.fendedor.flowline.curve.CurveGraph;
import com.fendedor.flowline.curve.CurveNode;
import com.fendedor.flowline.curve.CurveRules;
import com.fendedor.flowline.curve.CurveSolver;
import com.fendedor.flowline.curve.EdgeShape;
import com.fendedor.flowline.curve.EndCondition;
import com.fendedor.flowline.curve.FaceAttachment;
import com.fendedor.flowline.curve.Obb;
import com.fendedor.flowline.curve.PlaceError;
import com.fendedor.flowline.curve.PlacementCandidate;
import com.fendedor.flowline.curve.PlacementValidator;
import com.fendedor.flowline.curve.Reach;
import com.fendedor.flowline.curve.SolvedChain;
import com.fendedor.flowline.curve.SolvedSpan;
import com.fendedor.flowline.curve.Vec3d;
import com.fendedor.flowline.item.FilterCardItem;
import com.fendedor.flowline.menu.PipeMenu;
import com.fendedor.flowline.pipe.PipeBlock;
import com.fendedor.flowline.pipe.PipeType;
import com.fendedor.flowline.pipe.SideMode;
import com.fendedor.flowline.util.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalLong;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

import org.jetbrains.annotations.Nullable;

/** Players edit curved pipes: place, break, nudge, paint and reconfigure. */
public final class CurveEdits {
  /**
   * Only static edit operations; never instantiated.
   */
  private CurveEdits() {}

  /**
   * One drawn endpoint after resolve: existing is the joined node's id, or -1 when a node must be
   * created. startCondition applies when the chain begins here and endCondition when it ends here.
   * Only plain block faces carry an attachment.
   */
  private record Resolved(
      Vec3d pos,
      long existing,
      Anchor anchor,
      EndCondition startCondition,
      EndCondition endCondition,
      @Nullable FaceAttachment attachment) {
    /**
     * resolve marks new nodes with -1, so any negative value means a node still to be created.
     */
    boolean isNew() {
      return existing < 0;
    }
  }

  /**
   * New nodes with their anchors, and edges paired by index with their infos; apply relies on that
   * pairing.
   */
  private record Plan(
      List<CurveNode> nodes,
      Map<Long, Anchor> anchors,
      List<CurveEdge> edges,
      List<EdgeInfo> infos) {}

  /**
   * Replaces oldEdge with two halves joined at middle. firstInfo keeps the old start condition and
   * secondInfo the old end condition, while the middle joint is free.
   */
  private record SplitPlan(
      long oldEdge,
      CurveNode middle,
      CurveEdge first,
      CurveEdge second,
      EdgeInfo firstInfo,
      EdgeInfo secondInfo) {}

  /**
   * Every return from split fills exactly one of plan or error.
   */
  private record SplitOutcome(@Nullable SplitPlan plan, @Nullable PlaceError error) {}

  /** Place a pipe from the free-hand drawing. */
  public static EditResult place(ServerPlayer player, PlaceRequest request) {
    ServerLevel level = player.level();
    CurveData data = CurveData.get(level);
    PipeType type = request.type();
    // The offhand must hold a pipe of the requested type; pipeType gives null for a non-pipe
    // stack, which never matches.
    if (pipeType(player.getOffhandItem()) != type) return EditResult.error(PlaceError.INVALID_OBJECT);

    // Each end either resolves to a point, node or face, or splits an existing edge; split plans
    // are only built here and written after every check passes.
    List<SplitPlan> splits = new ArrayList<>();
    Resolved[] resolved = new Resolved[2];
    PlaceRequest.End[] ends = {request.start(), request.end()};
    for (int i = 0; i < 2; i++) {
      if (ends[i].split().isEmpty()) {
        resolved[i] = resolve(level, data, ends[i], type);
      } else {
        PlaceRequest.Split split = ends[i].split().get();
        // Both ends splitting the same edge is refused, since each plan would replace that one
        // edge with different halves.
        if (splits.stream().anyMatch(other -> other.oldEdge() == split.edge())) {
          return EditResult.error(PlaceError.INVALID_OBJECT);
        }
        SplitOutcome outcome = split(player, data, split, type);
        if (outcome.error() != null) return EditResult.error(outcome.error());
        SplitPlan plan = outcome.plan();
        splits.add(plan);
        // A split end joins the planned middle node by id, so chainPlan reuses it rather than
        // creating a node; free conditions let the new pipe leave it in any direction.
        resolved[i] = new Resolved(
            plan.middle().pos(),
            plan.middle().id(),
            Anchor.FREE,
            EndCondition.FREE,
            EndCondition.FREE,
            null);
      }
    }
    Resolved start = resolved[0];
    Resolved end = resolved[1];
    // A null means resolve rejected a node or face; two ends on the same existing node would make
    // an edge from a node to itself.
    if (start == null || end == null
        || start.existing() >= 0 && start.existing() == end.existing()) {
      return EditResult.error(PlaceError.INVALID_OBJECT);
    }

    // Points run start, each drawn internal point, end, and every consecutive pair becomes one
    // edge; every point must be in reach.
    List<Vec3d> points = new ArrayList<>();
    points.add(start.pos());
    for (Vec3 internal : request.internals()) points.add(new Vec3d(internal.x, internal.y, internal.z));
    points.add(end.pos());
    for (Vec3d point : points) if (tooFar(player, point)) return EditResult.error(PlaceError.TOO_FAR);

    // The same CurveRules.DIAMETER is given to each new CurveEdge as its diameter.
    SolvedChain chain = CurveSolver.solve(
            points, CurveRules.DIAMETER, start.startCondition(), end.endCondition())
        .orElse(null);
    if (chain == null) return EditResult.error(PlaceError.INVALID_SHAPE);

    Plan plan = chainPlan(data, type, start, end, points, chain);
    Map<Long, FaceAttachment> attachments = new HashMap<>();
    // The chain's first and last node ids are either the existing nodes or freshly allocated ones,
    // and block-face attachments are keyed by them for the validator.
    long startId = plan.edges().get(0).from();
    long endId = plan.edges().get(plan.edges().size() - 1).to();
    if (start.attachment() != null) attachments.put(startId, start.attachment());
    if (end.attachment() != null) attachments.put(endId, end.attachment());
    // The candidate joins the chain with the split halves; replaced tells the validator to ignore
    // the split edges, and removed collects their shapes so their cost counts against the new
    // pipe.
    List<CurveNode> nodes = new ArrayList<>(plan.nodes());
    List<CurveEdge> edges = new ArrayList<>(plan.edges());
    Set<Long> replaced = new HashSet<>();
    List<SolvedSpan> removed = new ArrayList<>();
    for (SplitPlan split : splits) {
      nodes.add(split.middle());
      edges.add(split.first());
      edges.add(split.second());
      replaced.add(split.oldEdge());
      removed.add(data.graph().edge(split.oldEdge()).orElseThrow().shape());
    }
    // The whole candidate is checked at once, before any write.
    PlaceError error = PlacementValidator.validate(
            data.graph(), new PlacementCandidate(nodes, edges, replaced, attachments), new WorldShapes(level))
        .orElse(null);
    if (error != null) return EditResult.error(error);
    if (denied(player, level, edges)) return EditResult.DENIED;

    // A required/available pair of 5 and 3 reports 2 missing; a negative required is refunded by
    // settle.
    int required = CostPlan.required(spans(edges), removed);
    int available = CurveCost.available(player, type);
    if (!CostPlan.affordable(required, available, false)) return EditResult.missing(required - available);
    settle(player, type, required);
    // Each old edge is removed before its halves are added, and splits are written before apply so
    // the middle nodes exist when chain edges reference them.
    for (SplitPlan split : splits) {
      data.removeEdge(split.oldEdge());
      data.putNode(split.middle(), Anchor.FREE, type);
      data.putEdge(split.first(), split.firstInfo());
      data.putEdge(split.second(), split.secondInfo());
    }
    apply(data, type, plan);
    return EditResult.OK;
  }

  /** Break one pipe; its material drops outside creative, and ends left without pipes drop too. */
  public static EditResult breakEdge(ServerPlayer player, long edgeId) {
    ServerLevel level = player.level();
    CurveData data = CurveData.get(level);
    CurveEdge edge = data.graph().edge(edgeId).orElse(null);
    if (edge == null) return EditResult.error(PlaceError.INVALID_OBJECT);
    // Reach passes if any sample point of the shape is within reach.
    if (edge.shape().points().stream().allMatch(p -> tooFar(player, p))) {
      return EditResult.error(PlaceError.TOO_FAR);
    }
    if (breakDenied(player, level, List.of(edge))) return EditResult.DENIED;

    // The type is read while the edge's info is still looked up by its id, before removal.
    PipeType type = data.info(edgeId).type();
    data.removeEdge(edgeId);
    CurveEffects.broken(level, edge, type);
    // Creative players (instabuild) get no drop; otherwise the drop count equals the shape's cost.
    if (!player.getAbilities().instabuild) {
      dropPipes(level, middle(edge), type, edge.shape().cost());
    }
    // Each end node drops only if this edge was its last one; nodes still joined elsewhere stay.
    dropLonely(level, data, edge.from());
    dropLonely(level, data, edge.to());
    return EditResult.OK;
  }

  /**
   * Remove a node: a node without edges drops, one with a single edge breaks that edge, and one
   * joining two edges merges them into one pipe.
   */
  public static EditResult removeNode(ServerPlayer player, long nodeId) {
    ServerLevel level = player.level();
    CurveData data = CurveData.get(level);
    CurveNode node = data.graph().node(nodeId).orElse(null);
    if (node == null) return EditResult.error(PlaceError.INVALID_OBJECT);
    if (tooFar(player, node.pos())) return EditResult.error(PlaceError.TOO_FAR);

    // The number of edges at the node picks the action; merging is only defined for exactly two,
    // so more is refused.
    List<CurveEdge> edges = data.graph().edgesAt(nodeId);
    if (edges.isEmpty()) {
      drop(level, node.pos(), data.removeNode(nodeId));
      return EditResult.OK;
    }
    if (edges.size() == 1) return breakEdge(player, edges.get(0).id());
    if (edges.size() > 2) return EditResult.error(PlaceError.INVALID_OBJECT);

    CurveEdge edgeA = edges.get(0);
    CurveEdge edgeB = edges.get(1);
    // farA and farB are the nodes on the other side of each edge from the removed node.
    long farA = edgeA.from() == nodeId ? edgeA.to() : edgeA.from();
    long farB = edgeB.from() == nodeId ? edgeB.to() : edgeB.from();
    // leaving and arriving carry over the directions the old edges had at the far ends, so the
    // merged curve keeps those tangents.
    EndCondition start = leaving(data, edgeA, farA);
    EndCondition end = arriving(data, edgeB, farB);
    Vec3d pa = data.graph().node(farA).orElseThrow().pos();
    Vec3d pb = data.graph().node(farB).orElseThrow().pos();
    SolvedChain chain = CurveSolver.solve(List.of(pa, pb), CurveRules.DIAMETER, start, end)
        .orElse(null);
    if (chain == null) return EditResult.error(PlaceError.INVALID_SHAPE);

    EdgeInfo infoA = data.info(edgeA.id());
    // The merged pipe takes edgeA's type and colour; edgeB's colour is not kept.
    CurveEdge merged = new CurveEdge(
        data.newEdgeId(), farA, farB, CurveRules.DIAMETER, chain.spans().get(0));
    // The candidate lists both old edges as replaced and adds no nodes.
    PlaceError error = PlacementValidator.validate(
            data.graph(),
            new PlacementCandidate(List.of(), List.of(merged), Set.of(edgeA.id(), edgeB.id()), Map.of()),
            new WorldShapes(level))
        .orElse(null);
    if (error != null) return EditResult.error(error);
    // The merged pipe must pass the place event and the two old pipes the break event.
    if (denied(player, level, List.of(merged)) || breakDenied(player, level, List.of(edgeA, edgeB))) {
      return EditResult.DENIED;
    }

    // Cost is the merged shape against both removed shapes, charged in edgeA's type.
    int required = CostPlan.required(List.of(merged.shape()), List.of(edgeA.shape(), edgeB.shape()));
    int available = CurveCost.available(player, infoA.type());
    if (!CostPlan.affordable(required, available, false)) return EditResult.missing(required - available);
    settle(player, infoA.type(), required);
    // Both edges are removed before the node, so the node has none left when removeNode runs;
    // whatever removeNode returns is dropped at the node's position.
    data.removeEdge(edgeA.id());
    data.removeEdge(edgeB.id());
    drop(level, node.pos(), data.removeNode(nodeId));
    data.putEdge(merged, new EdgeInfo(infoA.type(), infoA.color(), start, end));
    return EditResult.OK;
  }

  /** Validate a clicked point on an edge and plan splitting the edge there. */
  private static SplitOutcome split(
      ServerPlayer player, CurveData data, PlaceRequest.Split split, PipeType type) {
    CurveEdge edge = data.graph().edge(split.edge()).orElse(null);
    // Rejects a missing edge, a type other than the drawn pipe's, a segment index outside the
    // shape, or along outside 0 to 1. The negated comparison also rejects NaN, since every
    // comparison with NaN is false.
    if (edge == null
        || data.info(edge.id()).type() != type
        || split.segment() < 0
        || split.segment() >= edge.shape().segments()
        || !(split.along() >= 0.0 && split.along() <= 1.0)) {
      return new SplitOutcome(null, PlaceError.INVALID_OBJECT);
    }
    List<Vec3d> points = edge.shape().points();
    // Linear interpolation on one segment: from (0,0,0) to (2,0,0) with along 0.25 gives
    // (0.5,0,0).
    Vec3d point = points.get(split.segment())
        .add(points.get(split.segment() + 1).sub(points.get(split.segment())).scale(split.along()));
    if (tooFar(player, point)) return new SplitOutcome(null, PlaceError.TOO_FAR);

    EdgeInfo info = data.info(edge.id());
    Vec3d startPos = data.graph().node(edge.from()).orElseThrow().pos();
    Vec3d endPos = data.graph().node(edge.to()).orElseThrow().pos();
    // Re-solving through the two old end nodes and the new point, with the old edge's end
    // conditions, yields one span per half.
    SolvedChain chain = CurveSolver.solve(
            List.of(startPos, point, endPos), CurveRules.DIAMETER, info.start(), info.end())
        .orElse(null);
    if (chain == null) return new SplitOutcome(null, PlaceError.INVALID_SHAPE);
    // The middle node is not a forced joint, and both halves keep the old edge's diameter.
    CurveNode middle = new CurveNode(data.newNodeId(), point, false);
    CurveEdge first = new CurveEdge(
        data.newEdgeId(), edge.from(), middle.id(), edge.diameter(), chain.spans().get(0));
    CurveEdge second = new CurveEdge(
        data.newEdgeId(), middle.id(), edge.to(), edge.diameter(), chain.spans().get(1));
    return new SplitOutcome(new SplitPlan(
        edge.id(), middle,
        first, second,
        new EdgeInfo(info.type(), info.color(), info.start(), EndCondition.FREE),
        new EdgeInfo(info.type(), info.color(), EndCondition.FREE, info.end())), null);
  }

  /** Poke a pipe: insert a node at a point, splitting the edge in two. */
  public static EditResult insert(ServerPlayer player, long edgeId, int segment, double along) {
    ServerLevel level = player.level();
    CurveData data = CurveData.get(level);
    CurveEdge edge = data.graph().edge(edgeId).orElse(null);
    // The same range and NaN checks as split.
    if (edge == null || segment < 0 || segment >= edge.shape().segments() || !(along >= 0.0 && along <= 1.0)) {
      return EditResult.error(PlaceError.INVALID_OBJECT);
    }
    List<Vec3d> points = edge.shape().points();
    Vec3d point = points.get(segment)
            .add(points.get(segment + 1).sub(points.get(segment)).scale(along));
    if (tooFar(player, point)) return EditResult.error(PlaceError.TOO_FAR);

    EdgeInfo info = data.info(edgeId);
    Vec3d startPos = data.graph().node(edge.from()).orElseThrow().pos();
    Vec3d endPos = data.graph().node(edge.to()).orElseThrow().pos();
    SolvedChain chain = CurveSolver.solve(
            List.of(startPos, point, endPos), CurveRules.DIAMETER, info.start(), info.end())
        .orElse(null);
    if (chain == null) return EditResult.error(PlaceError.INVALID_SHAPE);

    CurveNode middle = new CurveNode(data.newNodeId(), point, false);
    CurveEdge first = new CurveEdge(
        data.newEdgeId(), edge.from(), middle.id(), edge.diameter(), chain.spans().get(0));
    CurveEdge second = new CurveEdge(
        data.newEdgeId(), middle.id(), edge.to(), edge.diameter(), chain.spans().get(1));

    // The old edge is listed as replaced so its space is not counted as blocking its own halves.
    PlaceError error = PlacementValidator.validate(
            data.graph(),
            new PlacementCandidate(List.of(middle), List.of(first, second), Set.of(edgeId), Map.of()),
            new WorldShapes(level))
        .orElse(null);
    if (error != null) return EditResult.error(error);
    if (denied(player, level, List.of(first, second))) return EditResult.DENIED;

    // Cost is both halves against the old shape, so a split that barely lengthens the pipe costs
    // little or refunds.
    int required = CostPlan.required(List.of(first.shape(), second.shape()), List.of(edge.shape()));
    int available = CurveCost.available(player, info.type());
    if (!CostPlan.affordable(required, available, false)) {
      return EditResult.missing(required - available);
    }
    settle(player, info.type(), required);
    // The old edge goes before the halves are written; the halves keep the old colour and the
    // outer end conditions.
    data.removeEdge(edgeId);
    data.putNode(middle, Anchor.FREE, info.type());
    data.putEdge(first, new EdgeInfo(info.type(), info.color(), info.start(), EndCondition.FREE));
    data.putEdge(second, new EdgeInfo(info.type(), info.color(), EndCondition.FREE, info.end()));
    return EditResult.OK;
  }

  /** Move a node: all attached edges re-solve; a clicked face moves onto that face. */
  public static EditResult translate(
      ServerPlayer player, long nodeId, Vec3 pos, Optional<PlaceRequest.Face> face) {
    ServerLevel level = player.level();
    CurveData data = CurveData.get(level);
    CurveNode node = data.graph().node(nodeId).orElse(null);
    if (node == null) return EditResult.error(PlaceError.INVALID_OBJECT);
    // The node's type decides which pipe faces resolve accepts; with no node id given, the target
    // is a face or a free point.
    PipeType type = data.nodeType(nodeId);
    Resolved target = resolve(
        level, data, new PlaceRequest.End(pos, OptionalLong.empty(), face), type);
    if (target == null) return EditResult.error(PlaceError.INVALID_OBJECT);
    // Reach is checked at the new position, not the old one.
    if (tooFar(player, target.pos())) return EditResult.error(PlaceError.TOO_FAR);

    CurveNode moved = new CurveNode(nodeId, target.pos(), node.forceJoint());
    List<CurveEdge> reshaped = new ArrayList<>();
    List<EdgeInfo> infos = new ArrayList<>();
    Set<Long> replaced = new HashSet<>();
    for (CurveEdge edge : data.graph().edgesAt(nodeId)) {
      EdgeInfo info = data.info(edge.id());
      boolean fromMoved = edge.from() == nodeId;
      // On each edge, the end at the moved node takes the target's condition (start if the edge
      // leaves it, end if it arrives) and the other end keeps its stored condition.
      EndCondition start = fromMoved ? target.startCondition() : info.start();
      EndCondition end = fromMoved ? info.end() : target.endCondition();
      Vec3d fromPos = fromMoved ? target.pos() : data.graph().node(edge.from()).orElseThrow().pos();
      Vec3d toPos = fromMoved ? data.graph().node(edge.to()).orElseThrow().pos() : target.pos();
      // Each attached edge is re-solved as a single span between its two end nodes; any failure
      // aborts the whole move.
      SolvedChain chain = CurveSolver.solve(
              List.of(fromPos, toPos), CurveRules.DIAMETER, start, end)
          .orElse(null);
      if (chain == null) return EditResult.error(PlaceError.INVALID_SHAPE);
      // Reshaped edges keep their ids and ends, so each one replaces itself in the candidate.
      reshaped.add(
          new CurveEdge(edge.id(), edge.from(), edge.to(), edge.diameter(), chain.spans().get(0)));
      infos.add(new EdgeInfo(info.type(), info.color(), start, end));
      replaced.add(edge.id());
    }
    // Only a plain block face yields an attachment; pipe faces and free points give none.
    Map<Long, FaceAttachment> attachments =
        target.attachment() == null ? Map.of() : Map.of(nodeId, target.attachment());
    PlaceError error = PlacementValidator.validate(
            data.graph(), new PlacementCandidate(List.of(moved), reshaped, replaced, attachments),
            new WorldShapes(level))
        .orElse(null);
    if (error != null) return EditResult.error(error);
    if (denied(player, level, reshaped)) return EditResult.DENIED;

    // Old shapes of every reshaped edge are priced against the new ones.
    List<SolvedSpan> old = new ArrayList<>();
    for (long id : replaced) old.add(data.graph().edge(id).orElseThrow().shape());
    int required = CostPlan.required(spans(reshaped), old);
    int available = CurveCost.available(player, type);
    if (!CostPlan.affordable(required, available, false)) {
      return EditResult.missing(required - available);
    }
    settle(player, type, required);
    // When the anchor changes, whatever setAnchor returns is dropped at the node's old position
    // before the node is stored with its new anchor.
    if (!data.anchor(nodeId).equals(target.anchor())) {
      drop(level, node.pos(), data.setAnchor(nodeId, target.anchor()));
    }
    data.putNode(moved, target.anchor(), type);
    // reshaped and infos were filled in the same loop, so index i pairs them.
    for (int i = 0; i < reshaped.size(); i++) data.putEdge(reshaped.get(i), infos.get(i));
    return EditResult.OK;
  }

  /** Set a node's forced-joint flag. */
  public static EditResult forceJoint(ServerPlayer player, long nodeId, boolean desired) {
    ServerLevel level = player.level();
    CurveData data = CurveData.get(level);
    CurveNode node = data.graph().node(nodeId).orElse(null);
    if (node == null) return EditResult.error(PlaceError.INVALID_OBJECT);
    if (tooFar(player, node.pos())) return EditResult.error(PlaceError.TOO_FAR);

    // Only the flag changes; the position stays the same and no edges are reshaped.
    CurveNode changed = new CurveNode(nodeId, node.pos(), desired);
    PlaceError error = PlacementValidator.validate(
            data.graph(), new PlacementCandidate(List.of(changed), List.of(), Set.of(), Map.of()),
            new WorldShapes(level))
        .orElse(null);
    if (error != null) return EditResult.error(error);
    // Place events fire for the cells of every edge at the node; a node with no edges fires none
    // and so is never denied.
    if (denied(player, level, data.graph().edgesAt(nodeId))) return EditResult.DENIED;
    // Anchor and type are carried over unchanged.
    data.putNode(changed, data.anchor(nodeId), data.nodeType(nodeId));
    return EditResult.OK;
  }

  /** Paint a curved pipe: a dye colour sets it, the same colour washes it back to clear. */
  @Nullable
  public static EditResult paint(ServerPlayer player, long edgeId, InteractionHand hand) {
    CurveData data = CurveData.get(player.level());
    CurveEdge edge = data.graph().edge(edgeId).orElse(null);
    ItemStack stack = player.getItemInHand(hand);
    if (edge == null || !(stack.getItem() instanceof DyeItem)) {
      return EditResult.error(PlaceError.INVALID_OBJECT);
    }
    // As in breakEdge, one sample point in reach is enough.
    if (edge.shape().points().stream().allMatch(p -> tooFar(player, p))) {
      return EditResult.error(PlaceError.TOO_FAR);
    }
    if (denied(player, player.level(), List.of(edge))) return EditResult.DENIED;
    EdgeInfo info = data.info(edgeId);
    // The colour is the dye component's id; -1 marks an unpainted pipe, matching the default
    // chainPlan uses.
    int colour = stack.get(DataComponents.DYE).getId();
    boolean wash = info.color() == colour;
    data.putEdge(edge, new EdgeInfo(
        info.type(), wash ? -1 : colour, info.start(), info.end()));
    // Dye is used up only when colouring, never when washing, and not in creative.
    if (!wash && !player.getAbilities().instabuild) stack.shrink(1);
    return EditResult.OK;
  }

  /** The endpoint at a node, or {@code null} when there is none or it is out of reach. */
  @Nullable
  private static CurvedEnd usableEnd(ServerPlayer player, CurveData data, long nodeId) {
    CurvedEnd end = data.end(nodeId).orElse(null);
    CurveNode node = data.graph().node(nodeId).orElse(null);
    // Missing endpoint, missing node and out of reach all collapse to null, which callers report
    // as INVALID_OBJECT.
    if (end == null || node == null || tooFar(player, node.pos())) return null;
    return end;
  }

  /** Open the endpoint's pipe configuration menu. */
  public static EditResult openEnd(ServerPlayer player, long nodeId) {
    ServerLevel level = player.level();
    CurveData data = CurveData.get(level);
    CurvedEnd end = usableEnd(player, data, nodeId);
    if (end == null) return EditResult.error(PlaceError.INVALID_OBJECT);
    if (denied(player, level, data.graph().edgesAt(nodeId))) return EditResult.DENIED;
    // Without an endpoint on the attached block the menu does not open and the player gets a
    // message instead.
    if (!end.type().hasEndpoint(level, end.block(), end.access())) {
      Messages.show(player, Component.translatable("message.flowline.no_endpoint"), true);
      return EditResult.error(PlaceError.INVALID_OBJECT);
    }
    // The title names the pipe item and the side of the block the endpoint accesses.
    Component title = Component.translatable(
        "gui.flowline.pipe_config",
        new ItemStack(CurveCost.item(end.type())).getHoverName(),
        Component.translatable("direction.flowline." + end.access().getName()));
    PipeMenu.open(player, new CurvedEndHost(level, end), title);
    return EditResult.OK;
  }

  /** Toggle the endpoint between extract and insert; switching to insert returns extract-only upgrades. */
  public static EditResult cycleEnd(ServerPlayer player, long nodeId) {
    CurveData data = CurveData.get(player.level());
    CurvedEnd end = usableEnd(player, data, nodeId);
    if (end == null) return EditResult.error(PlaceError.INVALID_OBJECT);
    if (denied(player, player.level(), data.graph().edgesAt(nodeId))) return EditResult.DENIED;
    // extract holds the new mode: any mode other than EXTRACT becomes EXTRACT, and EXTRACT becomes
    // INSERT.
    boolean extract = end.cfg().mode != SideMode.EXTRACT;
    end.cfg().mode = extract ? SideMode.EXTRACT : SideMode.INSERT;
    if (!extract) {
      // Upgrades that only work for extraction are removed from the endpoint and put back in the
      // player's inventory.
      for (ItemStack upgrade : end.takeExtractOnlyUpgrades()) {
        player.getInventory().placeItemBackInInventory(upgrade);
      }
    }
    // Runtime state is reset after the mode change, then endChanged records the change for the
    // node.
    end.cfg().resetRuntime();
    data.endChanged(nodeId);
    return EditResult.OK;
  }

  /** Use a held filter card on the endpoint. */
  public static EditResult useCardOnEnd(ServerPlayer player, long nodeId, InteractionHand hand) {
    CurveData data = CurveData.get(player.level());
    CurvedEnd end = usableEnd(player, data, nodeId);
    ItemStack stack = player.getItemInHand(hand);
    if (end == null || !(stack.getItem() instanceof FilterCardItem)) {
      return EditResult.error(PlaceError.INVALID_OBJECT);
    }
    if (denied(player, player.level(), data.graph().edgesAt(nodeId))) return EditResult.DENIED;
    // The card edits the endpoint's config directly, and the callback reports the change through
    // endChanged.
    FilterCardItem.useOnConfig(
        end.cfg(),
        end.type(),
        Component.translatable("direction.flowline." + end.access().getName()),
        player, stack, () -> data.endChanged(nodeId));
    return EditResult.OK;
  }

  /**
   * The condition for leaving node {@code far} along the edge; a fixed condition at the other end
   * is reversed, otherwise the end is free.
   */
  static EndCondition leaving(CurveData data, CurveEdge edge, long far) {
    EdgeInfo info = data.info(edge.id());
    // If the edge starts at far, its stored start applies as is. Otherwise the edge arrives at
    // far, and a fixed arrival direction d becomes a departure along -d; a free end stays free.
    if (edge.from() == far) return info.start();
    return info.end().fixed()
        ? new EndCondition(info.end().direction().scale(-1))
        : EndCondition.FREE;
  }

  /** The {@link #leaving} rule at the arriving end. */
  static EndCondition arriving(CurveData data, CurveEdge edge, long far) {
    EdgeInfo info = data.info(edge.id());
    // Mirror of leaving: if the edge ends at far its stored end applies, otherwise a fixed start
    // direction d becomes an arrival along -d.
    if (edge.to() == far) return info.end();
    return info.start().fixed()
        ? new EndCondition(info.start().direction().scale(-1))
        : EndCondition.FREE;
  }

  /** Withdraw a positive cost delta, or refund a negative one. */
  static void settle(ServerPlayer player, PipeType type, int required) {
    // A required of 0 goes to give with 0.
    if (required > 0) CurveCost.take(player, type, required);
    else CurveCost.give(player, type, -required);
  }

  /** A node left with no edges drops and leaves the graph. */
  static void dropLonely(ServerLevel level, CurveData data, long nodeId) {
    CurveNode node = data.graph().node(nodeId).orElse(null);
    // A node still joined by any edge is kept.
    if (node != null && data.graph().edgesAt(nodeId).isEmpty()) {
      drop(level, node.pos(), data.removeNode(nodeId));
    }
  }

  /** The middle sample point of the edge's shape. */
  static Vec3d middle(CurveEdge edge) {
    List<Vec3d> points = edge.shape().points();
    // Index size/2: five points give index 2, and four points also give index 2, the upper of the
    // two middle points.
    return points.get(points.size() / 2);
  }

  /** Drop {@code count} pipe items at a point, split into stacks of at most the max stack size. */
  static void dropPipes(ServerLevel level, Vec3d at, PipeType type, int count) {
    Item item = CurveCost.item(type);
    List<ItemStack> stacks = new ArrayList<>();
    // With a count of 130 and a max stack size of 64 this makes stacks of 64, 64 and 2; a count of
    // zero or less drops nothing.
    while (count > 0) {
      int part = Math.min(count, new ItemStack(item).getMaxStackSize());
      stacks.add(new ItemStack(item, part));
      count -= part;
    }
    drop(level, at, stacks);
  }

  /** Spawn stacks as fresh item entities at a point. */
  static void drop(ServerLevel level, Vec3d at, List<ItemStack> stacks) {
    for (ItemStack stack : stacks) {
      ItemEntity item = new ItemEntity(level, at.x(), at.y(), at.z(), stack);
      // The default pickup delay keeps the item from being picked up at once.
      item.setDefaultPickUpDelay();
      level.addFreshEntity(item);
    }
  }

  /** Fire {@link BreakBlockEvent} for every occupied cell; protection mods can veto the break. */
  static boolean breakDenied(ServerPlayer player, ServerLevel level, List<CurveEdge> edges) {
    // Stops at the first cancelled event, so later cells fire no event.
    for (BlockPos cell : cells(edges)) {
      BreakBlockEvent event = new BreakBlockEvent(level, cell, level.getBlockState(cell), player);
      if (NeoForge.EVENT_BUS.post(event).isCanceled()) return true;
    }
    return false;
  }

  /** The pipe type of this stack, or {@code null} if it isn't a pipe. */
  @Nullable
  static PipeType pipeType(ItemStack stack) {
    // Gives null for any stack PipeBlock.isPipe rejects.
    return PipeBlock.isPipe(stack) ? ((PipeBlock) ((BlockItem) stack.getItem()).getBlock()).type() : null;
  }

  /** Whether the point lies outside the player's block interaction reach. */
  static boolean tooFar(ServerPlayer player, Vec3d p) {
    Vec3 eye = player.getEyePosition();
    // Measured from the eye position with the player's block interaction range.
    return Reach.tooFar(new Vec3d(eye.x, eye.y, eye.z), player.blockInteractionRange(), p);
  }

  /** Resolve a drawn endpoint to its position, existing node, or block attachment. */
  @Nullable
  private static Resolved resolve(
      ServerLevel level, CurveData data, PlaceRequest.End end, PipeType type) {
    // Cases are tried in order: an existing node id, then a clicked face, then a free point. A
    // node of another pipe type is rejected.
    if (end.node().isPresent()) {
      long id = end.node().getAsLong();
      CurveNode node = data.graph().node(id).orElse(null);
      if (node == null || data.nodeType(id) != type) return null;
      List<CurveEdge> edges = data.graph().edgesAt(id);
      // A node with no edges, two or more, or a forced joint takes free conditions in either role.
      if (edges.size() == 1 && !node.forceJoint()) {
        // a node with a single pipe continues along that pipe's direction
        Vec3d exit = CurveGraph.exitDirection(edges.get(0), id);
        return new Resolved(node.pos(), id, data.anchor(id),
            new EndCondition(exit.scale(-1)), new EndCondition(exit), null);
      }
      return new Resolved(node.pos(), id, data.anchor(id),
        EndCondition.FREE, EndCondition.FREE, null);
    }
    if (end.face().isPresent()) {
      PlaceRequest.Face face = end.face().get();
      // The face's unit normal serves as the leaving direction, and its reverse as the arriving
      // one.
      Direction dir = face.dir();
      Vec3d normal = new Vec3d(dir.getStepX(), dir.getStepY(), dir.getStepZ());
      BlockState state = level.getBlockState(face.pos());
      if (state.getBlock() instanceof PipeBlock pipe) {
        // a pipe face of the same type with no node on it yet
        if (pipe.type() != type || data.nodeAtPipeFace(face.pos(), dir).isPresent()) return null;
        // the node sits on the centre of that face, leaving along its normal
        Vec3d centre = new Vec3d(face.pos().getX() + 0.5 + 0.5 * normal.x(),
          face.pos().getY() + 0.5 + 0.5 * normal.y(), face.pos().getZ() + 0.5 + 0.5 * normal.z());
        return new Resolved(centre, -1, new Anchor.PipeFace(face.pos().immutable(), dir),
          new EndCondition(normal), new EndCondition(normal.scale(-1)), null);
      }
      // A plain block face keeps the clicked position rather than a face centre and records the
      // block and direction ordinal as an attachment.
      Vec3 pos = end.pos();
      return new Resolved(
        new Vec3d(pos.x, pos.y, pos.z), -1, new Anchor.BlockFace(face.pos().immutable(), dir),
        new EndCondition(normal), new EndCondition(normal.scale(-1)),
        new FaceAttachment(face.pos().getX(), face.pos().getY(), face.pos().getZ(), dir.ordinal()));
    }
    // With neither a node nor a face, the end is a free point with no anchor.
    Vec3 pos = end.pos();
    return new Resolved(
      new Vec3d(pos.x, pos.y, pos.z), -1, Anchor.FREE,
      EndCondition.FREE, EndCondition.FREE, null);
  }

  /**
   * Turns a solved chain into nodes and edges without writing anything; points and ids share
   * indices, and edge i joins ids[i] to ids[i+1] with span i.
   */
  private static Plan chainPlan(
      CurveData data,
      PipeType type,
      Resolved start,
      Resolved end,
      List<Vec3d> points,
      SolvedChain chain) {
    List<CurveNode> nodes = new ArrayList<>();
    Map<Long, Anchor> anchors = new HashMap<>();
    long[] ids = new long[points.size()];
    for (int i = 0; i < points.size(); i++) {
      // Only the first and last points can map to existing nodes; internal points always get new
      // free nodes.
      Resolved fixed = i == 0 ? start : i == points.size() - 1 ? end : null;
      if (fixed != null && !fixed.isNew()) {
        ids[i] = fixed.existing();
      } else {
        ids[i] = data.newNodeId();
        nodes.add(new CurveNode(ids[i], points.get(i), false));
        // New end nodes keep the anchor from resolve, so face nodes stay tied to their face.
        anchors.put(ids[i], fixed == null ? Anchor.FREE : fixed.anchor());
      }
    }
    List<CurveEdge> edges = new ArrayList<>();
    List<EdgeInfo> infos = new ArrayList<>();
    List<SolvedSpan> spans = chain.spans();
    for (int i = 0; i < spans.size(); i++) {
      edges.add(new CurveEdge(
          data.newEdgeId(), ids[i], ids[i + 1], CurveRules.DIAMETER, spans.get(i)));
      // New pipes are unpainted; only the chain's outer ends carry conditions and internal joints
      // are free.
      infos.add(new EdgeInfo(
          type, -1,
          i == 0 ? start.startCondition() : EndCondition.FREE,
          i == spans.size() - 1 ? end.endCondition() : EndCondition.FREE));
    }
    return new Plan(nodes, anchors, edges, infos);
  }

  /**
   * Writes a planned chain; nodes go first so that edges can refer to them.
   */
  private static void apply(CurveData data, PipeType type, Plan plan) {
    for (CurveNode node : plan.nodes()) data.putNode(node, plan.anchors().get(node.id()), type);
    for (int i = 0; i < plan.edges().size(); i++) data.putEdge(plan.edges().get(i), plan.infos().get(i));
  }

  /**
   * Shapes in the same order as the edges, for cost calculations.
   */
  static List<SolvedSpan> spans(List<CurveEdge> edges) {
    List<SolvedSpan> spans = new ArrayList<>();
    for (CurveEdge edge : edges) spans.add(edge.shape());
    return spans;
  }

  /** The block cells touched by the bounding boxes of the edges' shapes. */
  static Set<BlockPos> cells(List<CurveEdge> edges) {
    Set<BlockPos> cells = new LinkedHashSet<>();
    for (CurveEdge edge : edges) {
      // Boxes come from the shape with a radius of half the edge's diameter.
      for (Obb box : EdgeShape.boxes(edge.shape(), 0.5 * edge.diameter())) {
        Aabb bounds = box.bounds();
        // Each axis runs inclusively from the floor of the minimum to the floor of the maximum, so
        // x from 0.8 to 2.1 covers cells 0, 1 and 2.
        for (int x = (int) Math.floor(bounds.minX()); x <= (int) Math.floor(bounds.maxX()); x++) {
          for (int y = (int) Math.floor(bounds.minY()); y <= (int) Math.floor(bounds.maxY()); y++) {
            for (int z = (int) Math.floor(bounds.minZ()); z <= (int) Math.floor(bounds.maxZ()); z++) {
              // The set keeps each cell once even when boxes or edges overlap, so one event fires
              // per cell, in insertion order.
              cells.add(new BlockPos(x, y, z));
            }
          }
        }
      }
    }
    return cells;
  }

  /** Fire the block-place event for every occupied cell; protection mods can cancel it. */
  static boolean denied(ServerPlayer player, ServerLevel level, List<CurveEdge> edges) {
    for (BlockPos cell : cells(edges)) {
      // A true result from onBlockPlace is treated as a denial and stops at the first such cell;
      // UP is passed as the face placed against.
      if (EventHooks.onBlockPlace(
          player, BlockSnapshot.create(level.dimension(), level, cell), Direction.UP)) return true;
    }
    return false;
  }
}
