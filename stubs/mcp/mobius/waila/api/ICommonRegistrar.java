/* Stand-in of WTHIT's API: the common registrar; it keeps each data provider with the class it serves. */
package mcp.mobius.waila.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;

public class ICommonRegistrar {
    private final List<Map.Entry<Class<?>, IDataProvider<?>>> blockData = new ArrayList<>();

    public <T, BE extends BlockEntity> void blockData(IDataProvider<BE> provider, Class<T> clazz) {
        blockData.add(Map.entry(clazz, provider));
    }

    /** The host's look-up: the providers registered for the block entity's class or a super class. */
    @SuppressWarnings("unchecked")
    public <BE extends BlockEntity> List<IDataProvider<BE>> dataProviders(BE blockEntity) {
        return blockData.stream().filter(e -> e.getKey().isInstance(blockEntity)).map(e -> (IDataProvider<BE>) e.getValue()).toList();
    }
}
