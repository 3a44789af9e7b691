/* Stand-in of Jade's API: a provider, named by its id. */
package snownee.jade.api;

import net.minecraft.resources.Identifier;

public interface IJadeProvider {
    Identifier getUid();
}
