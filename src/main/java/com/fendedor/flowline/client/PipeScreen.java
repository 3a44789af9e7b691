/*
 * Draws the side screen on the client and turns its clicks into requests: the buttons and face
 * cells go through the menu's button ids, the priority and limit steps through SetSideValuePayload
 * and a rule cell through RuleFromCarriedPayload. Its controls are rebuilt from the settings of the
 * menu's copy of the side on every draw and click.
 */
package com.fendedor.flowline.client;

import com.fendedor.flowline.client.ui.Theme;
import com.fendedor.flowline.filter.FilterEntry;
import com.fendedor.flowline.menu.PipeLayout;
import com.fendedor.flowline.menu.PipeMenu;
import com.fendedor.flowline.menu.PipeSideHost;
import com.fendedor.flowline.network.ModNetwork;
import com.fendedor.flowline.network.RuleFromCarriedPayload;
import com.fendedor.flowline.network.SetSideValuePayload;
import com.fendedor.flowline.pipe.PipeBlock;
import com.fendedor.flowline.pipe.SideConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * The Pipe Hub, the side screen of {@link PipeMenu}, laid out by {@link PipeLayout}: the panel with
 * the upgrade bays on the rack and the inventory; the face cells of the pipe's sides, where another
 * side attached to a block opens (menu buttons 4 to 9); the menu's buttons 0 to 3 (redstone mode,
 * distribution, redstone output, overflow); - and + for the priority and the limit; and the rule
 * cells, each taking the stack on the cursor. It shows the settings of the menu's copy of the side,
 * which the server sends.
 */
public class PipeScreen extends AbstractContainerScreen<PipeMenu> {
    private static final String[] BUTTONS = {"redstone", "distribution", "signal", "overflow"};
    private static final String[] FIELDS = {"priority", "limit"};

    private record Control(PipeLayout.Rect rect, Component label, Runnable action) {}

    public PipeScreen(PipeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = PipeLayout.WIDTH;
        imageHeight = PipeLayout.HEIGHT;
    }

    private SideConfig cfg() {
        return menu.host().port().cfg();
    }

    private boolean attached(PipeSideHost host, Direction side) {
        return host.pipe().getBlockState().getValue(PipeBlock.prop(side)).isEndpoint();
    }

    private List<Control> controls() {
        List<Control> controls = new ArrayList<>();
        SideConfig cfg = cfg();
        Object[] shown = {name(cfg.redstone), name(cfg.distribution), name(cfg.signal), cfg.overflow ? "on" : "off"};
        for (int i = 0; i < BUTTONS.length; i++) {
            int id = i;
            controls.add(new Control(row(i, 84, 250), Component.translatable("gui.flowline.pipe." + BUTTONS[i], shown[i]),
                    () -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id)));
        }
        int[] values = {cfg.priority, cfg.limit};
        for (int f = 0; f < FIELDS.length; f++) {
            int field = f, value = values[f];
            controls.add(new Control(row(4 + f, 84, 210), Component.translatable("gui.flowline.pipe." + FIELDS[f], value), () -> {}));
            controls.add(new Control(row(4 + f, 214, 230), Component.literal("-"), () -> send(field, value - 1)));
            controls.add(new Control(row(4 + f, 234, 250), Component.literal("+"), () -> send(field, value + 1)));
        }
        for (int i = 0; i < cfg.ruleCapacity(); i++) {
            int index = i, x = 8 + i % 12 * 20, y = 116 + i / 12 * 12;
            FilterEntry rule = cfg.getEntry(i);
            String id = rule == null ? "+" : rule.target().orElse("#");
            controls.add(new Control(new PipeLayout.Rect(x, y, x + 18, y + 11),
                    Component.literal(id.substring(id.indexOf(':') + 1, Math.min(id.length(), id.indexOf(':') + 4))),
                    () -> ModNetwork.sendToServer(new RuleFromCarriedPayload(menu.containerId, index))));
        }
        return controls;
    }

    private static PipeLayout.Rect row(int row, int left, int right) {
        return new PipeLayout.Rect(left, 18 + row * 16, right, 30 + row * 16);
    }

    private static String name(Enum<?> value) {
        return value.name().toLowerCase(Locale.ROOT);
    }

    /** A limit stays at 0 (none) or more. */
    private void send(int field, int value) {
        ModNetwork.sendToServer(new SetSideValuePayload(menu.containerId, field, field == 1 ? Math.max(0, value) : value));
    }

    @Override
    protected void renderBg(GuiGraphicsExtractor g, float partialTick, int mouseX, int mouseY) {
        int accent = Theme.accent(cfg().type);
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xF0202024);
        fill(g, PipeLayout.RACK, 0xFF2C2C32);
        for (Slot slot : menu.slots) g.fill(leftPos + slot.x, topPos + slot.y, leftPos + slot.x + 16, topPos + slot.y + 16, 0xFF3A3A42);
        if (menu.host() instanceof PipeSideHost host) {
            for (Direction d : Direction.values()) {
                PipeLayout.Rect cell = PipeLayout.faceCell(d);
                fill(g, cell, d == host.side() ? accent : attached(host, d) ? 0xFF5A5A64 : 0xFF2A2A2E);
                g.text(font, Component.literal(d.getName().substring(0, 1).toUpperCase(Locale.ROOT)),
                        leftPos + cell.l() + 5, topPos + cell.t() + 4, 0xFFEEECE8, false);
            }
        }
        for (Control control : controls()) {
            fill(g, control.rect(), 0xFF34343C);
            g.text(font, control.label(), leftPos + control.rect().l() + 2, topPos + control.rect().t() + 2, 0xFFEEECE8, false);
        }
    }

    private void fill(GuiGraphicsExtractor g, PipeLayout.Rect rect, int color) {
        g.fill(leftPos + rect.l(), topPos + rect.t(), leftPos + rect.r(), topPos + rect.b(), color);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        double x = mouseX - leftPos, y = mouseY - topPos;
        for (Control control : controls()) {
            if (!control.rect().contains(x, y)) continue;
            control.action().run();
            return true;
        }
        Direction face = PipeLayout.faceAt(x, y);
        if (face != null && menu.host() instanceof PipeSideHost host) {
            if (face != host.side() && attached(host, face)) minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 4 + face.ordinal());
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
