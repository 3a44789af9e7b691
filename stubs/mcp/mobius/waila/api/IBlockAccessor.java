/* Stand-in of WTHIT's API: the block looked at, as the host hands it to tooltip providers; it carries the server's data. */
package mcp.mobius.waila.api;

public class IBlockAccessor {
    private final IDataReader data;

    public IBlockAccessor(IDataReader data) {
        this.data = data;
    }

    public IDataReader getData() {
        return data;
    }
}
