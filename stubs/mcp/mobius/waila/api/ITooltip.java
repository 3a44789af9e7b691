/* Stand-in of WTHIT's API: the tooltip being built; it collects the lines added. */
package mcp.mobius.waila.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ITooltip {
    private final List<Component> lines = new ArrayList<>();

    public void addLine(Component line) {
        lines.add(line);
    }

    public List<Component> lines() {
        return lines;
    }
}
