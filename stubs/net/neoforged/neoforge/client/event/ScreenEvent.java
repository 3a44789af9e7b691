/* Stand-in of NeoForge: events about screens. */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

import org.jetbrains.annotations.Nullable;

public abstract class ScreenEvent extends Event {
    /** A screen is about to open over the current one (null when none); cancelling keeps the current one. */
    public static class Opening extends ScreenEvent implements ICancellableEvent {
        private final @Nullable Screen currentScreen;
        private final Screen newScreen;

        public Opening(@Nullable Screen currentScreen, Screen newScreen) {
            this.currentScreen = currentScreen;
            this.newScreen = newScreen;
        }

        public @Nullable Screen getCurrentScreen() {
            return currentScreen;
        }

        public Screen getNewScreen() {
            return newScreen;
        }
    }
}
