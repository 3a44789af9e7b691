package com.fendedor.flowline.curved;

import com.fendedor.flowline.curve.EndCondition;
import com.fendedor.flowline.pipe.PipeType;

/**
 * Per-edge pipe type, colour and end conditions.
 */
public record EdgeInfo(PipeType type, int color, EndCondition start, EndCondition end) {
}
