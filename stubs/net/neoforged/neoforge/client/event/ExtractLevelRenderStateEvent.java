/* Stand-in of NeoForge: posted each frame while the level's render state is taken, with the camera and what it sees. */
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.culling.Frustum;
import net.neoforged.bus.api.Event;

public class ExtractLevelRenderStateEvent extends Event {
    private final Camera camera;
    private final Frustum frustum;

    public ExtractLevelRenderStateEvent(Camera camera, Frustum frustum) {
        this.camera = camera;
        this.frustum = frustum;
    }

    public Camera getCamera() {
        return camera;
    }

    public Frustum getFrustum() {
        return frustum;
    }
}
