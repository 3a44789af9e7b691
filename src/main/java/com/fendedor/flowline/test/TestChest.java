/*
 * Supplies a chest block entity that exposes caller-chosen item, fluid, energy and chemical
 * handlers, so game tests can drive pipes against them. On the mod bus, capability providers are
 * registered for chests and bells. Each provider returns the handler held by the matching test
 * block entity, and returns null for any other block entity. Tests build an instance, place it,
 * and keep their own references to the handlers so they can check the results.
 */
package com.fendedor.flowline.test;

import com.fendedor.flowline.compat.ChemicalCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHooks;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

@EventBusSubscriber(modid = "flowline", bus = EventBusSubscriber.Bus.MOD)
public class TestChest extends ChestBlockEntity {
	@Nullable
	final IItemHandler items;
	@Nullable
	final IFluidHandler fluids;
	@Nullable
	final IEnergyStorage energy;
	/**
	 * This is held as Object so the class has no compile-time link to chemical API types, which
	 * may be missing at runtime.
	 */
	@Nullable
	final Object chemicals;

	/**
	 * The position must already be absolute, because place later removes and sets the block entity
	 * at getBlockPos.
	 */
	TestChest(BlockPos pos, @Nullable IItemHandler items, @Nullable IFluidHandler fluids,
			@Nullable IEnergyStorage energy, @Nullable Object chemicals) {
		super(pos, Blocks.CHEST.defaultBlockState());
		this.items = items;
		this.fluids = fluids;
		this.energy = energy;
		this.chemicals = chemicals;
	}

	/**
	 * Cleared first so a block entity already at this position doesn't shadow the test instance.
	 */
	static void place(GameTestHelper h, BlockPos pos, TestChest chest) {
		h.setBlock(pos, Blocks.CHEST);
		// This uses the chest's stored absolute position, while setBlock takes the test-relative
		// pos. The two must point at the same block.
		h.getLevel().removeBlockEntity(chest.getBlockPos());
		h.getLevel().setBlockEntity(chest);
	}

	/**
	 * Capabilities are registered for every chest, so the registrations only apply while game
	 * tests are enabled.
	 */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void registerCapabilities(RegisterCapabilitiesEvent event) {
		if (!GameTestHooks.isGametestEnabled()) return;

		// Several item providers target CHEST. Each one returns null unless its own test type
		// matches, which leaves the lookup to the other providers. High priority registers these
		// before normal-priority listeners.
		event.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, state, be, side)
				-> be instanceof TestChest test ? test.items : null, Blocks.CHEST);
		event.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, state, be, side)
				-> be instanceof DualUpgradeGameTests.SidedChest chest ? chest.face(side) : null, Blocks.CHEST);
		// The dock is placed as a bell, so its provider is registered on BELL instead of CHEST.
		event.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, state, be, side)
				-> be instanceof AuditGameTests.SwappingDock dock ? dock.items : null, Blocks.BELL);
		event.registerBlock(Capabilities.FluidHandler.BLOCK, (level, pos, state, be, side)
				-> be instanceof TestChest test ? test.fluids : null, Blocks.CHEST);
		event.registerBlock(Capabilities.EnergyStorage.BLOCK, (level, pos, state, be, side)
				-> be instanceof TestChest test ? test.energy : null, Blocks.CHEST);
		// Chemical providers are registered in MekanismTestSupport, so that class loads only when
		// the API is present.
		if (ChemicalCompat.available()) {
			MekanismTestSupport.registerCapabilities(event);
		}
	}
}
