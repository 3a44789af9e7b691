package com.fendedor.flowline;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.stream.Stream;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

import net.minecraft.gametest.framework.GameTestServer;

/** The mod's own game tests, run on the game test server, each reported as a test. */
class ModGameTests {
    @TestFactory
    Stream<DynamicTest> everyRegisteredGameTestPasses() {
        return ((GameTestServer) GameServer.get()).runTests().stream().map(r -> DynamicTest.dynamicTest(r.id().toString(), () -> {
            if (r.error() != null) fail(r.error().toString(), r.error());
        }));
    }
}
