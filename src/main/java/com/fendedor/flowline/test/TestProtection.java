/*
 * Keeps a set of denied player UUIDs that `deny` and `allow` change, and cancels place and break
 * events from those players. The set is static and shared by every test, so a test that denies a
 * player has to allow them again, or later tests with the same UUID are refused too. A concurrent
 * set lets the set be changed and checked from different threads without locking.
 */
package com.fendedor.flowline.test;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/// Protection that says no: block placing and breaking by denied players is
/// cancelled, so tests can check what happens when the world refuses.
@EventBusSubscriber(modid = "flowline")
public final class TestProtection {

    private static final Set<UUID> DENIED = ConcurrentHashMap.newKeySet();

    private TestProtection() {
    }

    static void deny(Entity player) {
        DENIED.add(player.getUUID());
    }

    static void allow(Entity player) {
        DENIED.remove(player.getUUID());
    }

    @SubscribeEvent
    public static void place(BlockEvent.EntityPlaceEvent event) {
        // Place events can come without an entity, and those placements are never cancelled.
        if (event.getEntity() != null && DENIED.contains(event.getEntity().getUUID())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void breaking(BreakBlockEvent event) {
        // Break events are matched by the breaking player's UUID alone.
        if (DENIED.contains(event.getPlayer().getUUID())) {
            event.setCanceled(true);
        }
    }
}
