/* Stand-in of Jade's API: the client registration; it keeps each tooltip provider with the block class it serves. */
package snownee.jade.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;

public class IWailaClientRegistration {
    private final List<Map.Entry<Class<?>, IComponentProvider<BlockAccessor>>> blockComponents = new ArrayList<>();

    public void registerBlockComponent(IComponentProvider<BlockAccessor> provider, Class<? extends Block> blockClass) {
        blockComponents.add(Map.entry(blockClass, provider));
    }

    /** The host's look-up: the providers registered for the block's class or a super class. */
    public List<IComponentProvider<BlockAccessor>> blockComponents(Block block) {
        return blockComponents.stream().filter(e -> e.getKey().isInstance(block)).map(Map.Entry::getValue).toList();
    }
}
