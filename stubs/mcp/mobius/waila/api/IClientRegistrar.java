/* Stand-in of WTHIT's API: the client registrar; it keeps each tooltip body provider with the class it serves. */
package mcp.mobius.waila.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IClientRegistrar {
    private final List<Map.Entry<Class<?>, IBlockComponentProvider>> body = new ArrayList<>();

    public <T> void body(IBlockComponentProvider provider, Class<T> clazz) {
        body.add(Map.entry(clazz, provider));
    }

    /** The host's look-up: the body providers registered for the block's class or a super class. */
    public List<IBlockComponentProvider> bodyProviders(Object block) {
        return body.stream().filter(e -> e.getKey().isInstance(block)).map(Map.Entry::getValue).toList();
    }
}
