/*
 * Holds the mod's three key mappings in their own category: BUILD on B, OPTIONS on R and NO_SNAP on
 * left Alt. FlowlineClient registers them; OffhandPipe, CurveInput, OptionWheel and CurveHudOverlay
 * read them.
 */
package com.fendedor.flowline.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

/** The mod's key mappings; FlowlineClient registers them. */
public final class Keys {
    private static final KeyMapping.Category CATEGORY =
            KeyMapping.Category.register(Identifier.fromNamespaceAndPath("flowline", "flowline"));

    /** Switches a pipe in the offhand between building block pipes and drawing curves. */
    public static final KeyMapping BUILD =
            new KeyMapping("key.flowline.build", InputConstants.Type.KEYSYM, InputConstants.KEY_B, CATEGORY);
    /** Held: the option wheel over the aimed curve. */
    public static final KeyMapping OPTIONS =
            new KeyMapping("key.flowline.options", InputConstants.Type.KEYSYM, InputConstants.KEY_R, CATEGORY);
    /** Held: curve points follow the aim, off the snap grid. */
    public static final KeyMapping NO_SNAP =
            new KeyMapping("key.flowline.no_snap", InputConstants.Type.KEYSYM, InputConstants.KEY_LALT, CATEGORY);

    private Keys() {}
}
