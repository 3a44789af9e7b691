/* Stand-in of the game API: the particle kinds the mod uses. */
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleType BLOCK = new ParticleType("block");

    private ParticleTypes() {
    }

    public record ParticleType(String name) {
    }
}
