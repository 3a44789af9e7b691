/* Stand-in of the game API: how a batch of vertices is drawn, by name and texture; equal when both are. */
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public record RenderType(String name, @Nullable Identifier texture) {
}
