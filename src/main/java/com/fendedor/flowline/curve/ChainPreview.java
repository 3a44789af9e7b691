package com.fendedor.flowline.curve;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Solves and validates a drafted chain and works out what it would cost, without placing it.
 */
public record ChainPreview(List<SolvedSpan> spans, Optional<PlaceError> error, int cost) {
    public ChainPreview {
        spans = List.copyOf(spans);
    }

    private static final long FIRST_ID = -2L;

    /** One end of a drafted chain: where it lands and what it would tie into. */
    public record End(Vec3d pos, long node, EndCondition condition, FaceAttachment face,
                      long splitEdge) {
        /** An end that splits no edge. */
        public End(Vec3d pos, long node, EndCondition condition, FaceAttachment face) {
            this(pos, node, condition, face, -1);
        }
    }

    /** Compiles a drafted chain: its shape, whether it is legal, and what it costs. */
    public static ChainPreview of(CurveGraph graph, BlockShapes world, End start, List<Vec3d> internals,
                                  End end) {
        List<Vec3d> points = new ArrayList<>();
        points.add(start.pos());
        points.addAll(internals);
        points.add(end.pos());
        var solved = CurveSolver.solve(points, CurveRules.DIAMETER,
                start.condition(), end.condition());
        if (solved.isEmpty()) {
            return new ChainPreview(List.of(), Optional.of(PlaceError.INVALID_SHAPE), 0);
        }
        List<SolvedSpan> spans = solved.get().spans();
        // Temporary negative ids for the nodes and edges that would be created.
        long next = FIRST_ID;
        long[] ids = new long[points.size()];
        List<CurveNode> nodes = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            long existing = i == 0 ? start.node() : i == points.size() - 1 ? end.node() : -1;
            ids[i] = existing >= 0 ? existing : next--;
            if (existing < 0) {
                nodes.add(new CurveNode(ids[i], points.get(i), false));
            }
        }
        List<CurveEdge> edges = new ArrayList<>();
        for (int i = 0; i < spans.size(); i++) {
            edges.add(new CurveEdge(next--, ids[i], ids[i + 1], CurveRules.DIAMETER, spans.get(i)));
        }
        Map<Long, FaceAttachment> faces = new HashMap<>();
        if (start.face() != null) {
            faces.put(ids[0], start.face());
        }
        if (end.face() != null) {
            faces.put(ids[ids.length - 1], end.face());
        }
        Set<Long> split = new HashSet<>();
        if (start.splitEdge() >= 0) {
            split.add(start.splitEdge());
        }
        if (end.splitEdge() >= 0) {
            split.add(end.splitEdge());
        }
        Optional<PlaceError> error = PlacementValidator.validate(graph,
                new PlacementCandidate(nodes, edges, split, faces), world);
        return new ChainPreview(spans, error, CostPlan.required(spans, List.of()));
    }
}
