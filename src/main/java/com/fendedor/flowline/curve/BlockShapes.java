package com.fendedor.flowline.curve;

import java.util.List;

/**
 * What a chain can collide with, in node space. The placement validator asks this to decide
 * whether a drafted shape runs through a block; it never sees the level itself.
 */
public interface BlockShapes {
    /** The block's collision boxes; empty if untouched. */
    List<Aabb> collision(int bx, int by, int bz);

    /** The block's outline boxes (what the player aims at); empty if untouched. */
    List<Aabb> outline(int bx, int by, int bz);
}
