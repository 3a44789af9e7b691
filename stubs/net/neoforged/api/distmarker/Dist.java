/* Stand-in of the game API: the two sides code can run on; the stand-in runs as the side the mixin loader was started with (see StandInLauncher.dist). */
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
