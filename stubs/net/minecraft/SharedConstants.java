/* Stand-in of the game API: the game version and its data version. */
package net.minecraft;

public final class SharedConstants {
    /** The data version this stand-in writes, after 1.21.1's 3955. */
    public static final int DATA_VERSION = 4440;

    private SharedConstants() {
    }

    public record DataVersion(int version) {
    }

    public record WorldVersion(DataVersion dataVersion) {
    }

    public static WorldVersion getCurrentVersion() {
        return new WorldVersion(new DataVersion(DATA_VERSION));
    }
}
