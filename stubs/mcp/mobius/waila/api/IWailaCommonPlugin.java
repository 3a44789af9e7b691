/* Stand-in of WTHIT's API: the common entrypoint of a plugin. */
package mcp.mobius.waila.api;

public interface IWailaCommonPlugin {
    void register(ICommonRegistrar registrar);
}
