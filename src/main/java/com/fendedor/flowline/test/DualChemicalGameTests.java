/*
 * Game test holder for the chemical dual-side case, with the test body living in a separate
 * support class. It uses the "empty" template with unprefixed template lookup.
 */
package com.fendedor.flowline.test;

import com.fendedor.flowline.compat.ChemicalCompat;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Per-resource side selection for chemicals: a dual side takes the one gas it is filtered for,
 * while the gas it does not allow is pulled out to the output.
 */
@GameTestHolder("flowline")
@PrefixGameTestTemplate(false)
public final class DualChemicalGameTests {
    // Delegates so the Mekanism classes only load when the API is present; otherwise the test
    // passes right away.
    @GameTest(template = "empty", timeoutTicks = 200)
    public static void dualChemicalSideTakesAllowedGasAndPullsTheRest(GameTestHelper helper) {
        // When ChemicalCompat reports the chemical API available, the scenario runs in full.
        if (ChemicalCompat.available()) {
            DualChemicalSupport.dualChemicalSideTakesAllowedGasAndPullsTheRest(helper);
        } else {
            // Succeeding at once counts the test as passed instead of letting it time out after
            // 200 ticks.
            helper.succeed();
        }
    }
}
