/* Stand-in of WTHIT's API: the data sent to the client, written as a tag. */
package mcp.mobius.waila.api;

import net.minecraft.nbt.CompoundTag;

public interface IDataWriter {
    CompoundTag raw();
}
