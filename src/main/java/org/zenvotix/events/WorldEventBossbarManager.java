/*
 * Shows one server-wide boss bar while a world event is running. Every 20 server ticks it reads
 * the saved world event state from the overworld. If no event is active or the end time has
 * passed, it removes the bar from all players and discards it; otherwise it creates the bar if
 * needed, adds every online player and updates the progress and countdown title. The static BAR is
 * shared with the join and disconnect handlers, which add or remove single players between
 * updates.
 */
package org.zenvotix.events;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1259;
import net.minecraft.class_18;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4284;
import net.minecraft.server.MinecraftServer;

public final class WorldEventBossbarManager {

    private WorldEventBossbarManager() {}

    private static final String DATA_KEY = "zenvotix_world_events";

    /**
     * Null whenever no event is showing; rebuilt on demand, so its colour is picked only when it
     * is first created.
     */
    private static class_3213 BAR = null;
    /**
     * Counts ticks between updates and resets at 20.
     */
    private static int tickCounter = 0;

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(WorldEventBossbarManager::tick);

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            try {
                class_3222 p = handler.method_32311();
                if (p == null) return;

                class_3218 overworld = server.method_30002();
                if (overworld == null) return;

                WorldEvents.Data data = get(overworld);
                if (data == null) return;

                // Only adds the joiner when a bar already exists; if an event has started but no
                // update has run yet, the tick loop adds them later.
                if (data.activeType != WorldEvents.WorldEventType.NONE && BAR != null) {
                    BAR.method_14088(p);
                }
            } catch (Throwable ignored) {}
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            try {
                class_3222 p = handler.field_14140;
                if (p == null) return;
                if (BAR != null) BAR.method_14089(p);
            } catch (Throwable ignored) {}
        });
    }

    private static void tick(MinecraftServer server) {
        if (server == null) return;

        tickCounter++;
        if (tickCounter < 20) return;
        tickCounter = 0;

        class_3218 overworld = server.method_30002();
        if (overworld == null) return;

        WorldEvents.Data data = get(overworld);
        if (data == null) return;

        long now = System.currentTimeMillis();

        // Zero or negative timestamps count as no event, just like the NONE type.
        if (data.activeType == WorldEvents.WorldEventType.NONE || data.activeUntilMs <= 0 || data.activeSinceMs <= 0) {
            hideAndClear(server);
            return;
        }

        if (now >= data.activeUntilMs) {
            hideAndClear(server);
            return;
        }

        ensureBarExists(data);
        // Runs on every update, so players missed by the join handler still get the bar.
        ensureAllPlayers(server);

        // Worked example: since 0, until 600000 and now 150000 give 450000 ms left out of 600000,
        // so progress is 0.75 and the title shows 07:30. The minimum of 1 avoids dividing by zero
        // when both timestamps match.
        long totalMs = Math.max(1L, data.activeUntilMs - data.activeSinceMs);
        long leftMs = Math.max(0L, data.activeUntilMs - now);
        float progress = (float) leftMs / (float) totalMs;
        if (progress < 0f) progress = 0f;
        if (progress > 1f) progress = 1f;

        BAR.method_5408(progress);
        BAR.method_5413(class_2561.method_43470(buildTitle(data.activeType, leftMs)));

        if (!BAR.method_14093()) BAR.method_14091(true);
    }

    private static void ensureBarExists(WorldEvents.Data data) {
        if (BAR != null) return;

        // Any event type other than the two listed gets the default colour.
        class_1259.class_1260 color = switch (data.activeType) {
            case CAPSULE_SURGE -> class_1259.class_1260.field_5780;
            case SHINY_SURGE -> class_1259.class_1260.field_5783;
            default -> class_1259.class_1260.field_5782;
        };

        BAR = new class_3213(
                class_2561.method_43470(buildTitle(data.activeType, Math.max(0, data.activeUntilMs - System.currentTimeMillis()))),
                color,
                class_1259.class_1261.field_5795
        );
        BAR.method_14091(true);
    }

    private static void ensureAllPlayers(MinecraftServer server) {
        if (BAR == null) return;
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p != null) BAR.method_14088(p);
        }
    }

    private static void hideAndClear(MinecraftServer server) {
        if (BAR == null) return;
        try {
            for (class_3222 p : server.method_3760().method_14571()) {
                if (p != null) BAR.method_14089(p);
            }
        } catch (Throwable ignored) {}
        // The bar is hidden and dropped; the next active event builds a new one with the colour
        // for its type.
        BAR.method_14091(false);
        BAR = null;
    }

    private static String buildTitle(WorldEvents.WorldEventType type, long leftMs) {
        String time = formatTime(leftMs);
        return "§6[WORLD EVENT]§r §e" + type.title + " §7| §b" + time;
    }

    /**
     * Minutes are not folded into hours, so 5400000 ms prints as 90:00; seconds are truncated, not
     * rounded.
     */
    private static String formatTime(long ms) {
        long sec = ms / 1000L;
        long m = sec / 60L;
        long s = sec % 60L;
        return String.format("%02d:%02d", m, s);
    }

    /**
     * Fetches the saved WorldEvents.Data from the overworld's persistent storage under DATA_KEY,
     * passing Data::new and Data::load as the factories.
     */
    private static WorldEvents.Data get(class_3218 level) {
        return level.method_17983().method_17924(
                new class_18.class_8645<>(WorldEvents.Data::new, WorldEvents.Data::load, class_4284.field_19212),
                DATA_KEY
        );
    }
}
