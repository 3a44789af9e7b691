/* Stand-in of the game API: how a game test runs: its environment, its structure, its tick limit, the ticks before its function runs, and whether it must pass. */
package net.minecraft.gametest.framework;

import net.minecraft.resources.Identifier;

public record TestData<E>(E environment, Identifier structure, int maxTicks, int setupTicks, boolean required) {
}
