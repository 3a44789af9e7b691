package com.fendedor.flowline.pipe;

/** What a side's redstone output reports: nothing, that it moved, or that it is stuck. */
public enum RedstoneOutput {
    OFF,
    MOVING,
    STUCK
}
