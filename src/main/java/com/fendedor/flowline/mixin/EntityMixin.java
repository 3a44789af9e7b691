/*
 * Adds curved pipes to what an entity's movement collides with, by replacing the list of shapes
 * that Entity.collide stores with one from CurveCollisions.with.
 */
package com.fendedor.flowline.mixin;

import com.fendedor.flowline.curved.CurveCollisions;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Solid walking next to a curved tube: the curved pipes' collision shapes within the entity's swept
 * bounding box are added to the shapes vanilla collides the movement against.
 */
@Mixin(Entity.class)
public abstract class EntityMixin {
    /**
     * Targets the first List<VoxelShape> local stored in collide, and the returned list replaces
     * it.
     */
    @ModifyVariable(method = "collide", at = @At("STORE"), ordinal = 0)
    private List<VoxelShape> flowline$addCurvedPipes(List<VoxelShape> shapes, Vec3 movement) {
        Entity self = (Entity) (Object) this;
        // The bounding box is stretched along the movement vector, so shapes anywhere along the
        // path are gathered. For example, a move of (0, -0.5, 0) extends the box half a block
        // downward.
        return CurveCollisions.with(self.level(), self.getBoundingBox().expandTowards(movement), shapes);
    }
}
