/*
 * Keeps per-player dungeon progress in one saved-data object that get looks up or creates: keys,
 * coins, unlock ids, and per-dungeon cooldown end times in the milliseconds that callers pass as
 * nowMs. Callers check canEnter before consumeEntry, which spends keys and starts the cooldown. On
 * completion, grantReward adds coins, items and unlocks, including the dungeon's own id. Each
 * mutator ends with method_80, and method_75 and load turn the players map into the tag layout and
 * back. Records are created lazily by getPlayer, so even a read for an unknown player adds an
 * empty record.
 */
package org.zenvotix.dungeon;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_4284;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.zenvotix.vip.VipManager;

public class DungeonProgressionState extends class_18 {

    /**
     * Mutable progress for one player: unlocked holds completed dungeon ids and unlock rewards,
     * and cooldownUntilMs maps a dungeon id to the time before which canEnter refuses entry.
     */
    public static class PlayerProg {
        public int keys = 0;
        public int coins = 0;
        public final Set<String> unlocked = new HashSet<>();
        public final Map<String, Long> cooldownUntilMs = new HashMap<>();
    }

    private final Map<UUID, PlayerProg> players = new HashMap<>();

    public static DungeonProgressionState get(MinecraftServer server) {
        // Persistent saved data stored with the overworld.
        class_18.class_8645<DungeonProgressionState> factory = new class_18.class_8645<>(
                DungeonProgressionState::new,
                DungeonProgressionState::load,
                class_4284.field_19212
        );
        // The fixed name means every caller shares one instance; a different name would start from
        // empty data.
        return server.method_30002().method_17983().method_17924(factory, "zenvotix_dungeon_progression");
    }

    public PlayerProg getPlayer(UUID id) {
        // computeIfAbsent inserts a fresh record on first lookup, so getters and checks also grow
        // the map; nothing in this class ever removes an entry.
        return players.computeIfAbsent(id, k -> new PlayerProg());
    }

    /**
     * Checks run in order unlock, cooldown, keys, and the first failure returns false; nothing is
     * modified apart from the lazy record, and coins are not checked.
     */
    public boolean canEnter(class_3222 p, DungeonDef def, long nowMs) {
        PlayerProg prog = getPlayer(p.method_5667());

        // unlock
        if (def.requiredUnlockId != null && !def.requiredUnlockId.equals("none")) {
            if (!prog.unlocked.contains(def.requiredUnlockId)) return false;
        }

        // cooldown
        long cdUntil = prog.cooldownUntilMs.getOrDefault(def.id, 0L);
        // A missing entry defaults to 0, so a dungeon never entered is open; with until 160000,
        // entry is refused at now 159999 and allowed at 160000.
        if (nowMs < cdUntil) return false;

        // keys
        if (def.keyCost > 0 && prog.keys < def.keyCost) return false;

        return true;
    }

    public long cooldownRemainingMs(class_3222 p, String dungeonId, long nowMs) {
        PlayerProg prog = getPlayer(p.method_5667());
        long cdUntil = prog.cooldownUntilMs.getOrDefault(dungeonId, 0L);
        // Clamped at zero once the cooldown has passed: until 160000 and now 100000 give 60000,
        // and now 200000 gives 0.
        return Math.max(0L, cdUntil - nowMs);
    }

    public void consumeEntry(class_3222 p, DungeonDef def, long nowMs) {
        PlayerProg prog = getPlayer(p.method_5667());
        // Floored at zero, so a caller that skips canEnter cannot drive keys negative.
        if (def.keyCost > 0) prog.keys = Math.max(0, prog.keys - def.keyCost);

        if (def.cooldownSeconds > 0) {
            // Example: now 10000 ms and 150 effective seconds store 160000; with cooldownSeconds 0
            // nothing is written and any earlier end time stays.
            long effectiveSeconds = effectiveCooldownSeconds(p, def);
            prog.cooldownUntilMs.put(def.id, nowMs + effectiveSeconds * 1000L);
        }

        method_80();
    }

    /** The dungeon's configured cooldown with the player's VIP multiplier. */
    public static long effectiveCooldownSeconds(class_3222 p, DungeonDef def) {
        double mul = VipManager.getDungeonCooldownMultiplier(p);
        // Rounded to whole seconds and floored at 1: 300 s at multiplier 0.5 gives 150, and 1 s at
        // 0.1 rounds to 0 and becomes 1. A configured 0 would also give 1, but consumeEntry only
        // calls this when cooldownSeconds is positive.
        return Math.max(1L, Math.round(def.cooldownSeconds * mul));
    }


