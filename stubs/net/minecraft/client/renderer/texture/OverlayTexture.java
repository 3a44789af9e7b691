/* Stand-in of the game API: the hurt/flash overlay; NO_OVERLAY is none. */
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;
}
