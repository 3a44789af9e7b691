/*
 * Hooks pipe tooltips into Jade. The common registration makes PipeSideProvider the server-side
 * data provider for PipeBlockEntity, and the client registration draws that same provider on
 * PipeBlock.
 */
package com.fendedor.flowline.compat.jade;

import com.fendedor.flowline.pipe.PipeBlock;
import com.fendedor.flowline.pipe.PipeBlockEntity;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

@WailaPlugin
public class FlowlineJadePlugin implements IWailaPlugin {
    @Override
    public void register(IWailaCommonRegistration reg) {
        reg.registerBlockDataProvider(PipeSideProvider.INSTANCE, PipeBlockEntity.class);
    }

    @Override
    public void registerClient(IWailaClientRegistration reg) {
        // The client side is keyed by block class, while the data side is keyed by block entity
        // class.
        reg.registerBlockComponent(PipeSideProvider.INSTANCE, PipeBlock.class);
    }
}
