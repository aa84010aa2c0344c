/*
 * Removes twelve listed Cobblemon candy items from players by replacing any banned stack with an
 * empty one, whatever its count. Slots of a player's open menu are checked on join and on every
 * server tick. The full inventory and ender chest are swept on join and once every
 * SWEEP_EVERY_TICKS ticks. register fills BANNED_ITEM_IDS and also installs both listeners.
 */
package org.zenvotix.server.cobblemon;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1263;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class HyperTrainingDisabler {

    private static final int SWEEP_EVERY_TICKS = 20; // 1s
    /**
     * Shared across ticks; it counts up to SWEEP_EVERY_TICKS and is then reset, so full sweeps
     * fall on the 20th, 40th, 60th tick after registration, and so on.
     */
    private static int tickCounter = 0;

    /**
     * Filled only by ban; isBanned reads it for each stack it checks.
     */
    private static final Set<class_2960> BANNED_ITEM_IDS = new HashSet<>();

    private HyperTrainingDisabler() {}

    public static void register() {
        // Ban individual candies
        ban("cobblemon", "courage_candy");
        ban("cobblemon", "health_candy");
        ban("cobblemon", "mighty_candy");
        ban("cobblemon", "quick_candy");
        ban("cobblemon", "smart_candy");
        ban("cobblemon", "tough_candy");
        ban("cobblemon", "brittle_candy");
        ban("cobblemon", "coward_candy");
        ban("cobblemon", "numb_candy");
        ban("cobblemon", "sickly_candy");
        ban("cobblemon", "slow_candy");
        ban("cobblemon", "weak_candy");

        // When player joins, purge inventories
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Both purges run on join, so banned items a player brings in go before the first
            // timed sweep.
            class_3222 player = handler.field_14140;
            if (player != null) {
                purgePlayer(player);
                purgeOpenMenu(player);
            }
        });

        // Sweep once per second + sweep open containers once per tick
        ServerTickEvents.END_SERVER_TICK.register(HyperTrainingDisabler::onEndServerTick);
    }

    private static void ban(String namespace, String path) {
        BANNED_ITEM_IDS.add(class_2960.method_60655(namespace, path));
    }

    private static void onEndServerTick(MinecraftServer server) {
        tickCounter++;

        // Light-weight: purge open menu slots only
        for (class_3222 player : server.method_3760().method_14571()) {
            purgeOpenMenu(player);
        }

        // Heavier: full inventory sweep once per second
        if (tickCounter < SWEEP_EVERY_TICKS) return;
        // Reset on reaching 20, so the next full sweep comes 20 ticks later.
        tickCounter = 0;

        for (class_3222 player : server.method_3760().method_14571()) {
            purgePlayer(player);
        }
    }

    private static void purgePlayer(class_3222 player) {
        if (player == null) return;

        // Player inventory (main + hotbar + armor + offhand)
        class_1661 inv = player.method_31548();
        // Covers every slot index the inventory reports, not only main storage.
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (isBanned(stack)) {
                inv.method_5447(i, class_1799.field_8037);
            }
        }

        // Ender chest
        class_1263 ender = player.method_7274();
        for (int i = 0; i < ender.method_5439(); i++) {
            class_1799 stack = ender.method_5438(i);
            if (isBanned(stack)) {
                ender.method_5447(i, class_1799.field_8037);
            }
        }

        // Force sync
        player.field_7498.method_7623();
        player.field_7512.method_7623();
    }

    private static void purgeOpenMenu(class_3222 player) {
        if (player == null) return;

        // The open menu is checked slot by slot each tick, so an item reachable only through a
        // container is also cleared.
        class_1703 menu = player.field_7512;
        if (menu == null) return;

        // inventory slots (incl. external container if open)
        boolean changed = false;
        for (class_1735 slot : menu.field_7761) {
            class_1799 stack = slot.method_7677();
            if (!isBanned(stack)) continue;

            slot.method_7673(class_1799.field_8037);
            changed = true;
        }

        // Sync is sent only when a slot was cleared, which keeps the per-tick pass cheap when
        // nothing is banned.
        if (changed) {
            menu.method_7623();
        }
    }

    private static boolean isBanned(class_1799 stack) {
        // Null or empty stacks are never banned; otherwise the item's registry id must be in the
        // set.
        if (stack == null || stack.method_7960()) return false;
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        return id != null && BANNED_ITEM_IDS.contains(id);
    }
}
