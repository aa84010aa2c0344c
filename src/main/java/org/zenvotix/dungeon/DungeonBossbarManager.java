/*
 * Shows each player inside a dungeon run a boss bar whose fill is the remaining run time. Its
 * title carries the dungeon id, an mm:ss timer, capped KO progress and a coin reward. The tick
 * handler, run at the end of every server tick, keeps BARS in step with DungeonInstanceManager: it
 * creates bars for players in a run, removes them for players who left, and refreshes fill and
 * title. onLegendarySpawned stores a deadline that tick reads to prefix the title, while
 * disconnect and onLeave drop both map entries.
 */
package org.zenvotix.dungeon;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1259;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

public class DungeonBossbarManager {

    /**
     * One bar per player UUID. removeBar is the only place entries are taken out.
     */
    private static final Map<UUID, class_3213> BARS = new HashMap<>();

    // playerId -> until ms
    private static final Map<UUID, Long> LEGENDARY_FLASH_UNTIL_MS = new HashMap<>();
    /**
     * A spawn at time t keeps the LEGENDARY prefix until tick sees now reach t+4000.
     */
    private static final long LEGENDARY_FLASH_MS = 4000L;

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(DungeonBossbarManager::tick);

        // kdyz hrac odejde online, zmizí z modulu
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 p = handler.field_14140;
            if (p != null) removeBar(p.method_5667(), p);
        });
    }

    public static void onEnter(class_3222 player) {
        UUID id = player.method_5667();
        // An existing bar is reused and the player re-attached, so no second bar is created.
        class_3213 bar = BARS.get(id);
        if (bar != null) {
            bar.method_14088(player);
            bar.method_14091(true);
            return;
        }

        class_3213 nb = new class_3213(
                class_2561.method_43470("§a§lDungeon"),
                class_1259.class_1260.field_5785,
                class_1259.class_1261.field_5795
        );
        nb.method_14091(true);
        nb.method_14088(player);
        // Starts full, and tick overwrites this with the remaining-time fraction.
        nb.method_5408(1.0f);
        BARS.put(id, nb);
    }

    public static void onLeave(class_3222 player) {
        UUID id = player.method_5667();
        removeBar(id, player);
        LEGENDARY_FLASH_UNTIL_MS.remove(id);
    }

    /**
     * SIGNÁL z encounteru: spawnla se Legendary -> flash + zvuk + partikly.
     */
    public static void onLegendarySpawned(class_3222 player) {
        if (player == null) return;

        UUID id = player.method_5667();
        // Overwrites any earlier deadline, so a second spawn restarts the 4-second window.
        LEGENDARY_FLASH_UNTIL_MS.put(id, System.currentTimeMillis() + LEGENDARY_FLASH_MS);

        // Sounds and particles play only when the player's world is a class_3218. The chat message
        // below is sent either way.
        if (player.method_37908() instanceof class_3218 sl) {
            // UI feedback
            sl.method_8396(null, player.method_24515(),
                    class_3417.field_14671,
                    class_3419.field_15250,
                    1.0f, 1.0f
            );

            // Efekt feedback (silnější)
            sl.method_8396(null, player.method_24515(),
                    class_3417.field_14891,
                    class_3419.field_15250,
                    0.9f, 1.2f
            );

            // jednoduchý partikulovej efekt
            double x = player.method_23317();
            double y = player.method_23318() + 1.0;
            double z = player.method_23321();

            sl.method_14199(
                    class_2398.field_11214,
                    x, y, z,
                    160,
                    1.1, 1.1, 1.1,
                    0.25
            );
            sl.method_14199(
                    class_2398.field_11207,
                    x, y, z,
                    80,
                    0.8, 0.8, 0.8,
                    0.02
            );
        }

        player.method_43496(class_2561.method_43470("§d§lLEGENDARY §fse objevila v dungeonu!"));
    }

    private static void removeBar(UUID playerId, class_3222 playerIfOnline) {
        class_3213 bar = BARS.remove(playerId);
        if (bar == null) return;
        // The player is detached only when a reference is given, and the bar is hidden in both
        // cases.
        if (playerIfOnline != null) bar.method_14089(playerIfOnline);
        bar.method_14091(false);
    }

    private static void tick(MinecraftServer server) {
        // No bars and no runs means nobody is tracked, so the player scan is skipped.
        if (BARS.isEmpty() && DungeonInstanceManager.getAllRuns().isEmpty()) return;

        long now = System.currentTimeMillis();
        // Kept at least 1 so the progress division cannot divide by zero when the configured
        // duration is 0.
        long totalMs = Math.max(1L, DungeonInstanceManager.getRunDurationMs());

        for (class_3222 p : server.method_3760().method_14571()) {
            UUID id = p.method_5667();

            // Leaving is detected by polling, so a bar disappears on the first tick after
            // isInDungeon turns false.
            if (!DungeonInstanceManager.isInDungeon(p)) {
                if (BARS.containsKey(id)) {
                    removeBar(id, p);
                    LEGENDARY_FLASH_UNTIL_MS.remove(id);
                }
                continue;
            }

            class_3213 bar = BARS.get(id);
            if (bar == null) {
                onEnter(p);
                bar = BARS.get(id);
                if (bar == null) continue;
            }

            DungeonInstanceManager.ActiveRun run = DungeonInstanceManager.getRun(p);
            if (run == null) continue;

            // def is null when the run's id matches no definition. In that case the KO and reward
            // segments are omitted.
            DungeonDef def = DungeonConfig.get(run.dungeonId);

            long leftMs = Math.max(0L, run.expiresAtMs - now);
            // Example: a 600000 ms duration with 150000 ms left gives 0.25. The clamps cover
            // expiries lying further out than the configured duration.
            float progress = (float) leftMs / (float) totalMs;
            if (progress < 0f) progress = 0f;
            if (progress > 1f) progress = 1f;

            bar.method_5408(progress);

            int requiredKos = 0;

            if (def != null) {
                requiredKos = Math.max(0, def.legendaryKillsRequired);
            }

            boolean flash = false;
            Long until = LEGENDARY_FLASH_UNTIL_MS.get(id);
            if (until != null && until > now) flash = true;

            String title = buildTitle(run, leftMs, def, requiredKos, flash);
            bar.method_5413(class_2561.method_43470(title));
        }
    }

    private static String buildTitle(DungeonInstanceManager.ActiveRun run, long leftMs, DungeonDef def, int requiredKos, boolean flashLegendary) {
        String time = formatTime(leftMs);

        StringBuilder sb = new StringBuilder();

        if (flashLegendary) {
            sb.append("§d§lLEGENDARY! §8| ");
        }

        // Header: dungeon + timer
        sb.append("§a§lDungeon §f").append(run.dungeonId);
        sb.append(" §8| §7Čas: §b").append(time);

        // Encounter progress: show up to requiredKos
        if (requiredKos > 0) {
            // Example: 7 defeats with 5 required shows 5/5.
            int kos = Math.max(0, run.defeatedPokemon);
            if (kos > requiredKos) kos = requiredKos; // cap UI
            sb.append(" §8| §7KOs: §e").append(kos).append("§7/§e").append(requiredKos);

        }

        // Reward preview (soft): the first coins entry of rewards, where applyDefaults also puts a
        // legacy rewardCoins; with none or a null def the segment is omitted.
        int rewardCoins = 0;
        if (def != null && def.rewards != null) {
            for (DungeonDef.Reward r : def.rewards) {
                if (r != null && "coins".equalsIgnoreCase(r.type)) { rewardCoins = r.amount; break; }
            }
        }
        if (rewardCoins > 0) {
            sb.append(" §8| §7Reward: §a").append(rewardCoins).append(" coins");
        }

        return sb.toString();
    }

    private static String formatTime(long ms) {
        // Example: 125999 ms gives 125 s and prints 02:05. Minutes are not wrapped into hours, so
        // 3725000 ms prints 62:05.
        long sec = ms / 1000L;
        long m = sec / 60L;
        long s = sec % 60L;
        return String.format("%02d:%02d", m, s);
    }

}
