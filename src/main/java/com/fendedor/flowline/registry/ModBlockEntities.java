package com.fendedor.flowline.registry;

import com.fendedor.flowline.pipe.PipeBlockEntity;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities {

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "flowline");

    public static final RegistryObject<BlockEntityType<PipeBlockEntity>> PIPE =
            BLOCK_ENTITIES.register("pipe", () -> BlockEntityType.Builder.m_155273_(
                    PipeBlockEntity::new,
                    ModBlocks.pipes().stream().map(RegistryObject::get).toArray(Block[]::new)).m_58966_(null));

    private ModBlockEntities() { }
}
