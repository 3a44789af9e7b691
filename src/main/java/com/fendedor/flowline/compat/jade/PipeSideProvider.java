/*
 * Jade's block provider for pipes, registered by FlowlineJadePlugin. On the server it stores
 * PipeSideInfo of the side picked from the hit under the "flowline" key; on the client it adds that
 * tag's lines to the tooltip.
 */
package com.fendedor.flowline.compat.jade;

import com.fendedor.flowline.compat.PipeSideInfo;
import com.fendedor.flowline.pipe.PipeBlock;
import com.fendedor.flowline.pipe.PipeBlockEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/** Jade's view of the pipe side looked at: the server sends its state, the tooltip shows it. */
public enum PipeSideProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
    INSTANCE;

    private static final Identifier UID = Identifier.fromNamespaceAndPath("flowline", "pipe_side");

    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
        PipeBlockEntity pipe = (PipeBlockEntity) accessor.getBlockEntity();
        data.put("flowline", PipeSideInfo.collect(pipe, PipeBlock.sideFromHit(accessor.getHitResult(), accessor.getPosition())));
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        PipeSideInfo.lines(accessor.getServerData().getCompoundOrEmpty("flowline")).forEach(tooltip::add);
    }

    @Override
    public Identifier getUid() {
        return UID;
    }
}
