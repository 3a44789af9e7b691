/*
 * Vetoes block placement into a curved pipe. After vanilla's canPlace has decided, the block's
 * collision shape is moved to the clicked position and tested against the curves, and a placement
 * that would overlap one is turned into a refusal.
 */
package com.fendedor.flowline.mixin;

import com.fendedor.flowline.curved.CurveCollisions;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Nothing may be placed inside a curve: a block whose collision shape would overlap a curved pipe
 * cannot be placed.
 */
@Mixin(BlockItem.class)
public abstract class BlockItemMixin {
    @Inject(method = "canPlace", at = @At("RETURN"), cancellable = true)
    private void flowline$notIntoCurves(BlockPlaceContext context, BlockState state,
                                        CallbackInfoReturnable<Boolean> cir) {
        // A placement vanilla already refused stays refused, so the curve test can only narrow the
        // answer and never widen it.
        if (!cir.getReturnValueZ()) {
            return;
        }
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // The collision shape is in block-local coordinates, so it is shifted by the clicked
        // position: for a block at (10, 64, -3), a full cube becomes the box from (10, 64, -3) to
        // (11, 65, -2).
        VoxelShape shape = state.getCollisionShape(level, pos).move(pos.getX(), pos.getY(), pos.getZ());
        if (CurveCollisions.overlaps(level, shape)) {
            cir.setReturnValue(false);
        }
    }
}
