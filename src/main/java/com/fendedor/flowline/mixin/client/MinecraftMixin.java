package com.fendedor.flowline.mixin.client;

import com.fendedor.flowline.client.curve.CurveInput;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets the curve input take over the pick block key when it handles it. */
@Mixin(Minecraft.class)
public abstract class MinecraftMixin {
    @Inject(method = "pickBlock", at = @At("HEAD"), cancellable = true)
    private void flowline$turnCurveGrid(CallbackInfo ci) {
        if (CurveInput.pickBlock()) ci.cancel();
    }
}
