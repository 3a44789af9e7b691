/* Stand-in of the game API: what the GUI draws in a frame, kept in order (the stand-in renders nothing). */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    /** One thing drawn: "fill", an item id with its count, or a text; at x, y in its ARGB colour. */
    public record Drawn(String what, int x, int y, int color) {
    }

    public final List<Drawn> drawn = new ArrayList<>();
    private final int width, height;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        drawn.add(new Drawn("fill", x1, y1, color));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        drawn.add(new Drawn(text.getString(), x, y, color));
    }

    public void item(ItemStack stack, int x, int y) {
        drawn.add(new Drawn(stack.getCount() + " " + stack.getItem(), x, y, -1));
    }

    /** The host's part: the texts drawn. */
    public List<String> texts() {
        return drawn.stream().filter(d -> !d.what().equals("fill")).map(Drawn::what).toList();
    }
}
