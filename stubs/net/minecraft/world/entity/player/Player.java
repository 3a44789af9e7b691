/* Stand-in of the game API: a player: a profile, an inventory with two hands, abilities and the open menu. */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    /** The menu open now; the inventory's own while no other is. */
    public AbstractContainerMenu containerMenu = inventoryMenu;

    protected Player(Level level, GameProfile profile) {
        super(level, 0.6f, 1.8f);
        uuid = profile.id();
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** Whether the game mode lets the player change blocks. */
    public boolean mayBuild() {
        return abilities.mayBuild;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return inventory.getItem(slot(hand));
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(slot(hand), stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    private int slot(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.SLOT_OFFHAND;
    }

    /** Shows the text in the chat, or above the hotbar. */
    public abstract void displayClientMessage(Component message, boolean actionBar);

    /** Closes the open menu (it hands back what the cursor holds) and goes back to the inventory's. */
    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }
}
