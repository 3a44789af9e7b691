/* Stand-in of the game API: what a resource handler holds (an item or a fluid, without an amount). */
package net.neoforged.neoforge.transfer.resource;

public interface Resource {
    boolean isEmpty();
}
