/*
 * Lists what a side does with its block, INSERT by default. The wrench steps through them;
 * PipeBlock connects and draws a face by its mode, and only extract sides tick.
 */
package com.fendedor.flowline.pipe;

/** What a pipe side does with the block it faces. The wrench cycles them in this order. */
public enum SideMode {
    /** Receives from the network (the default). */
    INSERT,
    /** Pulls out of the block and sends into the network. */
    EXTRACT,
    /** Not connected at all. */
    DISCONNECTED
}
