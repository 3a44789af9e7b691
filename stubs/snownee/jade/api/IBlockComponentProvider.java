/* Stand-in of Jade's API: a tooltip provider for blocks. */
package snownee.jade.api;

public interface IBlockComponentProvider extends IComponentProvider<BlockAccessor> {
}
