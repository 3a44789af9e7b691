/* Stand-in of WTHIT's API: the data the server sent, read as a tag. */
package mcp.mobius.waila.api;

import net.minecraft.nbt.CompoundTag;

public interface IDataReader {
    CompoundTag raw();
}
