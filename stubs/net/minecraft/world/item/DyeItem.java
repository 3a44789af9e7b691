/* Stand-in of the game API: a dye; its colour is its DYE data component. */
package net.minecraft.world.item;

public class DyeItem extends Item {
    public DyeItem(Properties properties) {
        super(properties);
    }
}