    public void setCooldownUntil(class_3222 p, String dungeonId, long untilMs) {
        if (dungeonId == null || dungeonId.isBlank()) return;
        PlayerProg prog = getPlayer(p.method_5667());
        // Negative times are stored as 0, which canEnter treats as no cooldown; passing 0 is how
        // to clear one, since the seconds-from-now overloads ignore non-positive values.
        prog.cooldownUntilMs.put(dungeonId, Math.max(0L, untilMs));
        method_80();
    }

    /**
     * Same as the player overload, but it needs only a UUID, so no player object is required; a
     * null id is ignored.
     */
    public void setCooldownUntil(UUID playerId, String dungeonId, long untilMs) {
        if (playerId == null) {
            return;
        }
        if (dungeonId == null || dungeonId.isBlank()) {
            return;
        }
        PlayerProg prog = getPlayer(playerId);
        prog.cooldownUntilMs.put(dungeonId, Math.max(0L, untilMs));
        method_80();
    }

    public void setCooldownSecondsFromNow(class_3222 p, String dungeonId, long seconds, long nowMs) {
        // Non-positive durations change nothing, so this cannot clear a cooldown; a positive value
        // replaces the stored end time, even with an earlier one.
        if (seconds <= 0) return;
        setCooldownUntil(p, dungeonId, nowMs + (seconds * 1000L));
    }

    public void setCooldownSecondsFromNow(UUID playerId, String dungeonId, long seconds, long nowMs) {
        if (seconds <= 0) {
            return;
        }
        setCooldownUntil(playerId, dungeonId, nowMs + (seconds * 1000L));
    }

    /**
     * Rewards come from the rewards list, or from rewardCoins only when that list is null, so an
     * empty but present list ignores rewardCoins; null or unknown reward types are skipped,
     * negative coin amounts add nothing and item amounts below 1 become 1.
     */
    public void grantReward(class_3222 p, DungeonDef def) {
        PlayerProg prog = getPlayer(p.method_5667());

        // Modern rewards list (preferred)
        if (def.rewards != null) {
            for (DungeonDef.Reward r : def.rewards) {
                if (r == null) continue;
                String type = (r.type == null) ? "" : r.type;
                switch (type) {
                    case "coins" -> {
                        int add = Math.max(0, r.amount);
                        prog.coins += add;
                    }
                    case "unlock" -> {
                        if (r.id != null && !r.id.isBlank()) {
                            prog.unlocked.add(r.id);
                        }
                    }
                    case "item" -> {
                        if (r.id != null && !r.id.isBlank()) {
                            int amt = Math.max(1, r.amount);
                            giveItemToPlayer(p, r.id, amt);
                        }
                    }
                    default -> {
                        // unknown reward type -> ignore
                    }
                }
            }
        }
        // Fallback for old configs without a rewards list.
        else if (def.rewardCoins > 0) {
            prog.coins += def.rewardCoins;
        }

        // always mark completion as an unlockable boolean
        prog.unlocked.add(def.id);

        // Persist
        method_80();
    }

