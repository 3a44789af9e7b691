/* Stand-in of Jade's API: the common registration; it keeps each server data provider with the class it serves. */
package snownee.jade.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IWailaCommonRegistration {
    private final List<Map.Entry<Class<?>, IServerDataProvider<BlockAccessor>>> blockData = new ArrayList<>();

    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<?> blockOrBlockEntityClass) {
        blockData.add(Map.entry(blockOrBlockEntityClass, provider));
    }

    /** The host's look-up: the providers registered for the block entity's class or a super class. */
    public List<IServerDataProvider<BlockAccessor>> blockDataProviders(Object blockEntity) {
        return blockData.stream().filter(e -> e.getKey().isInstance(blockEntity)).map(Map.Entry::getValue).toList();
    }
}
