/* Stand-in of Jade's API: writes, on the server, the data the client's tooltip reads. */
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;

public interface IServerDataProvider<T> extends IJadeProvider {
    void appendServerData(CompoundTag data, T accessor);
}
