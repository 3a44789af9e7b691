/*
 * Holds one quad of the tube mesh: its part, four corners and a UV rectangle in pixels. TubeMesh
 * builds them and uses normal and flipped to turn each one outward or inward; CurveRenderer draws
 * them with that normal.
 */
package com.fendedor.flowline.curve;

/**
 * A textured quad, corners wound a, b, c, d; UVs are in pixels from 0 to 16, with a at
 * (u0, v0), b at (u1, v0), c at (u1, v1) and d at (u0, v1).
 */
public record MeshQuad(MeshPart part, Vec3d a, Vec3d b, Vec3d c, Vec3d d,
                       float u0, float v0, float u1, float v1) {

    public static MeshQuad of(MeshPart part, Vec3d a, Vec3d b, Vec3d c, Vec3d d,
                              float u0, float v0, float u1, float v1) {
        return new MeshQuad(part, a, b, c, d, u0, v0, u1, v1);
    }

    /** The unit normal, by the right-hand rule over a, b, c. */
    public Vec3d normal() {
        return b.sub(a).cross(c.sub(a)).normalize();
    }

    /** The same quad wound the other way, facing the other side. */
    public MeshQuad flipped() {
        return new MeshQuad(part, d, c, b, a, u0, v0, u1, v1);
    }
}
