/*
 * The container menu behind the side screen, for a block pipe side or a curved end (SideHost). It
 * lays out six upgrade slots and the player's inventory, applies the screen's buttons, values and
 * rule requests to the side, and on the server sends the side's settings in a SideSettingsPayload
 * when they change. The client's copy reads its host from the open data.
 */
package com.fendedor.flowline.menu;

import com.fendedor.flowline.curved.Anchor;
import com.fendedor.flowline.curved.CurvedEnd;
import com.fendedor.flowline.filter.FilterEntry;
import com.fendedor.flowline.network.ModNetwork;
import com.fendedor.flowline.network.SideSettingsPayload;
import com.fendedor.flowline.pipe.Distribution;
import com.fendedor.flowline.pipe.PipeBlock;
import com.fendedor.flowline.pipe.PipeBlockEntity;
import com.fendedor.flowline.pipe.PipeType;
import com.fendedor.flowline.pipe.Port;
import com.fendedor.flowline.pipe.RedstoneMode;
import com.fendedor.flowline.pipe.RedstoneOutput;
import com.fendedor.flowline.pipe.SideConfig;
import com.fendedor.flowline.registry.ModMenus;
import com.fendedor.flowline.util.ComponentData;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The side screen's menu: the side's six upgrade slots, then the player's inventory and hotbar.
 * Buttons: 0 redstone mode, 1 distribution, 2 redstone output, 3 overflow (the wrench sets the
 * mode); 4 to 9 open the pipe's side of that Direction ordinal, when it is attached to a block.
 * Values ({@link #setValue}): 0 priority, 1 limit. The server's menu sends the side's settings to
 * the client's copy whenever they change ({@link #broadcastChanges}); the screen shows the copy's.
 */
public class PipeMenu extends AbstractContainerMenu {
    private static final int UPGRADES = 6;

    private final SideHost host;
    private final Player player;
    /** The settings last sent to the client's copy. */
    private CompoundTag sent = new CompoundTag();

    public PipeMenu(int id, Inventory inventory, PipeBlockEntity pipe, Direction side) {
        this(id, inventory, new PipeSideHost(pipe, side));
    }

    /** The client's copy, from the host's open data. */
    public PipeMenu(int id, Inventory inventory, RegistryFriendlyByteBuf data) {
        this(id, inventory, readHost(inventory.player.level(), data));
    }

    private PipeMenu(int id, Inventory inventory, SideHost host) {
        super(ModMenus.PIPE.get(), id);
        this.host = host;
        this.player = inventory.player;
        for (int i = 0; i < UPGRADES; i++) {
            PipeLayout.Rect bay = PipeLayout.bay(i);
            addSlot(new Slot(host.upgrades(), host.upgradeSlot(i), bay.l(), bay.t()) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return host.accepts(stack);
                }

                @Override
                public int getMaxStackSize() {
                    return 1;
                }
            });
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, 9 + row * 9 + col,
                        PipeLayout.INVENTORY_X + col * 18, PipeLayout.INVENTORY_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, PipeLayout.INVENTORY_X + col * 18, PipeLayout.HOTBAR_Y));
        }
    }

    /** What the menu is bound to (the client's copy: its view of it). */
    public SideHost host() {
        return host;
    }

    /** Opens the side's screen for the player; the client rebuilds the host from its open data. */
    public static void open(ServerPlayer player, SideHost host, Component title) {
        player.openMenu(new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return title;
            }

            @Override
            public AbstractContainerMenu createMenu(int id, Inventory inventory, Player p) {
                return new PipeMenu(id, inventory, host);
            }
        }, host::writeOpenData);
    }

    /** Kind 0: the block pipe's side; kind 1: a curved end, of which the client makes a copy. */
    private static SideHost readHost(Level level, FriendlyByteBuf data) {
        byte kind = data.readByte();
        if (kind == PipeSideHost.KIND) {
            BlockPos pos = data.readBlockPos();
            return new PipeSideHost((PipeBlockEntity) level.getBlockEntity(pos), data.readEnum(Direction.class));
        }
        return new EndView(level, new CurvedEnd(data.readVarLong(), data.readEnum(PipeType.class),
                new Anchor.BlockFace(data.readBlockPos(), data.readEnum(Direction.class)), () -> {}));
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        CompoundTag settings = host.port().cfg().save();
        if (!(player instanceof ServerPlayer server) || settings.equals(sent)) return;
        sent = settings;
        ModNetwork.sendToPlayer(server, new SideSettingsPayload(containerId, settings));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack moved = stack.copy();
        // Upgrades go back to the player, hotbar first; anything else tries the upgrade slots.
        boolean any = index < UPGRADES ? moveItemStackTo(stack, UPGRADES, slots.size(), true)
                : moveItemStackTo(stack, 0, UPGRADES, false);
        if (!any) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.set(ItemStack.EMPTY);
        else slot.setChanged();
        return moved;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id >= 4 && id < 10) return openSide(player, Direction.values()[id - 4]);
        SideConfig cfg = host.port().cfg();
        switch (id) {
            case 0 -> cfg.redstone = next(RedstoneMode.values(), cfg.redstone);
            case 1 -> cfg.distribution = next(Distribution.values(), cfg.distribution);
            case 2 -> cfg.signal = next(RedstoneOutput.values(), cfg.signal);
            case 3 -> cfg.overflow = !cfg.overflow;
            default -> {
                return false;
            }
        }
        host.changed();
        return true;
    }

    /** Another side of the block pipe, when it is attached to a block. */
    private boolean openSide(Player player, Direction side) {
        if (!(host instanceof PipeSideHost pipeSide) || side == pipeSide.side() || !(player instanceof ServerPlayer server)
                || !pipeSide.pipe().getBlockState().getValue(PipeBlock.prop(side)).isEndpoint()) return false;
        PipeBlock.openSide(server, pipeSide.pipe(), side);
        return true;
    }

    /** Sets a number of the side: field 0 the priority, 1 the limit. */
    public void setValue(int field, int value) {
        SideConfig cfg = host.port().cfg();
        switch (field) {
            case 0 -> cfg.priority = value;
            case 1 -> cfg.limit = value;
            default -> {
                return;
            }
        }
        host.changed();
    }

    /**
     * A rule for the carried stack: it replaces the rule at index, or takes the first free
     * position when there is none there. Nothing when the stack names nothing or no position is
     * free.
     */
    public void ruleFromCarried(int index) {
        Port port = host.port();
        SideConfig cfg = port.cfg();
        String id = FilterEntry.idOf(port.type(), getCarried());
        if (id == null) return;
        int at = index >= 0 && index < cfg.ruleCapacity() && cfg.getEntry(index) != null ? index : -1;
        for (int i = 0; at < 0 && i < cfg.ruleCapacity(); i++) if (cfg.getEntry(i) == null) at = i;
        if (at < 0) return;
        FilterEntry rule = FilterEntry.ofItem(id);
        // a sample that carries components (a name, damage, ...) makes a rule for just those
        CompoundTag components = ComponentData.of(getCarried());
        cfg.setEntry(at, components.isEmpty() || rule.isFluidRule(port.type()) ? rule : rule.withComponents(components));
        host.changed();
    }

    @Override
    public boolean stillValid(Player player) {
        return host.stillValid(player);
    }

    private static <E extends Enum<E>> E next(E[] values, E value) {
        return values[(value.ordinal() + 1) % values.length];
    }

    /**
     * The client's view of a curved end: a copy of the end, whose settings and upgrade slots the
     * server's menu sends.
     */
    record EndView(Level level, CurvedEnd end) implements SideHost {
        @Override
        public Port port() {
            return end;
        }

        @Override
        public Container upgrades() {
            return end.upgrades();
        }

        @Override
        public BlockPos pos() {
            return end.block();
        }

        @Override
        public Direction side() {
            return end.access();
        }

        @Override
        public int upgradeSlot(int index) {
            return index;
        }

        /** The server decides what goes in. */
        @Override
        public boolean accepts(ItemStack stack) {
            return false;
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }

        @Override
        public void changed() {
        }

        @Override
        public void writeOpenData(FriendlyByteBuf buffer) {
            throw new UnsupportedOperationException("only the server opens menus");
        }
    }
}
