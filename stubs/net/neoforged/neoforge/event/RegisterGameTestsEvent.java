/* Stand-in of the game API: posted on the mod bus by the game test server so mods register their test environments and tests. */
package net.neoforged.neoforge.event;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGameTestsEvent extends Event implements IModBusEvent {
    private final Map<Identifier, FunctionGameTestInstance> tests;

    /** The tests registered go into the map. */
    public RegisterGameTestsEvent(Map<Identifier, FunctionGameTestInstance> tests) {
        this.tests = tests;
    }

    /** A new environment; its tests run as one batch. */
    public Holder<TestEnvironmentDefinition<?>> registerEnvironment(Identifier name) {
        TestEnvironmentDefinition<?> environment = new TestEnvironmentDefinition<>() {};
        return () -> environment;
    }

    public void registerTest(Identifier name, FunctionGameTestInstance test) {
        tests.put(name, test);
    }
}
