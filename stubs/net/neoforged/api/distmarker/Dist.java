/* Stand-in of the game API: the two sides code can run on; the stand-in runs as a dedicated server. */
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
