/* Stand-in of the game API: a game test whose body is a function of the TEST_FUNCTION registry, found by its key when the test runs. */
package net.minecraft.gametest.framework;

import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class FunctionGameTestInstance {
    private final ResourceKey<Consumer<GameTestHelper>> function;
    private final TestData<Holder<TestEnvironmentDefinition<?>>> info;

    public FunctionGameTestInstance(ResourceKey<Consumer<GameTestHelper>> function, TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        this.function = function;
        this.info = info;
    }

    public TestData<Holder<TestEnvironmentDefinition<?>>> info() {
        return info;
    }

    public void run(GameTestHelper helper) {
        Consumer<GameTestHelper> body = BuiltInRegistries.TEST_FUNCTION.getValue(function.identifier());
        if (body == null) throw new IllegalStateException("No test function " + function.identifier());
        body.accept(helper);
    }
}
