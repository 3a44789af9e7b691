/* Stand-in of the game API: a player: a profile, an inventory with two hands, abilities and the open menu; sneaking, it does not step off an edge. */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends Entity {
    /** How far below the feet ground still holds a sneaking player. */
    private static final double STEP = 0.6;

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

    /** Sneaking on the ground, each horizontal part is cut back by 0.05 until there is ground under the moved box. */
    @Override
    protected Vec3 maybeBackOffFromEdge(Vec3 movement, MoverType type) {
        if (type != MoverType.SELF || movement.y > 0 || !isShiftKeyDown() || !onGround()) return movement;
        double dx = movement.x, dz = movement.z;
        while (dx != 0 && !groundUnder(dx, 0)) dx = backOff(dx);
        while (dz != 0 && !groundUnder(dx, dz)) dz = backOff(dz);
        return new Vec3(dx, movement.y, dz);
    }

    private static double backOff(double d) {
        return Math.abs(d) <= 0.05 ? 0 : d - Math.copySign(0.05, d);
    }

    /** Whether a fall of STEP from the box moved by dx, dz is stopped: asked through collide, so all it meets counts. */
    private boolean groundUnder(double dx, double dz) {
        double x = getX(), z = getZ();
        setPos(x + dx, getY(), z + dz);
        boolean ground = collide(new Vec3(0, -STEP, 0)).y > -STEP;
        setPos(x, getY(), z);
        return ground;
    }

    /** How far the player reaches blocks: 4.5, or 5 in creative. */
    public double blockInteractionRange() {
        return getAbilities().instabuild ? 5.0 : 4.5;
    }

    /** Throws the stack out in front of the player, as an item entity. */
    public @org.jetbrains.annotations.Nullable net.minecraft.world.entity.item.ItemEntity drop(ItemStack stack, boolean includeThrower) {
        if (stack.isEmpty()) return null;
        var item = new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** Whether the game mode lets the player change blocks. */
    public boolean mayBuild() {
        return abilities.mayBuild;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getInventory().getItem(slot(hand));
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        getInventory().setItem(slot(hand), stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    private int slot(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getInventory().getSelectedSlot() : Inventory.SLOT_OFFHAND;
    }

    /** The arm swings; the stand-in draws no arm. */
    public void swing(InteractionHand hand) {
    }

    /** Shows the text in the chat, or above the hotbar. */
    public abstract void displayClientMessage(Component message, boolean actionBar);

    public void closeContainer() {
        doCloseContainer();
    }

    /** Closes the open menu (it hands back what the cursor holds) and goes back to the inventory's. */
    public void doCloseContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }
}
