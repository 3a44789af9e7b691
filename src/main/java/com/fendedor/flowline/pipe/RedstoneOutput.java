/*
 * Lists what a side's redstone output reports. SideConfig saves it as signal (OFF by default), the
 * side menu's button 2 cycles it, and SideTick decides from it whether the side signals.
 */
package com.fendedor.flowline.pipe;

/** What a side's redstone output reports: nothing, that it moved, or that it is stuck. */
public enum RedstoneOutput {
    OFF,
    MOVING,
    STUCK
}
