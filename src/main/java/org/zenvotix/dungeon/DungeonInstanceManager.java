/*
 * Runs timed dungeon instances, one per player: enter checks cooldown and entry rights, allocates
 * an instance index and base position, records an ActiveRun in the shared ACTIVE map keyed by
 * owner UUID, rebuilds the instance area and teleports the player in. A server tick hook,
 * registered by init, processes every run about once a second. It counts down finishing runs, ends
 * expired runs and runs whose owner is outside the dungeon dimension, spawns weighted Pokémon
 * waves up to a live cap, and spawns a legendary once enough Pokémon were defeated. Spawns are
 * issued as server commands, so the created entity is found afterwards by searching near the spawn
 * point. Runs end in leave, which removes the run, releases the index, records stats, teleports
 * the player back, sets the cooldown and clears the instance.
 */
package org.zenvotix.dungeon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;
import org.zenvotix.profile.ProfileStatsState;

public class DungeonInstanceManager {

    /**
     * Run length in seconds; getRunDurationMs converts it, so every run lasts 600000 ms whatever
     * the dungeon config says.
     */
    public static final int DEFAULT_RUN_SECONDS = 600;      // 10 min
    /**
     * Fallback used by leave only when the dungeon config has no positive cooldownSeconds.
     */
    public static final int DEFAULT_COOLDOWN_SECONDS = 3600; // 1 h

    // UI/teleport delay (seconds). 0 = instant
    public static final int DEFAULT_FINISH_DELAY_SECONDS = 10;

    /**
     * The tick hook fires every server tick; runs are processed only when tickCounter is a
     * multiple of this, so every timing check below has roughly one-second resolution.
     */
    private static final int LOGIC_EVERY_TICKS = 20; // 1s

    // ---------------------------------------------------------------------
    // Enter grace: no dimension check right after entering
    // ---------------------------------------------------------------------
    private static final long ENTER_GRACE_MS = 3000L; // 3s

    /**
     * Counts every end-of-tick callback; only its remainder modulo LOGIC_EVERY_TICKS matters.
     */
    private static long tickCounter = 0L;
    /**
     * At most one run per owner UUID, since enter refuses a player who already has one; entries
     * are removed in leave, or in enter when the dungeon level is missing.
     */
    private static final Map<UUID, ActiveRun> ACTIVE = new HashMap<>();

    // Tags
    private static final String TAG_DUNGEON_LEGENDARY = "zenvotix_dungeon_legendary";
    private static final String TAG_DUNGEON_ACTIVE = "zenvotix_dungeon_active";
    /**
     * The owner's UUID string is appended, giving one distinct tag per run owner.
     */
    private static final String TAG_OWNER_PREFIX = "zenvotix_dungeon_owner_";

    // How long a requested legendary spawn is searched for before giving up.
    private static final long LEGENDARY_SPAWN_FIND_WINDOW_MS = 5000L;

    /**
     * Mutable per-run state held in ACTIVE; all times are wall-clock milliseconds, and zero in the
     * last-action or pending timestamps means never or none.
     */
    public static class ActiveRun {
        public UUID owner;
        public String dungeonId;
        /**
         * Slot obtained from DungeonDimensionManager in enter and released in leave; basePos is
         * derived from it.
         */
        public int instanceIndex;
        /**
         * Corner of the instance area; spawn points, entrance, legendary spawn and the entity
         * search box are all offsets from it.
         */
        public class_2338 basePos;
        public long startedAtMs;
        /**
         * Start of the enter grace window; enter sets it equal to startedAtMs.
         */
        public long enteredAtMs;
        /**
         * Deadline checked on each logic pass; once reached the run ends through leave with
         * cooldown.
         */
        public long expiresAtMs;

        /**
         * Zero makes the first wave eligible on the first pass after the grace window, because
         * nowMs minus zero exceeds any real interval.
         */
        public long lastSpawnMs;
        public long lastLootMs;
        public long lastLegendaryCheckMs;

        /**
         * Passed to structure placement and loot respawn so both use the same per-run value.
         */
        public long seed;

        /**
         * Compared against legendaryKillsRequired; this class only sets it to zero and reads it.
         */
        public int defeatedPokemon;

        // Legendary bookkeeping
        public UUID legendaryEntityUuid;
        /**
         * Any positive value makes ensureLegendaryAfterThreshold return early, so no further
         * legendary is requested; resetInstance leaves it untouched.
         */
        public int legendaryDefeatedCount;      // >0 when killed
        /**
         * Time of the last legendary spawn command; cleared when the entity is found, when one is
         * already tracked, or when LEGENDARY_SPAWN_FIND_WINDOW_MS has passed.
         */
        public long pendingLegendarySpawnSinceMs; // >0 until found
        /**
         * Block-centred coordinates of the requested spawn, the centre of the search while
         * pending.
         */
        public double pendingLegendarySpawnX;
        public double pendingLegendarySpawnY;
        public double pendingLegendarySpawnZ;

        /**
         * Keeps the message, bossbar update and sounds to one announcement until resetInstance
         * clears it.
         */
        public boolean legendaryAnnounced;

        // Finish/teleport delay handling
        public boolean finishing;
        /**
         * While finishing, the tick hook calls leave on the first pass at or after this time.
         */
        public long finishAtMs;
        /**
         * Set before grantReward runs, so a throwing grant is not retried; leave records the run
         * as won when this is true.
         */
        public boolean rewardsGranted;
        /**
         * Throttles the countdown message; zero lets the first pass print at once.
         */
        public long lastFinishMsgMs;
    }

