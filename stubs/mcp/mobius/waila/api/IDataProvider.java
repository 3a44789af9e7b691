/* Stand-in of WTHIT's API: writes, on the server, the data the client's tooltip reads. */
package mcp.mobius.waila.api;

public interface IDataProvider<T> {
    void appendData(IDataWriter data, IServerAccessor<T> accessor, IPluginConfig config);
}
