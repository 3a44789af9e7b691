/* Stand-in of the game API: an atlas of 16-pixel sprites in a 1024-pixel square, placed in the order they are first asked for. */
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public class TextureAtlas {
    public static final Identifier LOCATION_BLOCKS = Identifier.withDefaultNamespace("textures/atlas/blocks.png");
    private static final int PER_ROW = 64;

    private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlasSprite getSprite(Identifier id) {
        return sprites.computeIfAbsent(id, i -> {
            int n = sprites.size();
            float u = (n % PER_ROW) / (float) PER_ROW, v = (n / PER_ROW) / (float) PER_ROW;
            return new TextureAtlasSprite(i, u, u + 1f / PER_ROW, v, v + 1f / PER_ROW);
        });
    }
}
