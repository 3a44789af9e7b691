/* Stand-in of the game API: a ray from one point to another, and which block shapes stop it. */
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public record ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
    /** The outline shape (what the player aims at) or the collision shape. */
    public enum Block {
        OUTLINE,
        COLLIDER
    }

    /** Fluids are not blocks in the stand-in, so none stop the ray. */
    public enum Fluid {
        NONE
    }
}
