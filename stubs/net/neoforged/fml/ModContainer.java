/* Stand-in of the game API: the loader's handle on a loaded mod. */
package net.neoforged.fml;

public class ModContainer {
}
