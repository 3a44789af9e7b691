/* Stand-in of WTHIT's API: adds lines to the tooltip of a block, on the client. */
package mcp.mobius.waila.api;

public interface IBlockComponentProvider {
    default void appendBody(ITooltip tooltip, IBlockAccessor accessor, IPluginConfig config) {
    }
}
