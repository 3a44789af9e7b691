/* Stand-in of Jade's API: the plugin settings handed to providers (none are read). */
package snownee.jade.api.config;

public interface IPluginConfig {
}
