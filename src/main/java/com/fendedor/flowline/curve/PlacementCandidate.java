/*
 * Holds a drafted curve graph change for PlacementValidator: the nodes it adds or moves, its new or
 * reshaped edges, the ids of graph edges it replaces and the face attachments by node id.
 * CurveEdits and ChainPreview build one before validating.
 */
package com.fendedor.flowline.curve;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A drafted change to the graph, for validation: new or changed nodes (overriding the graph's),
 * new or reshaped edges, the graph edges it replaces, and the block faces nodes attach to.
 */
public record PlacementCandidate(List<CurveNode> nodes, List<CurveEdge> edges, Set<Long> replaced,
                                 Map<Long, FaceAttachment> attachments) {
}