    /**
     * Must be called once; each extra registration adds another tickCounter increment per server
     * tick and so shortens the logic interval.
     */
    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(DungeonInstanceManager::tick);
    }

    /**
     * Fixed duration, not read from the dungeon config.
     */
    public static long getRunDurationMs() {
        return DEFAULT_RUN_SECONDS * 1000L;
    }

    public static boolean isInDungeon(class_3222 player) {
        if (player == null) return false;
        return ACTIVE.containsKey(player.method_5667());
    }

    /**
     * Returns the live object from ACTIVE, so a caller's changes affect the ticking run.
     */
    public static ActiveRun getRun(class_3222 player) {
        if (player == null) return null;
        return ACTIVE.get(player.method_5667());
    }

    public static ActiveRun getRun(UUID owner) {
        if (owner == null) return null;
        return ACTIVE.get(owner);
    }

    /**
     * Read-only view backed by ACTIVE, so it reflects later enters and leaves; iterating it while
     * a run is added or removed can throw ConcurrentModificationException.
     */
    public static Collection<ActiveRun> getAllRuns() {
        return Collections.unmodifiableCollection(ACTIVE.values());
    }

    /**
     * Returns 1 on success and 0 on any refusal, each with a message. Checks run in order: known
     * dungeon, cooldown, entry rights, no existing run; only then is an index allocated, the run
     * registered, entry costs spent, the instance rebuilt and the player teleported.
     */
    public static int enter(MinecraftServer server, class_3222 player, String dungeonId) {
        if (server == null || player == null) return 0;

        DungeonDef def = DungeonConfig.get(dungeonId);
        if (def == null) {
            player.method_43496(class_2561.method_43470("§cDungeon '" + dungeonId + "' neexistuje."));
            return 0;
        }

        // One timestamp shared by the cooldown check, entry consumption and all start fields of
        // the run.
        long now = System.currentTimeMillis();

        // cooldown check
        try {
            // An exception thrown anywhere in this block is swallowed, and entry then continues
            // past the cooldown and rights checks.
            DungeonProgressionState st = DungeonProgressionState.get(server);
            long left = st.cooldownRemainingMs(player, def.id, now);
            // Rounds up so any fraction counts as a full second: 1 ms left gives 1 s, 1000 ms
            // gives 1 s, 1001 ms gives 2 s, and 0 ms gives 0, which allows entry.
            long leftSec = (left + 999L) / 1000L;
            if (leftSec > 0L) {
                player.method_43496(class_2561.method_43470("§cDungeon cooldown: §f" + leftSec + "s"));
                return 0;
            }
            // Unlock and keys (the cooldown is checked above with its own message).
            if (!st.canEnter(player, def, now)) {
                player.method_43496(class_2561.method_43470("§cDo dungeonu nemůžeš: chybí odemčení nebo klíče."));
                return 0;
            }
        } catch (Throwable ignored) {}

        // Checked after the cooldown and rights messages, so a player already inside who is also
        // on cooldown sees the cooldown message instead.
        if (ACTIVE.containsKey(player.method_5667())) {
            player.method_43496(class_2561.method_43470("§eUž jsi v dungeonu."));
            return 0;
        }

        // The base position depends only on the allocated index.
        int index = DungeonDimensionManager.allocateInstanceIndex(server, player.method_5667());
        class_2338 base = DungeonDimensionManager.computeBasePos(index);

        long durationMs = getRunDurationMs();

        ActiveRun run = new ActiveRun();
        run.owner = player.method_5667();
        run.dungeonId = def.id;
        run.instanceIndex = index;
        run.basePos = base;
        run.startedAtMs = now;
        run.enteredAtMs = now;
        // With the fixed duration, entering at time t expires at t + 600000.
        run.expiresAtMs = now + durationMs;

        run.lastSpawnMs = 0L;
        run.lastLootMs = 0L;
        run.lastLegendaryCheckMs = 0L;
        // XOR of entry time with both halves of the owner UUID, so the same player gets a
        // different seed whenever the entry millisecond differs.
        run.seed = (now ^ player.method_5667().getMostSignificantBits() ^ player.method_5667().getLeastSignificantBits());
        run.defeatedPokemon = 0;

        run.legendaryEntityUuid = null;
        run.legendaryDefeatedCount = 0;
        run.legendaryAnnounced = false;
        run.pendingLegendarySpawnSinceMs = 0L;
        run.pendingLegendarySpawnX = 0;
        run.pendingLegendarySpawnY = 0;
        run.pendingLegendarySpawnZ = 0;

        run.finishing = false;
        run.finishAtMs = 0L;
        run.rewardsGranted = false;
        run.lastFinishMsgMs = 0L;

        // Registered before the level lookup; removed again below when the level is missing.
        ACTIVE.put(player.method_5667(), run);

        // teleport
        class_3218 dungeonLevel = server.method_3847(DungeonDimensionManager.DUNGEON_LEVEL_KEY);
        // Returns before consumeEntry, so no keys or cooldown are spent when the dimension cannot
        // be reached.
        if (dungeonLevel == null) {
            player.method_43496(class_2561.method_43470("§cDungeon dimenze není dostupná."));
            ACTIVE.remove(player.method_5667());
            return 0;
        }

        // Keys and the config's cooldown are spent only once the run can really start.
        DungeonProgressionState.get(server).consumeEntry(player, def, now);

        // Clears leftover non-player entities and rebuilds the structure before the player
        // arrives, so a reused index starts fresh.
        resetInstance(dungeonLevel, run, def);

        // Entrance offset from the config, else (10, 1, 10) from the base; requestLegendarySpawn
        // uses the same last fallback.
        class_2338 tp = (def.entrance != null)
                ? run.basePos.method_10069(def.entrance.x, def.entrance.y, def.entrance.z)
                : run.basePos.method_10069(10, 1, 10);

        // Adds 0.5 on X and Z to stand at the block centre and 0.1 on Y to land just above the
        // block; the current yaw and pitch are kept.
        player.method_14251(dungeonLevel, tp.method_10263() + 0.5, tp.method_10264() + 0.1, tp.method_10260() + 0.5, player.method_36454(), player.method_36455());

        // bossbar enter
        try {
            DungeonBossbarManager.onEnter(player);
        } catch (Throwable ignored) {}

        // Shows the id as passed in rather than def.id.
        player.method_43496(class_2561.method_43470("§aVstoupil jsi do dungeonu: §f" + dungeonId));
        return 1;
    }

    /** Countdown finish with reward immediately. */
    public static void finishWithDelay(MinecraftServer server, class_3222 player, int delaySeconds) {
        // Ignored without a run and for a run already finishing, so repeated calls neither grant
        // rewards twice nor restart the countdown.
        if (server == null || player == null) return;

        ActiveRun run = ACTIVE.get(player.method_5667());
        if (run == null) return;
        if (run.finishing) return;

        // A run whose dungeon id no longer resolves is not finished here.
        DungeonDef def = DungeonConfig.get(run.dungeonId);
        if (def == null) return;

        long now = System.currentTimeMillis();

        // Rewards are granted now, before the delay, and the flag stops a second grant on any
        // later call.
        if (!run.rewardsGranted) {
            run.rewardsGranted = true;
            try {
                DungeonProgressionState st = DungeonProgressionState.get(server);
                st.grantReward(player, def);
            } catch (Throwable t) {
                System.err.println("[Dungeon] grantReward failed: " + t.getMessage());
            }

            player.method_43496(class_2561.method_43470("§aDungeon dokončen! §7Odměny byly připsány. §8(loot můžeš sebrat)"));
        }

        // Negative delays count as zero; 10 gives finishAtMs = now + 10000, while 0 leaves at once
        // below.
        int sec = Math.max(0, delaySeconds);
        run.finishing = true;
        run.finishAtMs = now + (sec * 1000L);
        // Zero lets the tick hook print the countdown on its first pass.
        run.lastFinishMsgMs = 0L;

        if (sec > 0) {
            player.method_43496(class_2561.method_43470("§eTeleport zpět za §f" + sec + "s§e..."));
        } else {
            // The immediate leave applies the cooldown, as the tick-driven leave after a delay
            // does.
            leave(server, player, true);
        }
    }

    /** Leave immediately (back to overworld). */
    public static int leave(MinecraftServer server, class_3222 player, boolean applyCooldown) {
        // Returns 1 when a run was ended and 0, with a message, when the player had none.
        if (server == null || player == null) return 0;

        // Removing first means a repeated leave for the same player finds no run, and the tick
        // loop's copy of the map only holds stale references.
        ActiveRun run = ACTIVE.remove(player.method_5667());
        if (run == null) {
            player.method_43496(class_2561.method_43470("§eNejsi v dungeonu."));
            return 0;
        }

        try {
            // Released before the instance is cleared below; a failure here is swallowed so the
            // player still gets out.
            DungeonDimensionManager.releaseInstanceIndex(server, player.method_5667());
        } catch (Throwable ignored) {}

        // Every run ends here; it is a win once its rewards were granted.
        ProfileStatsState.get(server).incDungeonRun(player.method_5667(), run.rewardsGranted);

        // bossbar leave
        try {
            DungeonBossbarManager.onLeave(player);
        } catch (Throwable ignored) {}

        // tp back
        class_3218 overworld = server.method_30002();
        // Takes the player's own spawn position only when it belongs to the overworld; otherwise
        // the overworld's position is used.
        class_2338 respawn = player.method_26280();
        // Uses the overworld's position when the player has none of their own in the overworld.
        if (respawn == null || !overworld.method_27983().equals(player.method_26281())) respawn = overworld.method_43126();

        // Same centring offsets as in enter.
        player.method_14251(overworld, respawn.method_10263() + 0.5, respawn.method_10264() + 0.1, respawn.method_10260() + 0.5, player.method_36454(), player.method_36455());

        long now = System.currentTimeMillis();
        DungeonDef def = DungeonConfig.get(run.dungeonId);
        // Every call in this class passes true.
        if (applyCooldown) {
            try {
                DungeonProgressionState st = DungeonProgressionState.get(server);
                // The config's cooldown with the VIP multiplier, as consumeEntry sets it; the hour
                // only for a dungeon that configures none.
                long seconds = (def != null && def.cooldownSeconds > 0)
                        ? DungeonProgressionState.effectiveCooldownSeconds(player, def)
                        : DEFAULT_COOLDOWN_SECONDS;
                // The cooldown counts from the moment of leaving.
                st.setCooldownSecondsFromNow(player, run.dungeonId, seconds, now);
            } catch (Throwable ignored) {}
        }

        // clear instance
        class_3218 dungeonLevel = server.method_3847(DungeonDimensionManager.DUNGEON_LEVEL_KEY);
        // Clears and rebuilds the freed area; skipped when the config is gone, which leaves its
        // entities in place.
        if (dungeonLevel != null && def != null) {
            resetInstance(dungeonLevel, run, def);
        }

        player.method_43496(class_2561.method_43470("§aOpustil jsi dungeon."));
        return 1;
    }

    // ---------------------------------------------------------------------
    // Internal
    // ---------------------------------------------------------------------

    private static void resetInstance(class_3218 dungeonLevel, ActiveRun run, DungeonDef def) {
        // Removes every non-player entity in the padded instance box, clears legendary tracking,
        // places the structure and respawns loot; players are excluded so the owner survives a
        // reset while inside.
        if (dungeonLevel == null || run == null || def == null) return;

        // clear old stuff
        int sizeX = def.instanceSizeX > 0 ? def.instanceSizeX : 128;
        int sizeZ = def.instanceSizeZ > 0 ? def.instanceSizeZ : 128;
        class_238 box = instanceAabb(dungeonLevel, run.basePos, sizeX, sizeZ);

        // Excludes every player, including any other player standing in the area.
        for (class_1297 e : dungeonLevel.method_8333(null, box, ent -> !(ent instanceof class_3222))) {
            // Each removal is wrapped so one failing entity does not stop the rest.
            try { e.method_31472(); } catch (Throwable ignored) {}
        }

        // reset bookkeeping
        run.legendaryEntityUuid = null;
        // defeatedPokemon and legendaryDefeatedCount are left as they are, so a defeat recorded
        // before a reset still blocks another legendary.
        run.legendaryAnnounced = false;
        run.pendingLegendarySpawnSinceMs = 0L;
        run.pendingLegendarySpawnX = 0;
        run.pendingLegendarySpawnY = 0;
        run.pendingLegendarySpawnZ = 0;

        // place structure
        try {
            class_2960 tpl = class_2960.method_12829(def.structureId);
            // Falls back to the "zenvotix:example" template when def.structureId yields no
            // identifier.
            if (tpl == null) tpl = class_2960.method_60655("zenvotix", "example");
            // Same base and seed on each reset; a failure is logged and the reset continues with
            // loot.
            DungeonStructurePlacer.placeStructure(dungeonLevel, tpl, run.basePos, run.seed);
        } catch (Throwable t) {
            System.err.println("[Dungeon] placeStructure failed: " + t.getMessage());
        }

        // respawn loot
        try {
            // Loot is placed on reset only for a positive interval, and lastLootMs then restarts
            // that interval.
            if (def.lootRespawnEveryMs > 0) {
                DungeonRuntimeLogic.respawnLoot(dungeonLevel, run.basePos, def, run.seed);
                run.lastLootMs = System.currentTimeMillis();
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Work happens once per LOGIC_EVERY_TICKS calls, and only while a run exists and the dungeon
     * level is loaded. Each run goes through the steps in a fixed order; a step that ends or
     * pauses the run continues to the next run.
     */
    private static void tick(MinecraftServer server) {
        tickCounter++;
        // Counter values 20, 40, 60 pass; 21 through 39 return here.
        if ((tickCounter % LOGIC_EVERY_TICKS) != 0L) return;

        if (ACTIVE.isEmpty()) return;

        class_3218 dungeonLevel = server.method_3847(DungeonDimensionManager.DUNGEON_LEVEL_KEY);
        // Without the level nothing advances, including expiry and finishing countdowns.
        if (dungeonLevel == null) return;

        long nowMs = System.currentTimeMillis();

        // Copy to avoid concurrent modification if leave() called inside
        for (ActiveRun run : new ArrayList<>(ACTIVE.values())) {
            // A run whose config is missing is skipped on every pass and never expires here.
            DungeonDef def = DungeonConfig.get(run.dungeonId);
            if (def == null) continue;

            class_3222 owner = server.method_3760().method_14602(run.owner);
            // While the owner is offline the run stays in ACTIVE and its wall-clock deadlines keep
            // running, so it can be ended on the first pass after they return.
            if (owner == null) continue;

            // finishing countdown
            if (run.finishing) {
                long left = run.finishAtMs - nowMs;
                if (left <= 0L) {
                    leave(server, owner, true);
                    continue;
                }
                // With passes about 1 s apart, more than 1500 ms means roughly every second pass
                // prints: 9000 ms left shows 9 s, the next pass is skipped, then 7000 ms shows 7
                // s.
                if (nowMs - run.lastFinishMsgMs > 1500L) {
                    run.lastFinishMsgMs = nowMs;
                    long sec = (left + 999L) / 1000L;
                    owner.method_43496(class_2561.method_43470("§eTeleport zpět za §f" + sec + "s§e..."));
                }
                continue; // stop further processing while finishing
            }

            // expiration
            if (nowMs >= run.expiresAtMs) {
                owner.method_43496(class_2561.method_43470("§cČas vypršel."));
                leave(server, owner, true);
                continue;
            }

            // Enter grace: do NOT auto-eject immediately after entering.
            if (nowMs - run.enteredAtMs < ENTER_GRACE_MS) {
                // Finishing and expiry are checked above and still apply during the first 3 s;
                // everything below waits.
                continue;
            }

            // ensure player still in dungeon dimension
            if (owner.method_37908() == null) continue;
            if (!(owner.method_37908() instanceof class_3218 serverLevel)) continue;
            // Any other dimension key ends the run with cooldown.
            if (!Objects.equals(serverLevel.method_27983(), DungeonDimensionManager.DUNGEON_LEVEL_KEY)) {
                owner.method_43496(class_2561.method_43470("§eOpustil jsi dungeon."));
                leave(server, owner, true);
                continue;
            }

            // pokemon wave spawn
            if (def.spawnEveryMs > 0 && (nowMs - run.lastSpawnMs) >= def.spawnEveryMs) {
                // Updated before the call, so a wave that spawns nothing, for example at the live
                // cap, still waits a full interval.
                run.lastSpawnMs = nowMs;
                spawnWaveForced(server, dungeonLevel, run, def);
            }

            // legendary pending spawn resolution
            try {
                // Runs on every pass, not only on the throttled legendary check, so a pending
                // spawn is resolved within about a second of the entity appearing.
                processPendingLegendarySpawn(server, dungeonLevel, run, def, nowMs);
            } catch (Throwable ignored) {}

            // legendary spawn trigger (only after threshold kills)
            if (def.legendaryKillsRequired > 0 && def.legendarySpecies != null && !def.legendarySpecies.isBlank()) {
                // More than 1.5 s between checks; with passes about 1 s apart this is roughly
                // every 2 s.
                if (nowMs - run.lastLegendaryCheckMs >= 1500L) {
                    run.lastLegendaryCheckMs = nowMs;
                    try {
                        ensureLegendaryAfterThreshold(server, dungeonLevel, run, def);
                    } catch (Throwable ignored) {}
                }
            }

            // loot respawn
            try {
                // Same interval rule as in resetInstance, which sets lastLootMs when it places
                // loot.
                if (def.lootRespawnEveryMs > 0 && (nowMs - run.lastLootMs) >= def.lootRespawnEveryMs) {
                    run.lastLootMs = nowMs;
                    DungeonRuntimeLogic.respawnLoot(dungeonLevel, run.basePos, def, run.seed);
                }
            } catch (Throwable ignored) {}

            // persistence tick
            try {
                // Called once per run per pass, with the whole level as argument, so several
                // active runs repeat it in the same pass.
                DungeonDimensionManager.enforceCobblemonPersistence(dungeonLevel);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * The caller only enters with legendaryKillsRequired > 0; the max keeps the threshold at least
     * 1. Tries, in order, a pending spawn, a legendary already in the instance, then a new spawn
     * command.
     */
    private static void ensureLegendaryAfterThreshold(MinecraftServer server, class_3218 level, ActiveRun run, DungeonDef def) {
        int thresholdKOs = Math.max(1, def.legendaryKillsRequired);

        // 1) Not unlocked yet
        if (run.defeatedPokemon < thresholdKOs) return;

        // 2) Already killed? once per run
        if (run.legendaryDefeatedCount > 0) return;

        // 3) If we have a pending spawn, try resolving it first (no spawn spam)
        if (run.pendingLegendarySpawnSinceMs > 0L) {
            // Uses a fresh clock reading rather than the pass's nowMs.
            processPendingLegendarySpawn(server, level, run, def, System.currentTimeMillis());
            // If nothing was found while the window is still open, requestLegendarySpawn below
            // returns early because pending is still set.
            if (run.legendaryEntityUuid != null) return;
        }

        // 4) Maybe a legendary already exists? (don't spawn duplicate)
        PokemonEntity existing = findLegendaryInInstance(level, run, def);
        // findLegendaryInInstance records untagged matches itself; recording again here also
        // covers a tagged entity it returned without storing its UUID.
        if (existing != null) {
            run.legendaryEntityUuid = existing.method_5667();
            forcePersistence(existing);
            tagLegendary(existing, run);
            announceLegendaryIfNeeded(server, run, def);
            return;
        }

        // 5) Fire spawn once, then resolve it on later ticks
        requestLegendarySpawn(server, level, run, def);
    }

    /**
     * Sends a spawn command and marks it pending instead of searching at once;
     * processPendingLegendarySpawn binds the entity on later passes. Position preference:
     * legendarySpawn, first spawn point, entrance, then (10, 1, 10).
     */
    private static void requestLegendarySpawn(MinecraftServer server, class_3218 level, ActiveRun run, DungeonDef def) {
        if (server == null || level == null || run == null || def == null) return;
        if (run.legendaryEntityUuid != null) return;
        if (run.pendingLegendarySpawnSinceMs > 0L) return;

        class_2338 pos;
        if (def.legendarySpawn != null) pos = run.basePos.method_10069(def.legendarySpawn.x, def.legendarySpawn.y, def.legendarySpawn.z);
        else if (def.spawns != null && !def.spawns.isEmpty()) {
            DungeonDef.Point sp = def.spawns.get(0);
            pos = run.basePos.method_10069(sp.x, sp.y, sp.z);
        } else if (def.entrance != null) pos = run.basePos.method_10069(def.entrance.x, def.entrance.y, def.entrance.z);
        else pos = run.basePos.method_10069(10, 1, 10);

        // Levels below 1 are raised to 1.
        int lv = Math.max(1, def.legendaryLevel);
        // Base (1000, 64, 0) with legendarySpawn (5, 2, 5) puts the spawn at 1005.5, 66.1, 5.5.
        String cmd = "execute in " + DungeonDimensionManager.DUNGEON_DIMENSION_ID + " run spawnpokemonat "
                + (pos.method_10263() + 0.5) + " " + (pos.method_10264() + 0.1) + " " + (pos.method_10260() + 0.5)
                + " " + def.legendarySpecies + " lvl=" + lv;

        try {
            server.method_3734().method_44252(server.method_3739().method_9217(), cmd);
        } catch (Throwable t) {
            System.err.println("[Dungeon] requestLegendarySpawn failed: " + t.getMessage());
        }

        // mark pending; resolve next ticks
        run.pendingLegendarySpawnSinceMs = System.currentTimeMillis();
        run.pendingLegendarySpawnX = pos.method_10263() + 0.5;
        run.pendingLegendarySpawnY = pos.method_10264() + 0.1;
        run.pendingLegendarySpawnZ = pos.method_10260() + 0.5;
    }

    /**
     * Within LEGENDARY_SPAWN_FIND_WINDOW_MS of the request, looks for a living entity of the
     * species within 12 blocks horizontally of the stored point, then records, tags, persists and
     * announces it.
     */
    private static void processPendingLegendarySpawn(MinecraftServer server, class_3218 level, ActiveRun run, DungeonDef def, long nowMs) {
        if (server == null || level == null || run == null || def == null) return;
        if (run.pendingLegendarySpawnSinceMs <= 0L) return;
        if (run.legendaryEntityUuid != null) {
            run.pendingLegendarySpawnSinceMs = 0L;
            return;
        }

        long age = nowMs - run.pendingLegendarySpawnSinceMs;
        // Requested at t and still not found at t + 5001, pending is cleared, and
        // ensureLegendaryAfterThreshold may request again on its next check.
        if (age > LEGENDARY_SPAWN_FIND_WINDOW_MS) {
            // give up on resolving
            run.pendingLegendarySpawnSinceMs = 0L;
            return;
        }

        // Rebuilds a block position from the stored centred coordinates; findPokemonNear adds the
        // centring again itself.
        class_2338 approx = class_2338.method_49637(run.pendingLegendarySpawnX, run.pendingLegendarySpawnY, run.pendingLegendarySpawnZ);
        PokemonEntity pe = findPokemonNear(level, approx, 12.0, def.legendarySpecies);
        // Nothing found yet: pending stays set for the next pass.
        if (pe == null) return;

        run.legendaryEntityUuid = pe.method_5667();
        tagLegendary(pe, run);
        forcePersistence(pe);
        run.pendingLegendarySpawnSinceMs = 0L;

        announceLegendaryIfNeeded(server, run, def);
    }

    /**
     * Requires the owner online; the flag is set only after that lookup, so an offline owner is
     * announced to on a later call.
     */
    private static void announceLegendaryIfNeeded(MinecraftServer server, ActiveRun run, DungeonDef def) {
        if (run.legendaryAnnounced) return;
        class_3222 owner = server.method_3760().method_14602(run.owner);
        if (owner == null) return;

        // Set before the effects, so a failing effect is not retried.
        run.legendaryAnnounced = true;

        // bossbar: legendary spawned
        try {
            DungeonBossbarManager.onLegendarySpawned(owner);
        } catch (Throwable ignored) {}

        try {
            owner.method_43496(class_2561.method_43470("§dLegenda se probudila! §f(" + def.legendarySpecies + ")"));
        } catch (Throwable ignored) {}

        try {
            // Two sounds with different volume and pitch, each wrapped so one failure does not
            // stop the other.
            owner.method_17356(class_3417.field_14671, class_3419.field_15248, 0.8f, 1.1f);
        } catch (Throwable ignored) {}
        try {
            owner.method_17356(class_3417.field_14627, class_3419.field_15248, 0.6f, 0.9f);
        } catch (Throwable ignored) {}
    }

    /**
     * Sends the same command as requestLegendarySpawn and searches within 8.5 blocks straight
     * away, returning whether an entity was bound.
     */
    private static boolean spawnLegendary(MinecraftServer server, class_3218 level, ActiveRun run, DungeonDef def) {
        int lv = Math.max(1, def.legendaryLevel);
        class_2338 pos;
        if (def.legendarySpawn != null) pos = run.basePos.method_10069(def.legendarySpawn.x, def.legendarySpawn.y, def.legendarySpawn.z);
        else if (def.spawns != null && !def.spawns.isEmpty()) {
            DungeonDef.Point sp = def.spawns.get(0);
            pos = run.basePos.method_10069(sp.x, sp.y, sp.z);
        } else if (def.entrance != null) pos = run.basePos.method_10069(def.entrance.x, def.entrance.y, def.entrance.z);
        else pos = run.basePos.method_10069(10, 1, 10);

        String cmd = "execute in " + DungeonDimensionManager.DUNGEON_DIMENSION_ID + " run spawnpokemonat "
                + (pos.method_10263() + 0.5) + " " + (pos.method_10264() + 0.1) + " " + (pos.method_10260() + 0.5)
                + " " + def.legendarySpecies + " lvl=" + lv;

        try {
            server.method_3734().method_44252(server.method_3739().method_9217(), cmd);
        } catch (Throwable t) {
            System.err.println("[Dungeon] spawnLegendary failed: " + t.getMessage());
        }

        // Searched directly after the command; returns false when no matching entity is found at
        // that moment.
        PokemonEntity pe = findPokemonNear(level, pos, 8.5, def.legendarySpecies);
        if (pe != null) {
            run.legendaryEntityUuid = pe.method_5667();
            tagLegendary(pe, run);
            forcePersistence(pe);
            return true;
        }
        return false;
    }

    /**
     * Preference: the stored UUID, if it is a living entity inside the box that is tagged or of
     * the species; else the first tagged entity found in the box; else the same-species entity
     * nearest the base, which is then stored and tagged. Returns null when none match.
     */
    private static PokemonEntity findLegendaryInInstance(class_3218 level, ActiveRun run, DungeonDef def) {
        int sizeX = def.instanceSizeX > 0 ? def.instanceSizeX : 128;
        int sizeZ = def.instanceSizeZ > 0 ? def.instanceSizeZ : 128;
        class_238 box = instanceAabb(level, run.basePos, sizeX, sizeZ);

        // Prefer by stored UUID
        if (run.legendaryEntityUuid != null) {
            class_1297 e = level.method_14190(run.legendaryEntityUuid);
            // Requires the entity alive, not removed and inside the instance box.
            if (e instanceof PokemonEntity pe && pe.method_5805() && !pe.method_31481() && box.method_1006(pe.method_19538())) {
                if (pe.method_5752().contains(TAG_DUNGEON_LEGENDARY)) return pe;
                if (isSameSpecies(pe, def.legendarySpecies)) {
                    tagLegendary(pe, run);
                    forcePersistence(pe);
                    return pe;
                }
            }
        }

        // Fallback: a tagged legendary, else the same-species pokemon closest to the instance base
        PokemonEntity bestUntagged = null;
        double bestDist = Double.MAX_VALUE;

        for (class_1297 e : level.method_8333(null, box, ent -> true)) {
            if (!(e instanceof PokemonEntity pe)) continue;
            if (!pe.method_5805() || pe.method_31481()) continue;

            // Returns immediately without storing its UUID; ensureLegendaryAfterThreshold stores
            // it.
            if (pe.method_5752().contains(TAG_DUNGEON_LEGENDARY)) return pe;

            if (isSameSpecies(pe, def.legendarySpecies)) {
                // accept untagged candidates
                double d = pe.method_19538().method_1028(run.basePos.method_10263() + 0.5, pe.method_19538().field_1351, run.basePos.method_10260() + 0.5);
                if (d < bestDist) {
                    bestDist = d;
                    bestUntagged = pe;
                }
            }
        }

        if (bestUntagged != null) {
            run.legendaryEntityUuid = bestUntagged.method_5667();
            tagLegendary(bestUntagged, run);
            forcePersistence(bestUntagged);
            return bestUntagged;
        }

        return null;
    }

    /**
     * Searches a box reaching r blocks horizontally from the block centre and from 4 below to 6
     * above the block, returning the nearest living entity of the species, or null. Radii below 1
     * become 1.
     */
    private static PokemonEntity findPokemonNear(class_3218 level, class_2338 pos, double radius, String targetSpecies) {
        if (level == null || pos == null) return null;
        double r = Math.max(1.0, radius);
        // Position (10, 64, 10) with radius 12 gives X and Z from -1.5 to 22.5 and Y from 60 to
        // 70.
        class_238 box = new class_238(pos.method_10263() + 0.5 - r, pos.method_10264() - 4.0, pos.method_10260() + 0.5 - r,
                pos.method_10263() + 0.5 + r, pos.method_10264() + 6.0, pos.method_10260() + 0.5 + r);

        PokemonEntity best = null;
        double bestD = Double.MAX_VALUE;

        for (class_1297 e : level.method_8333(null, box, ent -> true)) {
            if (!(e instanceof PokemonEntity pe)) continue;
            if (!pe.method_5805() || pe.method_31481()) continue;
            if (!isSameSpecies(pe, targetSpecies)) continue;

            double d = pe.method_19538().method_1028(pos.method_10263() + 0.5, pos.method_10264() + 0.1, pos.method_10260() + 0.5);
            if (d < bestD) {
                bestD = d;
                best = pe;
            }
        }
        return best;
    }

    /**
     * Both names are normalised first; false when either is blank or the species lookup throws.
     */
    private static boolean isSameSpecies(PokemonEntity pe, String targetSpecies) {
        if (pe == null || targetSpecies == null) return false;
        String wanted = normalizeSpeciesToken(targetSpecies);
        if (wanted.isBlank()) return false;
        String actual = "";
        try {
            Object poke = pe.getPokemon();
            if (poke != null) actual = normalizeSpeciesToken(extractSpeciesNameReflect(poke));
        } catch (Throwable ignored) {}
        return !actual.isBlank() && wanted.equals(actual);
    }

    /**
     * Reads the species by reflection: its getName, else getResourceIdentifier, else its string
     * form; empty when getSpecies is missing, throws or returns null.
     */
    private static String extractSpeciesNameReflect(Object pokemon) {
        try {
            Object sp = pokemon.getClass().getMethod("getSpecies").invoke(pokemon);
            if (sp != null) {
                try {
                    Object name = sp.getClass().getMethod("getName").invoke(sp);
                    if (name != null) return String.valueOf(name);
                } catch (Throwable ignored2) {}
                try {
                    Object rid = sp.getClass().getMethod("getResourceIdentifier").invoke(sp);
                    if (rid != null) return String.valueOf(rid);
                } catch (Throwable ignored2) {}
                return String.valueOf(sp);
            }
        } catch (Throwable ignored) {}
        return "";
    }

    /**
     * Lower-cases, drops a namespace before the first colon, keeps the first word and strips
     * parentheses: " Ns:Abc (x)" becomes "abc", while "abc:" stays as is because its colon is
     * last.
     */
    private static String normalizeSpeciesToken(String raw) {
        if (raw == null) return "";
        String s = raw.trim().toLowerCase(Locale.ROOT);
        int colon = s.indexOf(':');
        if (colon >= 0 && colon < s.length() - 1) s = s.substring(colon + 1);
        int sp = s.indexOf(' ');
        if (sp > 0) s = s.substring(0, sp);
        s = s.replace(")", "").replace("(", "").trim();
        return s;
    }

    /**
     * Adds three tags: active, legendary and the owner tag; failures are ignored.
     */
    private static void tagLegendary(PokemonEntity pe, ActiveRun run) {
        try {
            pe.method_5780(TAG_DUNGEON_ACTIVE);
            pe.method_5780(TAG_DUNGEON_LEGENDARY);
            pe.method_5780(TAG_OWNER_PREFIX + run.owner);
        } catch (Throwable ignored) {}
    }

    /**
     * Only entities of type class_1308 get method_5971; others are left unchanged.
     */
    private static void forcePersistence(class_1297 e) {
        try {
            if (e instanceof class_1308 m) {
                m.method_5971();
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Needs a non-empty pool and spawn list. Counts living Pokémon in the box and spawns the
     * smaller of spawnPerWave, at least 1, and the free slots: with a cap of 6, 4 alive and 3 per
     * wave, 2 are spawned.
     */
    private static void spawnWaveForced(MinecraftServer server, class_3218 level, ActiveRun run, DungeonDef def) {
        if (def.pokemonPool == null || def.pokemonPool.isEmpty()) return;
        if (def.spawns == null || def.spawns.isEmpty()) return;

        int alive = countPokemonInInstance(level, run, def);
        // A cap of zero or less counts as 1.
        int maxAlive = Math.max(1, def.maxAlivePokemon);
        if (alive >= maxAlive) return;

        int toSpawn = Math.max(1, def.spawnPerWave);
        int free = maxAlive - alive;
        if (toSpawn > free) toSpawn = free;

        // Element 0 is the minimum level and element 1 the maximum.
        int[] range = DungeonLevelScaling.getLevelRange(server, run, def);
        int minLv = range[0];
        int maxLv = range[1];

        class_5819 rng = level.method_8409();

        for (int i = 0; i < toSpawn; i++) {
            // Each spawn picks its own spawn point at random from the list.
            DungeonDef.Point sp = def.spawns.get(rng.method_43048(def.spawns.size()));
            class_2338 pos = run.basePos.method_10069(sp.x, sp.y, sp.z);

            String species = pickWeightedSpecies(def, rng);
            // A failed pick still uses up one iteration, so the wave spawns fewer.
            if (species == null || species.isBlank()) continue;

            // With a draw below its bound, min 10 and max 15 give a bound of 6 and levels 10 to
            // 15.
            int lv = (minLv == maxLv) ? minLv : (minLv + rng.method_43048((maxLv - minLv) + 1));

            String cmd = "execute in " + DungeonDimensionManager.DUNGEON_DIMENSION_ID + " run spawnpokemonat "
                    + (pos.method_10263() + 0.5) + " " + (pos.method_10264() + 0.1) + " " + (pos.method_10260() + 0.5)
                    + " " + species + " lvl=" + lv;

            try {
                server.method_3734().method_44252(server.method_3739().method_9217(), cmd);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Entries that are null, lack an id or have no positive weight are skipped in both loops.
     * Weights A 3, B 0, C 1 give total 4; rolls 0 to 2 pick A and roll 3 picks C. Returns null
     * when no weight is positive.
     */
    private static String pickWeightedSpecies(DungeonDef def, class_5819 rng) {
        int total = 0;
        for (DungeonDef.WeightedId w : def.pokemonPool) {
            if (w == null || w.id == null) continue;
            if (w.weight <= 0) continue;
            total += w.weight;
        }
        if (total <= 0) return null;

        int roll = rng.method_43048(total);
        for (DungeonDef.WeightedId w : def.pokemonPool) {
            if (w == null || w.id == null) continue;
            if (w.weight <= 0) continue;
            roll -= w.weight;
            if (roll < 0) return w.id.trim();
        }
        return def.pokemonPool.get(0).id != null ? def.pokemonPool.get(0).id.trim() : null;
    }

    /**
     * Counts every living Pokémon in the box, including the legendary and any not spawned by
     * waves.
     */
    private static int countPokemonInInstance(class_3218 level, ActiveRun run, DungeonDef def) {
        int sizeX = def.instanceSizeX > 0 ? def.instanceSizeX : 128;
        int sizeZ = def.instanceSizeZ > 0 ? def.instanceSizeZ : 128;
        class_238 box = instanceAabb(level, run.basePos, sizeX, sizeZ);

        int cnt = 0;
        for (class_1297 e : level.method_8333(null, box, ent -> true)) {
            if (e instanceof PokemonEntity pe && !pe.method_31481() && pe.method_5805()) cnt++;
        }
        return cnt;
    }

    /**
     * Pads the instance footprint by 12 blocks on X and Z and spans 16 below to 160 above the
     * base, clamped to the level's height range.
     */
    private static class_238 instanceAabb(class_3218 level, class_2338 base, int sizeX, int sizeZ) {
        int pad = 12;
        int minX = base.method_10263() - pad;
        int minY = Math.max(level.method_31607(), base.method_10264() - 16);
        int minZ = base.method_10260() - pad;
        int maxX = base.method_10263() + sizeX + pad;
        int maxY = Math.min(level.method_31600() - 1, base.method_10264() + 160);
        int maxZ = base.method_10260() + sizeZ + pad;
        // Maxima are made exclusive by adding 1: base (1000, 64, 0) with size 128 covers X 988 up
        // to 1141 and Z -12 up to 141.
        return new class_238(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1);
    }
}
