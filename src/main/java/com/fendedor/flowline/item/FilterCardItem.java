/*
 * The filter card, registered by ModItems. On a pipe side that faces a block it copies the side's
 * rules into the card's CARD component while sneaking, or else pastes them, and tells the player in
 * the action bar. PipeBlock lets it act on the face, and CurveEdits applies it to curved ends
 * through useOnConfig.
 */
package com.fendedor.flowline.item;

import com.fendedor.flowline.pipe.Conn;
import com.fendedor.flowline.pipe.PipeBlock;
import com.fendedor.flowline.pipe.PipeBlockEntity;
import com.fendedor.flowline.pipe.PipeType;
import com.fendedor.flowline.pipe.SideConfig;
import com.fendedor.flowline.registry.ModComponents;
import com.fendedor.flowline.util.Messages;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Carries filter rules from side to side: used while sneaking it copies a side's rules, otherwise
 * it pastes them over the side's. Only the rules travel, not the upgrades or other settings.
 */
public class FilterCardItem extends Item {
    public FilterCardItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (!(level.getBlockEntity(context.getClickedPos()) instanceof PipeBlockEntity pipe)) return InteractionResult.PASS;
        Direction side = PipeBlock.sideFromHit(context);
        return useOnPipe(pipe, side, level.getBlockState(context.getClickedPos()).getValue(PipeBlock.prop(side)),
                context.getPlayer(), context.getHand(), context.getItemInHand());
    }

    /** Works on a side that faces a block, the only kind whose rules count. */
    public InteractionResult useOnPipe(PipeBlockEntity pipe, Direction side, Conn conn, Player player, InteractionHand hand, ItemStack card) {
        if (!conn.isEndpoint()) return InteractionResult.PASS;
        if (player instanceof ServerPlayer server) {
            SideConfig cfg = pipe.side(side);
            useOnConfig(cfg, cfg.type, Component.translatable("direction.flowline." + side.getName()), server, card, pipe::setChanged);
        }
        return InteractionResult.SUCCESS;
    }

    /** Copies (sneaking) or pastes the rules of one side's config; changed runs after a paste. */
    public static void useOnConfig(SideConfig cfg, PipeType type, Component sideName, ServerPlayer player, ItemStack card, Runnable changed) {
        if (!type.hasFilter()) return;
        if (player.isShiftKeyDown()) {
            CompoundTag data = new CompoundTag();
            ListTag rules = cfg.saveRules();
            data.put("rules", rules);
            card.set(ModComponents.CARD.get(), data);
            Messages.show(player, Component.translatable("message.flowline.card.copied", rules.size(), sideName), true);
            return;
        }
        CompoundTag data = card.get(ModComponents.CARD.get());
        if (data == null) {
            Messages.show(player, Component.translatable("message.flowline.card.blank"), true);
            return;
        }
        ListTag rules = data.getListOrEmpty("rules");
        cfg.loadRules(rules);
        changed.run();
        Messages.show(player, Component.translatable("message.flowline.card.pasted", rules.size(), sideName), true);
    }
}
