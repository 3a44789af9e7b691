package com.fendedor.flowline.curve;

/**
 * One end of a chain: either a fixed tangent direction, or free.
 */
public record EndCondition(Vec3d direction) {

    public static final EndCondition FREE = new EndCondition(null);

    public boolean fixed() {
        return direction != null;
    }
}