    /**
     * An unknown item id returns without giving anything, and any exception from parsing or giving
     * is swallowed, so one bad item reward fails silently while the rest of grantReward still
     * applies.
     */
    private void giveItemToPlayer(class_3222 p, String itemId, int amount) {
        try {
            class_2960 rl = class_2960.method_60654(itemId);
            class_1792 item = class_7923.field_41178.method_17966(rl).orElse(null);
            if (item == null) return;

            class_1799 stack = new class_1799(item, amount);

            // When method_7394 returns false, the stack is spawned as an item entity at the
            // player's position in the player's level.
            boolean ok = p.method_31548().method_7394(stack);
            if (!ok) {
                // drop at feet if inventory full
                class_1542 ent = new class_1542(p.method_37908(), p.method_23317(), p.method_23318(), p.method_23321(), stack);
                p.method_37908().method_8649(ent);
            }
        } catch (Exception ignored) {}
    }



// ----------------------
// Getters / helpers for GUI/commands
// ----------------------

public int getKeys(class_3222 p) {
    // Read-only accessors still create an empty record for an unknown player, but they do not call
    // method_80.
    return getPlayer(p.method_5667()).keys;
}

public int getCoins(class_3222 p) {
    return getPlayer(p.method_5667()).coins;
}

public boolean hasUnlock(class_3222 p, String unlockId) {
    if (unlockId == null || unlockId.isBlank()) return false;
    return getPlayer(p.method_5667()).unlocked.contains(unlockId);
}

public void addKeys(class_3222 p, int amount) {
    // Non-positive amounts are ignored, so addKeys cannot take keys away; in this class only
    // consumeEntry lowers keys.
    if (amount <= 0) return;
    PlayerProg prog = getPlayer(p.method_5667());
    prog.keys += amount;
    method_80();
}

public void addCoins(class_3222 p, int amount) {
    if (amount <= 0) return;
    PlayerProg prog = getPlayer(p.method_5667());
    prog.coins += amount;
    method_80();
}

public void removeCoins(class_3222 p, int amount) {
    if (amount <= 0) return;
    PlayerProg prog = getPlayer(p.method_5667());
    // Floored at zero: 30 coins minus 50 leaves 0, not -20.
    prog.coins = Math.max(0, prog.coins - amount);
    method_80();
}


@Override
public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
    // Layout: a players compound keyed by UUID string, each value holding keys, coins, an unlocked
    // list of {id} compounds and a cooldowns list of {id, until} compounds; load reads the same
    // names.
    class_2487 playersTag = new class_2487();
    for (Map.Entry<UUID, PlayerProg> e : players.entrySet()) {
        UUID id = e.getKey();
        PlayerProg prog = e.getValue();
        class_2487 pt = new class_2487();
        pt.method_10569("keys", prog.keys);
        pt.method_10569("coins", prog.coins);

        class_2499 unlocked = new class_2499();
        for (String u : prog.unlocked) {
            class_2487 ut = new class_2487();
            ut.method_10582("id", u);
            unlocked.add(ut);
        }
        pt.method_10566("unlocked", unlocked);

        class_2499 cds = new class_2499();
        for (Map.Entry<String, Long> cd : prog.cooldownUntilMs.entrySet()) {
            class_2487 ct = new class_2487();
            ct.method_10582("id", cd.getKey());
            ct.method_10544("until", cd.getValue());
            cds.add(ct);
        }
        pt.method_10566("cooldowns", cds);

        playersTag.method_10566(id.toString(), pt);
    }
    tag.method_10566("players", playersTag);
    return tag;
}

public static DungeonProgressionState load(class_2487 tag, class_7225.class_7874 provider) {
    DungeonProgressionState st = new DungeonProgressionState();
    if (!tag.method_10545("players")) return st;
    class_2487 playersTag = tag.method_10562("players");

    for (String key : playersTag.method_10541()) {
        // A key that is not a valid UUID throws inside this try, so that player is skipped and
        // loading continues with the next one.
        try {
            UUID id = UUID.fromString(key);
            class_2487 pt = playersTag.method_10562(key);
            PlayerProg prog = new PlayerProg();
            prog.keys = pt.method_10550("keys");
            prog.coins = pt.method_10550("coins");

            if (pt.method_10545("unlocked")) {
                class_2499 unlocked = pt.method_10554("unlocked", 10);
                for (int i = 0; i < unlocked.size(); i++) {
                    class_2487 ut = unlocked.method_10602(i);
                    String unlockId = ut.method_10558("id");
                    // Blank ids are dropped, matching hasUnlock, which never reports a blank id as
                    // unlocked.
                    if (unlockId != null && !unlockId.isBlank()) prog.unlocked.add(unlockId);
                }
            }

            if (pt.method_10545("cooldowns")) {
                class_2499 cds = pt.method_10554("cooldowns", 10);
                for (int i = 0; i < cds.size(); i++) {
                    class_2487 ct = cds.method_10602(i);
                    String dungeonId = ct.method_10558("id");
                    long until = ct.method_10537("until");
                    // End times are restored as stored, even when they are already past;
                    // cooldownRemainingMs then reports 0 for them.
                    if (dungeonId != null && !dungeonId.isBlank()) prog.cooldownUntilMs.put(dungeonId, until);
                }
            }

            st.players.put(id, prog);
        } catch (Exception ignored) {}
    }
    return st;
}

}
