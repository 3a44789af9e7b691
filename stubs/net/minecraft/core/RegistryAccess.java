/* Stand-in of the game API: every registry, as the server or the built-in registries hold them. */
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess BUILT_IN = new RegistryAccess() {
    };

    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return BUILT_IN;
    }
}
