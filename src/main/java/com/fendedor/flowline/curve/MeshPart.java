/*
 * Names the pieces of the tube mesh. TubeMesh tags each quad with one; the curve renderer picks the
 * texture by it, tints only rails and joints and draws the two glass parts as glass, and the
 * preview skips the inner glass.
 */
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
