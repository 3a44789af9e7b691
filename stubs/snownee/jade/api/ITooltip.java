/* Stand-in of Jade's API: the tooltip being built; it collects the lines added. */
package snownee.jade.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ITooltip {
    private final List<Component> lines = new ArrayList<>();

    public void add(Component line) {
        lines.add(line);
    }

    public List<Component> lines() {
        return lines;
    }
}
