/* Stand-in of the game API: what the camera sees: a box with a corner in front of it, within 512 blocks. */
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Frustum {
    private final Vec3 camera, look;

    public Frustum(Vec3 camera, Vec3 look) {
        this.camera = camera;
        this.look = look;
    }

    public boolean isVisible(AABB box) {
        for (int i = 0; i < 8; i++) {
            double dx = ((i & 1) == 0 ? box.minX : box.maxX) - camera.x;
            double dy = ((i & 2) == 0 ? box.minY : box.maxY) - camera.y;
            double dz = ((i & 4) == 0 ? box.minZ : box.maxZ) - camera.z;
            if (dx * look.x + dy * look.y + dz * look.z > 0 && dx * dx + dy * dy + dz * dz < 512 * 512) return true;
        }
        return false;
    }
}
