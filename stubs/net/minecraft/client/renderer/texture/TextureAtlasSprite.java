/* Stand-in of the game API: a sprite's square in its atlas, as fractions of the atlas. */
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier name, float u0, float u1, float v0, float v1) {
    /** The atlas u at a fraction (0 to 1) across the sprite. */
    public float getU(float f) {
        return u0 + (u1 - u0) * f;
    }

    public float getV(float f) {
        return v0 + (v1 - v0) * f;
    }
}
