/*
 * Checks a drafted change against the curve graph and the world's block shapes and returns the
 * first PlaceError it breaks: ends on their faces, pipes clear of blocks, the joint rules at every
 * touched node, then pipes clear of each other. CurveEdits runs it before writing an edit, and
 * ChainPreview for the client's preview.
 */
package com.fendedor.flowline.curve;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Decides whether a drafted change may be built.
 */
public final class PlacementValidator {

    private PlacementValidator() {
    }

    /**
     * The first rule the candidate breaks, checked in this order: attached ends lie on their
     * block faces, and no pipe runs into a block (both INTERSECT_BLOCK); every node it touches
     * keeps its edges' far ends out of its joint (NODE_IN_JOINT) and its edges far enough apart
     * (ANGLE_TOO_SMALL); no new pipe runs into another that shares no node with it
     * (INTERSECT_PIPE). Overlaps are strict, so pipes may rest on blocks and on each other.
     */
    public static Optional<PlaceError> validate(CurveGraph graph, PlacementCandidate candidate,
                                                BlockShapes world) {
        Map<Long, CurveNode> nodes = new HashMap<>();
        for (CurveNode node : candidate.nodes()) {
            nodes.put(node.id(), node);
        }
        for (Map.Entry<Long, FaceAttachment> entry : candidate.attachments().entrySet()) {
            FaceAttachment face = entry.getValue();
            if (!onFace(node(graph, nodes, entry.getKey()).pos(), face.face(),
                    world.outline(face.x(), face.y(), face.z()))) {
                return Optional.of(PlaceError.INTERSECT_BLOCK);
            }
        }
        List<CurveEdge> edges = candidate.edges();
        Map<Long, List<Obb>> boxes = new HashMap<>();
        for (CurveEdge edge : edges) {
            List<Obb> shape = EdgeShape.boxes(edge.shape(), 0.5 * edge.diameter());
            boxes.put(edge.id(), shape);
            for (Obb box : shape) {
                if (hitsBlock(box, world)) {
                    return Optional.of(PlaceError.INTERSECT_BLOCK);
                }
            }
        }
        // Graph edges the candidate replaces or reshapes are not there any more.
        Set<Long> ignored = new HashSet<>(candidate.replaced());
        ignored.addAll(boxes.keySet());
        Set<Long> touched = new LinkedHashSet<>(nodes.keySet());
        for (CurveEdge edge : edges) {
            touched.add(edge.from());
            touched.add(edge.to());
        }
        for (long id : touched) {
            Optional<PlaceError> error = joint(graph, edges, nodes, ignored, id);
            if (error.isPresent()) {
                return error;
            }
        }
        for (int i = 0; i < edges.size(); i++) {
            CurveEdge edge = edges.get(i);
            for (Obb box : boxes.get(edge.id())) {
                for (SegmentBox near : graph.boxesNear(box.bounds())) {
                    if (!ignored.contains(near.edgeId())
                        && !sharesNode(edge, graph.edge(near.edgeId()).orElseThrow())
                        && box.overlaps(near.box())) {
                        return Optional.of(PlaceError.INTERSECT_PIPE);
                    }
                }
            }
            for (int j = i + 1; j < edges.size(); j++) {
                if (sharesNode(edge, edges.get(j))) {
                    continue;
                }
                for (Obb box : boxes.get(edge.id())) {
                    for (Obb other : boxes.get(edges.get(j).id())) {
                        if (box.overlaps(other)) {
                            return Optional.of(PlaceError.INTERSECT_PIPE);
                        }
                    }
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Whether {@code p} lies on the given face of one of the boxes, within
     * {@link CurveRules#FACE_TOLERANCE}. Faces are numbered like directions: 0 and 1 the
     * bottom and top, 2 and 3 the low and high z sides, 4 and 5 the low and high x sides.
     */
    public static boolean onFace(Vec3d p, int face, List<Aabb> boxes) {
        int axis = face < 2 ? 1 : face < 4 ? 2 : 0;
        double tolerance = CurveRules.FACE_TOLERANCE;
        double[] at = {p.x(), p.y(), p.z()};
        for (Aabb box : boxes) {
            double[] min = {box.minX(), box.minY(), box.minZ()};
            double[] max = {box.maxX(), box.maxY(), box.maxZ()};
            boolean on = true;
            for (int i = 0; i < 3; i++) {
                on &= i == axis
                    ? Math.abs(at[i] - (face % 2 == 0 ? min[i] : max[i])) <= tolerance
                    : at[i] >= min[i] - tolerance && at[i] <= max[i] + tolerance;
            }
            if (on) {
                return true;
            }
        }
        return false;
    }

    /** The joint rules at one node, over its edges as the candidate leaves them. */
    private static Optional<PlaceError> joint(CurveGraph graph, List<CurveEdge> added,
                                              Map<Long, CurveNode> nodes, Set<Long> ignored,
                                              long id) {
        CurveNode node = node(graph, nodes, id);
        List<CurveEdge> at = new ArrayList<>();
        for (CurveEdge edge : graph.edgesAt(id)) {
            if (!ignored.contains(edge.id())) {
                at.add(edge);
            }
        }
        for (CurveEdge edge : added) {
            if (edge.from() == id || edge.to() == id) {
                at.add(edge);
            }
        }
        double[] diameters = new double[at.size()];
        for (int k = 0; k < diameters.length; k++) {
            diameters[k] = at.get(k).diameter();
        }
        double radius = JointRules.jointRadius(diameters, node.forceJoint());
        for (CurveEdge edge : at) {
            long far = edge.from() == id ? edge.to() : edge.from();
            if (JointRules.nodeInJoint(node.pos(), node(graph, nodes, far).pos(), radius)) {
                return Optional.of(PlaceError.NODE_IN_JOINT);
            }
        }
        for (int i = 0; i < at.size(); i++) {
            for (int j = i + 1; j < at.size(); j++) {
                CurveEdge a = at.get(i);
                CurveEdge b = at.get(j);
                if (JointRules.angleTooSmall(CurveGraph.exitDirection(a, id),
                        CurveGraph.exitDirection(b, id), JointRules.pipeRadius(a.diameter()),
                        JointRules.pipeRadius(b.diameter()), radius)) {
                    return Optional.of(PlaceError.ANGLE_TOO_SMALL);
                }
            }
        }
        return Optional.empty();
    }

    /** Whether the box overlaps a collision box of a block its bounds reach. */
    private static boolean hitsBlock(Obb box, BlockShapes world) {
        Aabb bounds = box.bounds();
        for (int x = (int) Math.floor(bounds.minX()); x <= (int) Math.floor(bounds.maxX()); x++) {
            for (int y = (int) Math.floor(bounds.minY()); y <= (int) Math.floor(bounds.maxY()); y++) {
                for (int z = (int) Math.floor(bounds.minZ()); z <= (int) Math.floor(bounds.maxZ()); z++) {
                    for (Aabb solid : world.collision(x, y, z)) {
                        if (box.overlaps(solid)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** The candidate's version of a node, else the graph's. */
    private static CurveNode node(CurveGraph graph, Map<Long, CurveNode> nodes, long id) {
        CurveNode node = nodes.get(id);
        return node != null ? node : graph.node(id).orElseThrow();
    }

    private static boolean sharesNode(CurveEdge a, CurveEdge b) {
        return a.from() == b.from() || a.from() == b.to() || a.to() == b.from() || a.to() == b.to();
    }
}
