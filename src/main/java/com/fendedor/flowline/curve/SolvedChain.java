package com.fendedor.flowline.curve;

import java.util.List;

/**
 * A solved chain: one span per pair of consecutive nodes.
 */
public record SolvedChain(List<SolvedSpan> spans) {
}
