package com.fendedor.flowline.compat.wthit;

import com.fendedor.flowline.compat.PipeSideInfo;
import com.fendedor.flowline.pipe.PipeBlock;
import com.fendedor.flowline.pipe.PipeBlockEntity;

import mcp.mobius.waila.api.IBlockAccessor;
import mcp.mobius.waila.api.IBlockComponentProvider;
import mcp.mobius.waila.api.IDataProvider;
import mcp.mobius.waila.api.IDataWriter;
import mcp.mobius.waila.api.IPluginConfig;
import mcp.mobius.waila.api.IRegistrar;
import mcp.mobius.waila.api.IServerAccessor;
import mcp.mobius.waila.api.ITooltip;
import mcp.mobius.waila.api.IWailaPlugin;
import mcp.mobius.waila.api.TooltipPosition;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.BlockHitResult;

public class FlowlineWthitPlugin implements IWailaPlugin, IBlockComponentProvider, IDataProvider<PipeBlockEntity> {
    @Override
    public void register(IRegistrar registrar) {
        registrar.addBlockData(this, PipeBlockEntity.class);
        registrar.addComponent(this, TooltipPosition.BODY, PipeBlock.class);
    }

    @Override
    public void appendData(IDataWriter data, IServerAccessor<PipeBlockEntity> accessor, IPluginConfig config) {
        PipeBlockEntity pipe = accessor.getTarget();
        if (!(accessor.getHitResult() instanceof BlockHitResult bhr)) return;
        Direction side = PipeBlock.sideFromHit(bhr, pipe.m_58899_());
        data.raw().m_128365_("flowline", PipeSideInfo.collect(pipe, side));
    }

    @Override
    public void appendBody(ITooltip tooltip, IBlockAccessor accessor, IPluginConfig config) {
        CompoundTag tag = accessor.getData().raw().m_128469_("flowline");
        PipeSideInfo.lines(tag).forEach(tooltip::addLine);
    }
}
