/*
 * Feeds pipe tooltips to WTHIT. On the server it computes side info for the aimed pipe and stores
 * it under the "flowline" key; on the client it reads that key back and adds each line to the
 * tooltip body. One instance serves as both the data provider and the body component.
 */
package com.fendedor.flowline.compat.wthit;

import com.fendedor.flowline.compat.PipeSideInfo;
import com.fendedor.flowline.pipe.PipeBlock;
import com.fendedor.flowline.pipe.PipeBlockEntity;

import mcp.mobius.waila.api.IBlockAccessor;
import mcp.mobius.waila.api.IBlockComponentProvider;
import mcp.mobius.waila.api.IClientRegistrar;
import mcp.mobius.waila.api.ICommonRegistrar;
import mcp.mobius.waila.api.IDataProvider;
import mcp.mobius.waila.api.IDataWriter;
import mcp.mobius.waila.api.IPluginConfig;
import mcp.mobius.waila.api.IServerAccessor;
import mcp.mobius.waila.api.ITooltip;
import mcp.mobius.waila.api.IWailaClientPlugin;
import mcp.mobius.waila.api.IWailaCommonPlugin;

import net.minecraft.world.phys.BlockHitResult;

public class FlowlineWthitPlugin implements IWailaCommonPlugin, IWailaClientPlugin, IBlockComponentProvider, IDataProvider<PipeBlockEntity> {
    @Override
    public void register(ICommonRegistrar registrar) {
        registrar.blockData(this, PipeBlockEntity.class);
    }

    @Override
    public void register(IClientRegistrar registrar) {
        registrar.body(this, PipeBlock.class);
    }

    @Override
    public void appendData(IDataWriter data, IServerAccessor<PipeBlockEntity> accessor, IPluginConfig config) {
        PipeBlockEntity pipe = accessor.getTarget();
        // Without a block hit there is no face to resolve, so nothing is written and the client
        // falls back to an empty compound.
        if (!(accessor.getHitResult() instanceof BlockHitResult bhr)) return;
        // The aimed side is worked out from the hit location relative to the pipe's block
        // position.
        data.raw().put("flowline", PipeSideInfo.collect(pipe, PipeBlock.sideFromHit(bhr, pipe.getBlockPos())));
    }

    @Override
    public void appendBody(ITooltip tooltip, IBlockAccessor accessor, IPluginConfig config) {
        PipeSideInfo.lines(accessor.getData().raw().getCompoundOrEmpty("flowline")).forEach(tooltip::addLine);
    }
}
