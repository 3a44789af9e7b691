/* Stand-in of the game API: what moves an entity; SELF is its own motion. */
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
