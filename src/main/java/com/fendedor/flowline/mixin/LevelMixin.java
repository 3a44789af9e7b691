/*
 * Tells the curves about every block state change, however it was made: a block set inside a
 * curve breaks it, and a change beside a curved end wakes the end.
 */
package com.fendedor.flowline.mixin;

import com.fendedor.flowline.curved.CurveData;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Level.class)
public abstract class LevelMixin {
    @Inject(method = "setBlock", at = @At("RETURN"))
    private void flowline$blockChanged(BlockPos pos, BlockState state, int flags, CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValueZ()) CurveData.blockChanged((Level) (Object) this, pos);
    }
}
