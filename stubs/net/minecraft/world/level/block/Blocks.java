/* Stand-in of the game API: the vanilla blocks the mod uses, registered under minecraft ids. */
package net.minecraft.world.level.block;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", AirBlock::new);
    public static final Block STONE = register("stone", Block::new);
    public static final Block DIRT = register("dirt", Block::new);
    public static final Block SAND = register("sand", Block::new);
    public static final Block CHEST = register("chest", ChestBlock::new);
    public static final Block REDSTONE_BLOCK = register("redstone_block", PoweredBlock::new);

    private Blocks() {
    }

    private static Block register(String name, Function<BlockBehaviour.Properties, Block> factory) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        // Every block here gets bare default properties, unlike the game, where stone, for
        // example, has its own hardness and sound.
        return Registry.register(BuiltInRegistries.BLOCK, key, factory.apply(BlockBehaviour.Properties.of().setId(key)));
    }
}
