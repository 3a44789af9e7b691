/* Stand-in of the game API: a game test environment; the stand-in sets none up, and the tests of one environment run as one batch. */
package net.minecraft.gametest.framework;

public interface TestEnvironmentDefinition<T> {
}
