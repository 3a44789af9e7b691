/*
 * Stand-in of the game API: the screen of a menu: its background, the slots' items and labels; a
 * click on a slot goes to the server (shift: the quick move), and closing it closes the menu.
 */
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

/**
 * Draws no inventory label and ignores clicks off the slots; the game draws that label and drops a
 * carried stack when clicking outside the window.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176, imageHeight = 166;
    protected int leftPos, topPos;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.menu = menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        renderBg(graphics, partialTick, mouseX, mouseY);
        for (Slot slot : menu.slots) if (slot.hasItem()) graphics.item(slot.getItem(), leftPos + slot.x, topPos + slot.y);
        renderLabels(graphics, mouseX, mouseY);
    }

    protected abstract void renderBg(GuiGraphicsExtractor graphics, float partialTick, int mouseX, int mouseY);

    protected void renderLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, leftPos + 8, topPos + 6, 0xFF404040, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (Slot slot : menu.slots) {
            double x = mouseX - leftPos - slot.x, y = mouseY - topPos - slot.y;
            // A slot is hit on its 16 pixels only; the game also counts a pixel around each slot.
            if (x < 0 || x >= 16 || y < 0 || y >= 16) continue;
            minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slot.index, button,
                    hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP, minecraft.player);
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }
}
