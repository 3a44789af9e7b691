package com.fendedor.flowline.curve;

/**
 * Which piece of a pipe a mesh quad belongs to; it chooses the texture and tint.
 */
public enum MeshPart {
    RAIL,
    GLASS,
    GLASS_INNER,
    JOINT,
    COLLAR,
    RING
}
