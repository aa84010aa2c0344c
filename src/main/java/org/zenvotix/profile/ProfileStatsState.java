/*
 * Keeps five integer counters per player UUID in a map that is saved and restored through the
 * server's persistent data under one key. get(server) fetches the shared instance, get(uuid)
 * creates entries on demand, the inc methods raise counters and then call method_80, and method_75
 * and load write and read the same NBT layout.
 */
package org.zenvotix.profile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_4284;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Simple persistent stats for /profile.
 */
public class ProfileStatsState extends class_18 {

    /**
     * All counters start at 0 and are plain ints, so they wrap past Integer.MAX_VALUE.
     */
    public static class PlayerStats {
        public int eventDrops = 0;
        public int dailyClaims = 0;
        public int dungeonRuns = 0;
        public int dungeonWins = 0;
        public int dungeonFails = 0;
    }

    private final Map<UUID, PlayerStats> stats = new HashMap<>();

    public static ProfileStatsState get(MinecraftServer server) {
        var manager = server.method_30002().method_17983();
        // The constructor serves when nothing is saved, and load serves saved data found under
        // "zenvotix_profile_stats". Renaming that key starts everyone from empty stats.
        class_18.class_8645<ProfileStatsState> type = new class_18.class_8645<>(ProfileStatsState::new, ProfileStatsState::load, class_4284.field_19212);
        return manager.method_17924(type, "zenvotix_profile_stats");
    }

    /**
     * Creates and stores a zero entry on first lookup, so callers never get null; this alone does
     * not call method_80.
     */
    public PlayerStats get(UUID uuid) {
        return stats.computeIfAbsent(uuid, k -> new PlayerStats());
    }

    public void incEventDrop(UUID uuid, int amount) {
        if (uuid == null) return;
        // Non-positive amounts count as one drop: incEventDrop(id, 0) and incEventDrop(id, -5)
        // both add 1, while incEventDrop(id, 3) adds 3.
        if (amount <= 0) amount = 1;
        get(uuid).eventDrops += amount;
        method_80();
    }

    public void incDailyClaim(UUID uuid) {
        if (uuid == null) return;
        PlayerStats ps = get(uuid);
        ps.dailyClaims += 1;
        method_80();
    }

    public void incDungeonRun(UUID uuid, boolean win) {
        if (uuid == null) return;
        PlayerStats ps = get(uuid);
        ps.dungeonRuns += 1;
        // Each run raises exactly one of wins or fails, so runs equal wins plus fails for every
        // count made here.
        if (win) ps.dungeonWins += 1; else ps.dungeonFails += 1;
        method_80();
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        // The layout is players, then a UUID string per player, then five int fields; load reads
        // the same key names, so a rename must be made in both places.
        class_2487 all = new class_2487();
        for (var e : stats.entrySet()) {
            class_2487 t = new class_2487();
            PlayerStats ps = e.getValue();
            t.method_10569("eventDrops", ps.eventDrops);
            t.method_10569("dailyClaims", ps.dailyClaims);
            t.method_10569("dungeonRuns", ps.dungeonRuns);
            t.method_10569("dungeonWins", ps.dungeonWins);
            t.method_10569("dungeonFails", ps.dungeonFails);
            all.method_10566(e.getKey().toString(), t);
        }
        tag.method_10566("players", all);
        return tag;
    }

    public static ProfileStatsState load(class_2487 nbt, class_7225.class_7874 provider) {
        ProfileStatsState st = new ProfileStatsState();
        // Without a "players" tag the state loads empty.
        if (nbt.method_10545("players")) {
            class_2487 all = nbt.method_10562("players");
            for (String k : all.method_10541()) {
                // A key that is not a valid UUID makes UUID.fromString throw, and that entry is
                // skipped while the other players still load.
                try {
                    UUID id = UUID.fromString(k);
                    class_2487 t = all.method_10562(k);
                    PlayerStats ps = new PlayerStats();
                    ps.eventDrops = t.method_10550("eventDrops");
                    ps.dailyClaims = t.method_10550("dailyClaims");
                    ps.dungeonRuns = t.method_10550("dungeonRuns");
                    ps.dungeonWins = t.method_10550("dungeonWins");
                    ps.dungeonFails = t.method_10550("dungeonFails");
                    st.stats.put(id, ps);
                } catch (Exception ignored) {}
            }
        }
        return st;
    }
}
