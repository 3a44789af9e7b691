/* Stand-in of WTHIT's API: the client entrypoint of a plugin. */
package mcp.mobius.waila.api;

public interface IWailaClientPlugin {
    void register(IClientRegistrar registrar);
}
