/*
 * Lists how an extracting side orders its targets. SideConfig holds the choice (NEAREST by
 * default), the side menu's button 1 cycles it, and PipeType sorts the targets and splits the
 * amount by it.
 */
package com.fendedor.flowline.pipe;

/** In which order an extracting side serves its targets. */
public enum Distribution {
    /** Nearest target first; it takes everything it can. */
    NEAREST,
    /** Highest target priority first, then nearest. */
    PRIORITY,
    /** Evenly: the emptiest target first, each taking its share. */
    BALANCED
}
