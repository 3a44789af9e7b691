/*
 * Builds a three-block chemical pipe scenario and checks how a dual side and the output side split
 * two gases. Each block is a chest whose block entity is swapped for a GasChest backed by a Tanks
 * instance held by the test. The assertions then read those same Tanks objects directly, so no
 * lookup through the world is needed.
 */
package com.fendedor.flowline.test;

import com.fendedor.flowline.filter.FilterEntry;
import com.fendedor.flowline.pipe.PipeBlockEntity;
import com.fendedor.flowline.registry.ModBlocks;

import mekanism.api.chemical.Chemical;
import mekanism.api.chemical.ChemicalStack;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

final class DualChemicalSupport {
	private DualChemicalSupport() {
	}

	private static void place(GameTestHelper h, BlockPos pos, MekanismTestSupport.Tanks tanks) {
		h.setBlock(pos, Blocks.CHEST);
		BlockPos abs = h.absolutePos(pos);
		// The chest's own block entity is removed first so the GasChest, not a vanilla chest,
		// answers at that position.
		h.getLevel().removeBlockEntity(abs);
		h.getLevel().setBlockEntity(new MekanismTestSupport.GasChest(abs, tanks));
	}

	static void dualChemicalSideTakesAllowedGasAndPullsTheRest(GameTestHelper h) {
		Chemical hydrogen = MekanismTestSupport.gas("hydrogen");
		Chemical oxygen = MekanismTestSupport.gas("oxygen");

		// Source starts with 1000 hydrogen in tank 0. Dual starts with 1000 oxygen in tank 1. Out
		// starts empty.
		var source = new MekanismTestSupport.Tanks(1, 100_000L);
		var dual = new MekanismTestSupport.Tanks(2, 100_000L);
		var out = new MekanismTestSupport.Tanks(2, 100_000L);
		source.setChemicalInTank(0, new ChemicalStack(hydrogen, 1000L));
		dual.setChemicalInTank(1, new ChemicalStack(oxygen, 1000L));

		// The three callbacks place source, dual and output chests at positions chosen by layout.
		PipeBlockEntity pipe = DualUpgradeGameTests.layout(h, (Block) ModBlocks.CHEMICAL_PIPE.get(), p -> place(h, p, source),
				p -> place(h, p, dual), p -> place(h, p, out));
		DualUpgradeGameTests.makeDual(pipe, Direction.EAST);
		pipe.side(Direction.EAST).setEntry(0, FilterEntry.ofItem("mekanism:hydrogen"));
		// Inverting a hydrogen entry lets the output side accept every chemical except hydrogen,
		// so oxygen qualifies and hydrogen does not.
		DualUpgradeGameTests.output(pipe).setEntry(0, FilterEntry.ofItem("mekanism:hydrogen").withInvert(true));

		// Succeeds on the first tick where all three hold, e.g. dual 1000 hydrogen, 0 oxygen, out
		// 1000 oxygen.
		h.succeedWhen(() -> {
			h.assertTrue(dual.amountOf(hydrogen) == 1000L,
					"hydrogen goes into the dual block, got " + dual.amountOf(hydrogen));
			h.assertTrue(dual.amountOf(oxygen) == 0L && out.amountOf(oxygen) == 1000L,
					"its oxygen is pulled out to the output");
			h.assertTrue(out.amountOf(hydrogen) == 0L, "hydrogen never reaches the output");
		});
	}
}
