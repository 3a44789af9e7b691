/* Stand-in of WTHIT's API: the plugin settings handed to providers (none are read). */
package mcp.mobius.waila.api;

public interface IPluginConfig {
}
