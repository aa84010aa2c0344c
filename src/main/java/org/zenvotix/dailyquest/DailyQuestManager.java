/*
 * Tracks per-town daily quests driven by Cobblemon events. Definitions are read from
 * daily_quest_defs into a cache that is refreshed when empty or older than a minute. Each town
 * gets up to three quest slots per server-zone day, loaded from or generated into
 * daily_quest_assignments, and matching game actions bump per-player progress rows through
 * DailyQuestDatabase. Event handlers are attached by reflection, so every event is read through
 * helpers such as tryCall that return null instead of throwing. Static maps keyed by battle
 * identity and player UUID let a faint or victory that carries no player still be credited.
 * Claiming checks the completion and claim flags, grants one weighted reward and marks the slot
 * claimed.
 */
package org.zenvotix.dailyquest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.zenvotix.Main;

public final class DailyQuestManager {

    // Server-zone (kvůli konzistenci per-town dat)
    private static final ZoneId SERVER_ZONE = ZoneId.of("Europe/Prague");

    /**
     * Number of slots generateAssignmentsForTown tries to fill, numbered 0 to 2; fewer are stored
     * when the pool of enabled, unused definitions runs out first.
     */
    public static final int DEFAULT_SLOTS_PER_TOWN = 3;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static volatile boolean INIT = false;
    /**
     * Most recent server seen: set on server start, cleared on stop only when it is the same
     * instance, and refreshed by event handlers. Code paths with no server in hand fall back to it
     * and give up when it is null.
     */
    private static volatile MinecraftServer LAST_SERVER = null;

    // =======================
    // DEF CACHE
    // =======================
    private static final Map<String, QuestDef> DEFS_BY_ID = new ConcurrentHashMap<>();
    /**
     * Time of the last definitions load; zero forces ensureDefsLoaded to reload on its next call,
     * which reloadNow relies on.
     */
    private static volatile long LAST_DEFS_LOAD_MS = 0L;
    /**
     * Definitions older than this are re-read, so a change to daily_quest_defs is picked up by the
     * first action or menu open that comes more than 60 000 ms after the previous load.
     */
    private static final long DEFS_RELOAD_EVERY_MS = 60_000L;

    // =======================
    // DAILY CACHE
    // =======================
    private static volatile LocalDate CACHED_DATE = null;

    // townId -> assignments (ordered slot asc)
    private static final Map<String, List<Assignment>> ASSIGNMENTS_BY_TOWN = new ConcurrentHashMap<>();

    // =======================
    // BATTLE CACHE
    // battleId -> set(playerUuid)
    // Použití: když FAINT nemá hráče, musíme znát "kdo byl v bitvě"
    // =======================
    private record BattleKey(String cls, int idHash) {}
    /**
     * Player UUIDs seen in each battle, keyed by the battle object's class name and identity hash.
     * resolveBattlePlayers reads this when a battle no longer reports its players itself.
     */
    private static final Map<BattleKey, Set<UUID>> BATTLE_PLAYERS = new ConcurrentHashMap<>();
    /**
     * Last time each battle key was cached; purgeOldBattleCache drops keys older than
     * BATTLE_CACHE_TTL_MS on a later cacheBattlePlayers call, so battles that never end with
     * victory or flee are eventually removed.
     */
    private static final Map<BattleKey, Long> BATTLE_LAST_SEEN_MS = new ConcurrentHashMap<>();
    /**
     * Reverse index from player to the battle key last cached for them. Cleanup removes an entry
     * only when it still points at the battle being cleaned, so a player already recorded in a
     * newer battle keeps that entry.
     */
    private static final Map<UUID, BattleKey> PLAYER_TO_BATTLE = new ConcurrentHashMap<>();
    /**
     * Compared against BATTLE_LAST_SEEN_MS; 300 000 ms of no cache activity for a battle makes it
     * stale.
     */
    private static final long BATTLE_CACHE_TTL_MS = 5 * 60_000L; // 5 min

    // Aby BATTLE_VICTORY fallback nezapočítal už započítaný FAINT (duplicita)
    private static final Map<UUID, Long> LAST_FAINT_CONSUMED_UNTIL_MS = new ConcurrentHashMap<>();
    /**
     * Length of the window after a counted faint during which onBattleVictory skips its own FAINT
     * credit for that player; for a faint counted at time T the skip holds until T + 15 000 ms.
     */
    private static final long LAST_FAINT_CONSUME_WINDOW_MS = 15_000L;

    // =======================
    // LAST FAINT STASH (pro případ, že BATTLE_VICTORY nezjistí poraženého pokémona)
    // =======================
    private static final class LastFaint {
        /**
         * Species and type names copied from the context built for the faint, so the victory
         * fallback can rebuild a matching context without the Pokémon object.
         */
        final String species;
        final String primaryType;
        final String secondaryType;
        /**
         * Wall-clock time of the stash, compared against LAST_FAINT_TTL_MS.
         */
        final long tsMs;
        LastFaint(String species, String primaryType, String secondaryType, long tsMs) {
            this.species = species;
            this.primaryType = primaryType;
            this.secondaryType = secondaryType;
            this.tsMs = tsMs;
        }
    }
    /**
     * Latest faint context per player, overwritten by each new faint; only the victory fallback
     * reads it, and only entries younger than LAST_FAINT_TTL_MS are used.
     */
    private static final Map<UUID, LastFaint> LAST_FAINT_BY_PLAYER = new ConcurrentHashMap<>();
    /**
     * A stash older than 12 000 ms at victory time is ignored, so a faint from an earlier fight
     * does not count toward a later one.
     */
    private static final long LAST_FAINT_TTL_MS = 12_000L;

    // In-battle fallback (když FAINT nemá hráče) – použije se jen při jediném hráči v bitvě
    // Markuje hráče jako "v bitvě" a čistí při BATTLE_VICTORY/BATTLE_FLED.
    private static final Map<UUID, Long> IN_BATTLE_UNTIL_MS = new ConcurrentHashMap<>();
    /**
     * Expiry horizon for the in-battle mark; a player whose battle never ends with a victory or
     * flee event stops counting as in battle 60 000 ms after the mark.
     */
    private static final long IN_BATTLE_TTL_MS = 60_000L; // bezpečnostní timeout

    // FAINT: když hráč není dostupný, zkusíme nejbližšího hráče k entitě (v tomto poloměru)
    private static final double FAINT_NEAREST_RADIUS = 64.0;

    // Debug spam (můžeš vypnout)
    private static final boolean DEBUG = true;

    private DailyQuestManager() {}

    // ==========================================================
    // INIT
    // ==========================================================
    public static void init() {
        // The flag is checked and set first so repeated calls do nothing. DailyQuestDatabase.init
        // runs before the first definitions query, and the event hooks are attached last.
        if (INIT) return;
        INIT = true;

        // The server reference is captured on start and cleared on stop only if it is still the
        // same object, so a late stop from an older server does not wipe a newer one.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> LAST_SERVER = server);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> { if (LAST_SERVER == server) LAST_SERVER = null; });

        // DB init
        DailyQuestDatabase.init();

        ensureDefsLoaded();
        hookCobblemonEvents();

        Main.LOGGER.info("DailyQuestManager: init OK");
    }

    // ==========================================================
    // RELOAD
    // ==========================================================
    public static void reloadNow() {
        // Zeroing the load time and emptying the caches makes the next ensure calls go to the
        // database: definitions are reloaded at once below, and each town's assignments are
        // re-read from daily_quest_assignments instead of being redrawn when rows for today exist.
        LAST_DEFS_LOAD_MS = 0L;
        CACHED_DATE = null;
        ASSIGNMENTS_BY_TOWN.clear();
        DEFS_BY_ID.clear();
        Main.LOGGER.info("DailyQuestManager: cache cleared");
        ensureDefsLoaded();
    }

    // ==========================================================
    // GUI OPEN
    // ==========================================================
    public static void openMenu(MinecraftServer server, class_3222 player, String townId) {
        // Town ids are normalized before use, so "Alpha " and "alpha" share one cache entry and
        // one set of rows; today's assignments are made ready before the menu provider reads them.
        String t = normalizeTown(townId);
        ensureDailyReadyForTown(server, t);
        player.method_17355(DailyQuestMenu.provider(server, player, t));
    }

    // ==========================================================
    // HELPERS FOR MENU
    // ==========================================================
    static List<Assignment> getAssignmentsForTown(MinecraftServer server, String townId) {
        String t = normalizeTown(townId);
        ensureDailyReadyForTown(server, t);
        // Returns the cached list itself, ordered by slot; a town whose load failed with an SQL
        // error yields the empty list that ensureDailyReadyForTown put there.
        return ASSIGNMENTS_BY_TOWN.getOrDefault(t, List.of());
    }

    static QuestDef getDef(String questId) {
        ensureDefsLoaded();
        // The result may be null when the quest was disabled or removed since the assignment was
        // made, because only enabled rows are loaded into the cache.
        return DEFS_BY_ID.get(questId);
    }

    static DailyQuestDatabase.ProgressRow getProgressRow(class_3222 player, LocalDate date, String townId, int slot) {
        String t = normalizeTown(townId);
        // Opens a short-lived connection per call; null is returned both when no row exists and
        // when an SQL error was logged.
        try (Connection c = DailyQuestDatabase.open()) {
            return DailyQuestDatabase.getProgressRow(c, player.method_5667().toString(), date, t, slot);
        } catch (SQLException e) {
            Main.LOGGER.error("DailyQuestManager: getProgressRow DB error", e);
            return null;
        }
    }

    // ==========================================================
    // CLAIM
    // ==========================================================
    public static void claim(MinecraftServer server, class_3222 player, String townId, int slot) {
        // Chat feedback only; the outcome and all checks come from claimSilent.
        boolean ok = claimSilent(server, player, townId, slot);
        if (ok) player.method_43496(class_2561.method_43470("\u00a7aOdm\u011bna vyzvednuta!"));
        else player.method_43496(class_2561.method_43470("\u00a7cOdm\u011bnu nejde vyzvednout."));
    }

    // bez chat hlášky
    static boolean claimSilent(MinecraftServer server, class_3222 player, String townId, int slot) {
        // Uses the cached assignments for today; if the day rolled over since they were loaded,
        // ensureDailyReadyForTown reloads them first.
        String t = normalizeTown(townId);
        ensureDailyReadyForTown(server, t);

        // The date is taken after the ensure call and in the same zone, so the progress row is
        // looked up under the same day as the assignments.
        LocalDate today = LocalDate.now(SERVER_ZONE);
        List<Assignment> assigns = ASSIGNMENTS_BY_TOWN.getOrDefault(t, List.of());
        Assignment a = null;
        // Linear search by slot number; a slot that is not assigned today makes the claim fail.
        for (Assignment x : assigns) {
            if (x.slot == slot) { a = x; break; }
        }
        if (a == null) return false;

        // A quest disabled since assignment has no definition in the cache, so its reward cannot
        // be claimed.
        QuestDef def = DEFS_BY_ID.get(a.questId);
        if (def == null) return false;

        try (Connection c = DailyQuestDatabase.open()) {
            var pr = DailyQuestDatabase.getProgressRow(c, player.method_5667().toString(), today, t, slot);
            int progress = (pr == null) ? 0 : pr.progress();
            // Completion is either the stored flag or progress reaching the current target. With
            // target 5 and stored progress 5, the claim passes even when the completed flag is
            // false.
            boolean completed = (pr != null && (pr.completed() || progress >= def.targetAmount));
            boolean claimed = (pr != null && pr.claimed());

            // No row means nothing was done, so a player with no progress gets false before any
            // reward lookup.
            if (!completed || claimed) return false;

            // Rewards are read on the same connection; an empty list still marks the slot claimed,
            // so a quest with no reward rows can be claimed once without anything being given.
            List<Reward> rewards = loadRewards(c, def.id);
            if (!rewards.isEmpty()) {
                grantRewards(server, player, rewards);
            }

            // Marked after the reward is granted, using the same player, date, town and slot key
            // as the lookup above.
            DailyQuestDatabase.setClaimed(c, player.method_5667().toString(), today, t, slot, true);
            return true;
        } catch (SQLException e) {
            Main.LOGGER.error("DailyQuestManager: claimSilent DB error", e);
            return false;
        }
    }

    // ==========================================================
    // COBBLEMON EVENTS
    // ==========================================================
    private static void hookCobblemonEvents() {
        // Each registration is independent: a missing event field or an incompatible subscribe
        // method is logged and skipped, so the other hooks still attach. Event names are field
        // names on the events class, looked up by reflection.
        registerCobblemonEvent("POKEMON_CAPTURED", "NORMAL", DailyQuestManager::onPokemonCaptured);
        registerCobblemonEvent("POKEMON_FAINTED", "NORMAL", DailyQuestManager::onPokemonFainted);
        registerCobblemonEvent("EVOLUTION_COMPLETE", "LOWEST", e -> handlePokemonLikeEvent(e, QuestType.EVOLVE));
        registerCobblemonEvent("LEVEL_UP_EVENT", "NORMAL", e -> handlePokemonLikeEvent(e, QuestType.LEVEL_UP));

        // battle tracking + victory/fled
        registerCobblemonEvent("BATTLE_STARTED_POST", "NORMAL", DailyQuestManager::onBattleStarted);
        // Victory and flee both remove the battle's cache entry; the started hook seeds it with
        // the battle's players.
        registerCobblemonEvent("BATTLE_VICTORY", "NORMAL", DailyQuestManager::onBattleVictory);
        registerCobblemonEvent("BATTLE_FLED", "NORMAL", DailyQuestManager::onBattleFled);

        // GAIN and RELEASE go through handlePokemonLikeEvent so the Pokémon's species and types
        // can be matched against quest params.
        registerCobblemonEvent("POKEMON_GAINED", "NORMAL", e -> handlePokemonLikeEvent(e, QuestType.GAIN));
        registerCobblemonEvent("POKEMON_RELEASED_EVENT_POST", "NORMAL",
                e -> handlePokemonLikeEvent(e, QuestType.RELEASE));

        // extra eventy
        registerCobblemonEvent("COLLECT_EGG", "NORMAL", e -> handlePlayerDirectEvent(e, QuestType.COLLECT_EGG));
        // Egg, hatch, ride and reel events are counted per player with no Pokémon data, so a
        // species param or a non-blank type param on these quest types never matches.
        registerCobblemonEvent("HATCH_EGG_POST", "NORMAL", e -> handlePlayerDirectEvent(e, QuestType.HATCH));
        registerCobblemonEvent("TRADE_EVENT_POST", "NORMAL", e -> handleTradeEvent(e, QuestType.TRADE));
        // Fossil revival goes through the nullable-player path, which behaves like the direct one:
        // no resolvable player means no count.
        registerCobblemonEvent("FOSSIL_REVIVED", "NORMAL", e -> handlePlayerNullableEvent(e, QuestType.REVIVE_FOSSIL));

        // mount
        registerCobblemonEvent("RIDE_EVENT_POST", "NORMAL", e -> handlePlayerDirectEvent(e, QuestType.RIDE));

        // rybaření
        registerCobblemonEvent("POKEROD_CAST_POST", "NORMAL",
                e -> handlePokerodCast(e, QuestType.POKEROD_CAST));
        registerCobblemonEvent("POKEROD_REEL", "NORMAL", e -> handlePlayerDirectEvent(e, QuestType.POKEROD_REEL));
    }

    private static void markInBattle(class_3222 sp) {
        if (sp == null) return;
        // Stamps an expiry of now plus IN_BATTLE_TTL_MS; a later mark for the same player
        // overwrites the earlier one.
        IN_BATTLE_UNTIL_MS.put(sp.method_5667(), System.currentTimeMillis() + IN_BATTLE_TTL_MS);
    }

    private static void clearInBattle(class_3222 sp) {
        // Called on victory for each resolved winner and on flee; other participants keep their
        // mark until it expires.
        if (sp == null) return;
        IN_BATTLE_UNTIL_MS.remove(sp.method_5667());
    }

    private static List<class_3222> getActiveBattlePlayers(MinecraftServer server) {
        if (server == null) server = LAST_SERVER;
        if (server == null) return List.of();
        // Only online players are checked, so marks of players who left are ignored but not
        // removed; an entry is active while its expiry is at or after now.
        long now = System.currentTimeMillis();
        List<class_3222> out = new ArrayList<>();
        for (class_3222 sp : server.method_3760().method_14571()) {
            Long until = IN_BATTLE_UNTIL_MS.get(sp.method_5667());
            if (until != null && until >= now) out.add(sp);
        }
        return out;
    }

    private static void onPokemonCaptured(Object event) {
        try {
            // Player and Pokémon both come from reflective getters; if either is missing, the
            // capture is dropped without crediting anyone. Any throwable is logged here instead of
            // reaching the event bus.
            class_3222 player = tryExtractPlayerFromEvent(event);
            Object pokemon = tryCall(event, "getPokemon");
            if (DEBUG) Main.LOGGER.info("DailyQuest DEBUG: CAPTURE fired, player={}, pokemon={}",
                    (player != null ? player.method_7334().getName() : "null"),
                    (pokemon != null ? pokemon.getClass().getName() : "null"));

            if (player == null || pokemon == null) return;
            BaseContext ctx = buildPokemonContext(player, pokemon);
            handleAction(player, ctx, QuestType.CATCH);
        } catch (Throwable t) {
            Main.LOGGER.error("DailyQuestManager: onPokemonCaptured error", t);
        }
    }

    private static void onPokemonFainted(Object event) {
        try {
            class_3222 player = tryExtractPlayerFromEvent(event);
            // The fainted Pokémon is searched in three places in order: getPokemon on the event,
            // getPokemon on the event's battle Pokémon, then getFaintedPokemon; the first non-null
            // value wins.
            Object pokemon = tryCall(event, "getPokemon");
            if (pokemon == null) {
                Object bp = tryCall(event, "getBattlePokemon");
                if (bp != null) pokemon = tryCall(bp, "getPokemon");
            }
            if (pokemon == null) pokemon = tryCall(event, "getFaintedPokemon");

            Object battle = tryCall(event, "getBattle");
            // The owner may be null for wild Pokémon or when no owner getter answers; a null owner
            // disables both own-Pokémon checks below.
            UUID owner = tryExtractOwnerUuid(pokemon);

            // server / pozice z entity (FAINT event nemusí mít battle)
            MinecraftServer server = tryGetServerFromEvent(event);
            // The entity is needed for the nearest-player fallback and, when the event gives no
            // server, to find the server through its level.
            class_1297 pokemonEntity = tryExtractPokemonEntity(event, pokemon);
            if (server == null && pokemonEntity != null) {
                if (pokemonEntity.method_37908() instanceof class_3218 sl) server = sl.method_8503();
            }
            // LAST_SERVER serves as the fallback here and is also refreshed, so later events
            // without a server use the one found now.
            if (server == null) server = LAST_SERVER;
            if (server != null) LAST_SERVER = server;

            if (DEBUG) {
                Main.LOGGER.info("DailyQuest DEBUG: FAINT fired, player={}, pokemon={}, battle={}, owner={}",
                        (player != null ? player.method_7334().getName() : "null"),
                        (pokemon != null ? pokemon.getClass().getName() : "null"),
                        (battle != null ? battle.getClass().getName() + "@" + System.identityHashCode(battle) : "null"),
                        (owner != null ? owner.toString() : "null")
                );
                Main.LOGGER.info("DailyQuest DEBUG: FAINT pokemonEntity={}", (pokemonEntity != null ? pokemonEntity.getClass().getName() : "null"));
                Main.LOGGER.info("DailyQuest DEBUG: FAINT serverResolved={}", (server != null ? "yes" : "no"));
            }

            // Without a Pokémon there is nothing to match species or type against, so the faint is
            // dropped after logging.
            if (pokemon == null) return;

            // primary: explicit player
            if (player != null) {
                // nepočítat FAINT vlastního pokémona
                if (owner != null && owner.equals(player.method_5667())) return;

                // The context uses the player's own level and position but the fainted Pokémon's
                // species and types.
                BaseContext ctx = buildPokemonContext(player, pokemon);
                // Stashed before counting so onBattleVictory can reuse these types if it cannot
                // find the defeated Pokémon itself.
                stashLastFaint(player, ctx);

                if (DEBUG) Main.LOGGER.info("DailyQuest DEBUG: FAINT ctxTypes={},{}", ctx.primaryType, ctx.secondaryType);

                handleAction(player, ctx, QuestType.FAINT);
                // Opens the 15 s window in which onBattleVictory will not count another FAINT for
                // this player, so a Pokémon counted here is not counted again by the victory
                // event.
                LAST_FAINT_CONSUMED_UNTIL_MS.put(player.method_5667(), System.currentTimeMillis() + LAST_FAINT_CONSUME_WINDOW_MS);
                return;
            }

            // fallback: když player chybí, přidělíme FAINT hráčům v bitvě (nebo nejbližšímu hráči v okolí)
            List<class_3222> participants = resolveBattlePlayers(battle, server);

            // Resolution order when the event has no player: players reported by or cached for the
            // battle, then the single nearest player within FAINT_NEAREST_RADIUS of the entity in
            // its level, then the only player currently marked in battle. Each step runs only if
            // the previous one found nobody.
            if (participants.isEmpty()) {
                // 1) nejbližší hráč k entitě
                class_3222 byPos = resolveNearestPlayer(server, pokemonEntity);
                if (byPos != null) {
                    participants = List.of(byPos);
                    if (DEBUG) Main.LOGGER.info("DailyQuest DEBUG: FAINT resolvedPlayerByPos={}", byPos.method_7334().getName());
                }
            }

            if (participants.isEmpty()) {
                // 2) fallback přes hráče "v bitvě" (jen když je jediný)
                List<class_3222> inBattle = getActiveBattlePlayers(server);
                // With two or more marked players there is no way to tell whose battle this was,
                // so the faint is dropped; with zero there is nobody to credit.
                if (inBattle.size() == 1) {
                    participants = List.of(inBattle.get(0));
                    if (DEBUG) Main.LOGGER.info("DailyQuest DEBUG: FAINT resolvedPlayerByInBattle={}", inBattle.get(0).method_7334().getName());
                } else if (DEBUG) {
                    Main.LOGGER.info("DailyQuest DEBUG: FAINT cannot resolve player (inBattlePlayers={})", inBattle.size());
                }
            }

            if (participants.isEmpty()) return;

            // pokémon patří některému z účastníků -> nepočítat nikomu
            if (owner != null) {
                // Example: for a battle of players A and B in which B's Pokémon faints, both are
                // resolved, the owner B is among them, and the method returns without crediting A
                // either.
                for (class_3222 sp : participants) {
                    if (sp != null && owner.equals(sp.method_5667())) return;
                }
            }

            // Every remaining participant gets one FAINT bump, a stash of their own and their own
            // consume window.
            for (class_3222 sp : participants) {
                if (sp == null) continue;

                BaseContext ctx = buildPokemonContext(sp, pokemon);
                stashLastFaint(sp, ctx);

                if (DEBUG) Main.LOGGER.info("DailyQuest DEBUG: FAINT ctxTypes={},{} for={}", ctx.primaryType, ctx.secondaryType, sp.method_7334().getName());

                handleAction(sp, ctx, QuestType.FAINT);

                // OZN: po uspesnem FAINT nastav "consumed until" aby BATTLE_VICTORY nedelalo fallback
                LAST_FAINT_CONSUMED_UNTIL_MS.put(sp.method_5667(), System.currentTimeMillis() + LAST_FAINT_CONSUME_WINDOW_MS);
            }

        } catch (Throwable t) {
            Main.LOGGER.error("DailyQuestManager: onPokemonFainted error", t);
        }
    }

    private static void stashLastFaint(class_3222 sp, BaseContext ctx) {
        if (sp == null || ctx == null) return;
        // Overwrites any earlier stash for the player and stamps the current time, so only the
        // most recent faint can be reused.
        LAST_FAINT_BY_PLAYER.put(sp.method_5667(), new LastFaint(ctx.species, ctx.primaryType, ctx.secondaryType, System.currentTimeMillis()));
    }

    private static void handlePokemonLikeEvent(Object event, QuestType type) {
        try {
            class_3222 player = tryExtractPlayerFromEvent(event);
            // The player is required first; unlike the faint handler, there is no fallback to
            // battle or nearby players.
            if (player == null) return;

            // Getters are tried in order getPokemon, getResultPokemon, getNewPokemon,
            // getOldPokemon, so an event exposing both a new and an old Pokémon is matched on the
            // new one.
            Object pokemon = tryCall(event, "getPokemon");
            if (pokemon == null) pokemon = tryCall(event, "getResultPokemon");
            if (pokemon == null) pokemon = tryCall(event, "getNewPokemon");
            if (pokemon == null) pokemon = tryCall(event, "getOldPokemon");

            if (DEBUG) Main.LOGGER.info("DailyQuest DEBUG: {} fired, player={}, pokemon={}", type, player.method_7334().getName(), (pokemon != null ? pokemon.getClass().getName() : "null"));

            if (pokemon == null) return;

            BaseContext ctx = buildPokemonContext(player, pokemon);
            handleAction(player, ctx, type);

        } catch (Throwable t) {
            Main.LOGGER.error("DailyQuestManager: handlePokemonLikeEvent error type=" + type, t);
        }
    }

    // ==========================================================
    // BATTLE (cache + victory/fled)
    // ==========================================================
    private static void onBattleStarted(Object event) {
        try {
            MinecraftServer server = tryGetServerFromEvent(event);
            if (server == null) server = LAST_SERVER;
            if (server != null) LAST_SERVER = server;

            // Players come from the battle's getPlayers method or players field, as direct player
            // entries or as objects whose getEntity returns one.
            List<class_3222> players = extractBattlePlayers(event, server);

            // cache battle players
            Object battle = tryCall(event, "getBattle");
            // Caching by battle identity lets a later faint event that only carries the battle, or
            // whose battle stops listing players, still find who fought.
            cacheBattlePlayers(battle, players);
            // The marks start the 60 s in-battle window used by the last faint fallback.
            for (class_3222 sp : players) markInBattle(sp);

            if (DEBUG) Main.LOGGER.info("DailyQuest DEBUG: BATTLE_STARTED fired, players={}", players.size());

            // quest action
            for (class_3222 sp : players) {
                // BATTLE_STARTED is counted once per distinct player in the battle.
                handleNoPokemonAction(sp, QuestType.BATTLE_STARTED);
            }
        } catch (Throwable t) {
            Main.LOGGER.error("DailyQuestManager: onBattleStarted error", t);
        }
    }

    private static void onBattleVictory(Object event) {
        try {
            MinecraftServer server = tryGetServerFromEvent(event);
            if (server == null) server = LAST_SERVER;
            if (server != null) LAST_SERVER = server;

            Object battle = tryCall(event, "getBattle");
            List<class_3222> winners = extractBattleWinners(event, server);

            // winners neznámí (event bez getWinners) -> fallback na hráče v bitvě
            if (winners.isEmpty() && !(tryCall(event, "getWinners") instanceof Iterable<?>)) {
                winners = extractBattlePlayers(event, server);
                if (DEBUG) Main.LOGGER.warn("DailyQuest DEBUG: BATTLE_VICTORY winners=0, fallback to battle players={}", winners.size());
            }

            // refresh cache too
            cacheBattlePlayers(battle, winners);

            if (DEBUG) Main.LOGGER.info("DailyQuest DEBUG: BATTLE_VICTORY fired, winners={}", winners.size());

            // BATTLE_VICTORY quest action
            for (class_3222 sp : winners) {
                // One BATTLE_VICTORY bump per winner, made before any FAINT handling.
                handleNoPokemonAction(sp, QuestType.BATTLE_VICTORY);
            }

            // FAINT: zkusíme dohledat poraženého pokémona z eventu
            Object defeatedPokemon = extractDefeatedPokemonFromVictory(event);
            // A resolved defeated Pokémon counts FAINT for each winner whose faint event has not
            // already counted it. The owner check from onPokemonFainted is not applied on this path.
            if (defeatedPokemon != null) {
                // The consume check uses the same window as the faint handler, so a winner
                // credited by a faint event within the last 15 s is skipped; other winners are
                // credited and stashed, but no consume window is opened for them on this path.
                for (class_3222 sp : winners) {
                    Long consumedUntil = LAST_FAINT_CONSUMED_UNTIL_MS.get(sp.method_5667());
                    if (consumedUntil != null && consumedUntil >= System.currentTimeMillis()) continue;
                    BaseContext ctx = buildPokemonContext(sp, defeatedPokemon);
                    stashLastFaint(sp, ctx);
                    handleAction(sp, ctx, QuestType.FAINT);
                }
            } else {
                // když nejde, pošle se aspoň fallback ze stashe (jen když se nestal před chvílí)
                if (DEBUG) Main.LOGGER.warn("DailyQuest DEBUG: BATTLE_VICTORY: cannot resolve defeated pokemon (FAINT quests won't bump here) -> fallback LAST_FAINT");

                // A stash counts only when no consume window is open for the player and it is at
                // most 12 000 ms old; for a stash written at 10 000 ms, a victory at 21 000 ms can
                // use it and one at 23 000 ms cannot.
                long now = System.currentTimeMillis();
                for (class_3222 sp : winners) {
                    // pokud v poslednich 15s probehl FAINT pro tohoto hrace, nepridavej duplicitni fallback
                    Long consumedUntil = LAST_FAINT_CONSUMED_UNTIL_MS.get(sp.method_5667());
                    if (consumedUntil != null && consumedUntil >= System.currentTimeMillis()) {
                        if (DEBUG) Main.LOGGER.info("DailyQuest DEBUG: BATTLE_VICTORY fallback LAST_FAINT skipped (already consumed) for={}", sp.method_7334().getName());
                        continue;
                    }

                    LastFaint lf = LAST_FAINT_BY_PLAYER.get(sp.method_5667());
                    if (lf == null) continue;
                    if (now - lf.tsMs > LAST_FAINT_TTL_MS) continue;

                    // The context is rebuilt from the stash with the winner's current level and
                    // position; rarity and held item stay null, as in every context built in this
                    // class.
                    BaseContext ctx = new BaseContext(
                            sp, (sp.method_37908() instanceof class_3218 sl ? sl : null), sp.method_19538(),
                            lf.species, lf.primaryType, lf.secondaryType, null, null
                    );
                    if (DEBUG) Main.LOGGER.info("DailyQuest DEBUG: BATTLE_VICTORY fallback FAINT ctxTypes={},{} for={}", ctx.primaryType, ctx.secondaryType, sp.method_7334().getName());
                    handleAction(sp, ctx, QuestType.FAINT);

                    // mark consumed, aby se fallback nezopakoval
                    LAST_FAINT_CONSUMED_UNTIL_MS.put(sp.method_5667(), System.currentTimeMillis() + LAST_FAINT_CONSUME_WINDOW_MS);
                }
            }

            // Only winners lose their in-battle mark here; other participants keep it until it
            // expires or they flee.
            for (class_3222 sp : winners) {
                clearInBattle(sp);
            }

            // cleanup battle cache
            cleanupBattle(battle);

        } catch (Throwable t) {
            Main.LOGGER.error("DailyQuestManager: onBattleVictory error", t);
        }
    }

    private static void onBattleFled(Object event) {
        try {
            class_3222 player = tryExtractPlayerFromEvent(event);

            Object battle = tryCall(event, "getBattle");
            if (player != null) cacheBattlePlayers(battle, List.of(player));

            if (DEBUG) Main.LOGGER.info("DailyQuest DEBUG: BATTLE_FLED fired, player={}", (player != null ? player.method_7334().getName() : "null"));

            // A flee without a resolvable player counts nothing and leaves the battle cache and
            // in-battle marks in place.
            if (player == null) return;
            handleNoPokemonAction(player, QuestType.BATTLE_FLED);

            // Only the fleeing player is unmarked, but the whole battle entry is removed from the
            // cache below.
            clearInBattle(player);
            // cleanup battle cache
            cleanupBattle(battle);

        } catch (Throwable t) {
            Main.LOGGER.error("DailyQuestManager: onBattleFled error", t);
        }
    }

    private static Object extractDefeatedPokemonFromVictory(Object event) {
        try {
            // Event getters are tried before battle getters, in order: getDefeatedPokemon,
            // getWildPokemon, the battle's getWildPokemon, getPokemon of the battle's
            // getWildBattlePokemon, and getPokemon of its getWildActor. The first non-null value
            // is returned, and null means none was found.
            Object x = tryCall(event, "getDefeatedPokemon");
            if (x != null) return x;
        } catch (Throwable ignored) {}

        try {
            Object x = tryCall(event, "getWildPokemon");
            if (x != null) return x;
        } catch (Throwable ignored) {}

        Object battle = tryCall(event, "getBattle");
        if (battle != null) {
            try {
                Object x = tryCall(battle, "getWildPokemon");
                if (x != null) return x;
            } catch (Throwable ignored) {}

            try {
                Object x = tryCall(battle, "getWildBattlePokemon");
                if (x != null) {
                    Object p = tryCall(x, "getPokemon");
                    if (p != null) return p;
                }
            } catch (Throwable ignored) {}

            try {
                Object wildActor = tryCall(battle, "getWildActor");
                if (wildActor == null) return null;
                return tryCall(wildActor, "getPokemon");
            } catch (Throwable ignored) {}
        }
        return null;
    }

    private static void handleNoPokemonAction(class_3222 player, QuestType type) {
        // The context carries only player, level and position; the level is null unless the
        // player's world is a class_3218.
        BaseContext ctx = new BaseContext(
                player, (player.method_37908() instanceof class_3218 sl ? sl : null), player.method_19538(),
                null, null, null, null, null
        );
        handleAction(player, ctx, type);
    }

    // player-direct events: event.getPlayer() je class_3222
    private static void handlePlayerDirectEvent(Object event, QuestType type) {
        // The player comes through the same three-step extraction as in the other handlers, so the
        // owner of the event's Pokémon can stand in when the event has no player getter.
        class_3222 player = tryExtractPlayerFromEvent(event);
        if (DEBUG) Main.LOGGER.info("DailyQuest DEBUG: {} fired (player direct), player={}", type, (player != null ? player.method_7334().getName() : "null"));
        if (player == null) return;
        handleNoPokemonAction(player, type);
    }

    // nullable event.getPlayer()
    private static void handlePlayerNullableEvent(Object event, QuestType type) {
        // Same steps as handlePlayerDirectEvent; only the log text differs.
        class_3222 player = tryExtractPlayerFromEvent(event);
        if (DEBUG) Main.LOGGER.info("DailyQuest DEBUG: {} fired (player nullable), player={}", type, (player != null ? player.method_7334().getName() : "null"));
        if (player == null) return;
        handleNoPokemonAction(player, type);
    }

    private static void handleTradeEvent(Object event, QuestType type) {
        try {
            // Only the player returned by extraction is credited, once per matching slot across
            // towns.
            class_3222 player = tryExtractPlayerFromEvent(event);
            if (player == null) return;
            if (DEBUG) Main.LOGGER.info("DailyQuest DEBUG: TRADE fired, player={}", player.method_7334().getName());
            handleNoPokemonAction(player, type);
        } catch (Throwable t) {
            Main.LOGGER.error("DailyQuestManager: handleTradeEvent error", t);
        }
    }

    private static void handlePokerodCast(Object event, QuestType type) {
        try {
            // Rod casts are counted once per event, with no Pokémon data in the context.
            class_3222 player = tryExtractPlayerFromEvent(event);
            if (player == null) return;
            if (DEBUG) Main.LOGGER.info("DailyQuest DEBUG: POKEROD_CAST fired, player={}", player.method_7334().getName());
            handleNoPokemonAction(player, type);
        } catch (Throwable t) {
            Main.LOGGER.error("DailyQuestManager: handlePokerodCast error", t);
        }
    }

    // ==========================================================
    // CORE LOGIC (multi-town)
    // ==========================================================
    private static void handleAction(class_3222 player, BaseContext ctx, QuestType type) {
        // Core counter: for every cached town and slot whose definition has the given type and
        // whose params match the context, progress is bumped by one on a single connection. A
        // player therefore advances matching quests in every town at once, not only in the town
        // whose menu they opened.
        ensureDefsLoaded();

        // server resolve
        MinecraftServer server = player.method_5682();
        // Without a server no assignments can be made ready, so the action is dropped.
        if (server == null) server = LAST_SERVER;
        if (server != null) LAST_SERVER = server;
        if (server == null) return;

        // ensure dailies for ALL towns we know (defs + default)
        ensureDailyReadyForAllTowns(server);

        if (DEBUG) Main.LOGGER.info("DailyQuest DEBUG: handleAction type={}, player={}, townsCached={}, defs={}",
                type, player.method_7334().getName(), ASSIGNMENTS_BY_TOWN.size(), DEFS_BY_ID.size());

        // Progress rows are keyed by player UUID, this date, town and slot.
        LocalDate today = LocalDate.now(SERVER_ZONE);
        int bumps = 0;

        try (Connection c = DailyQuestDatabase.open()) {
            // Iterates the live concurrent map, whose iterator does not throw if another thread
            // changes the map during the loop.
            for (var e : ASSIGNMENTS_BY_TOWN.entrySet()) {
                String townId = e.getKey();
                List<Assignment> assigns = e.getValue();
                if (assigns == null || assigns.isEmpty()) continue;

                for (Assignment a : assigns) {
                    QuestDef def = DEFS_BY_ID.get(a.questId);
                    if (def == null) continue;
                    if (def.type != type) continue;
                    if (!matches(def, ctx)) continue;

                    // before/after
                    var before = DailyQuestDatabase.getProgressRow(c, player.method_5667().toString(), today, townId, a.slot);
                    // The before value exists only to detect the move to completed; a row that is
                    // already completed or at target is still passed to bumpProgress, and the
                    // logged after value is capped at the target.
                    int beforeProgress = (before == null ? 0 : before.progress());
                    boolean beforeCompleted = (before != null && (before.completed() || beforeProgress >= def.targetAmount));

                    DailyQuestDatabase.bumpProgress(c, player.method_5667().toString(), today, townId, a.slot, def.id, 1, def.targetAmount);
                    bumps++;

                    if (DEBUG) Main.LOGGER.info("DailyQuest DEBUG: bump ok player={} town={} slot={} questId={} {}->{}/{}",
                            player.method_7334().getName(), townId, a.slot, def.id, beforeProgress, Math.min(def.targetAmount, beforeProgress + 1), def.targetAmount);

                    // The notice fires on the bump that crosses the target: with target 3 and
                    // stored progress 2 not yet completed, 2 + 1 >= 3 sends the message, and the
                    // next bump sees beforeCompleted as true and stays quiet.
                    if (!beforeCompleted && (beforeProgress + 1) >= def.targetAmount) {
                        notifyQuestCompleted(player, townId, def);
                    }
                }
            }

            if (DEBUG) Main.LOGGER.info("DailyQuest DEBUG: handleAction done type={}, player={}, bumps={}", type, player.method_7334().getName(), bumps);

        } catch (SQLException ex) {
            // An SQL error stops the remaining slots for this action from being bumped.
            Main.LOGGER.error("DailyQuestManager: handleAction DB error type=" + type, ex);
        }
    }

    private static void ensureDailyReadyForAllTowns(MinecraftServer server) {
        // nejdřív reset cache pro nový den
        LocalDate today = LocalDate.now(SERVER_ZONE);
        // Same day-rollover check as in ensureDailyReadyForTown; clearing here first means every
        // town below is reloaded for the new date.
        if (!Objects.equals(CACHED_DATE, today)) {
            ASSIGNMENTS_BY_TOWN.clear();
            CACHED_DATE = today;
        }

        // seznam townů, které chceme feedovat (aby quests fungovaly i bez otevřeného menu)
        Set<String> towns = new HashSet<>();
        // Towns are taken from the cached definitions' town ids plus default, so a town with no
        // definitions of its own gets no entry here and is filled only when something asks for it
        // by name.
        for (QuestDef d : DEFS_BY_ID.values()) {
            if (d == null) continue;
            towns.add(normalizeTown(d.townId));
        }
        towns.add("default");

        for (String town : towns) {
            ensureDailyReadyForTown(server, town);
        }

        int totalAssignments = ASSIGNMENTS_BY_TOWN.values().stream().mapToInt(List::size).sum();
        if (DEBUG) Main.LOGGER.info("DailyQuest DEBUG: ensured all towns. towns={}, totalAssignments={}", towns.size(), totalAssignments);
    }

    private static void notifyQuestCompleted(class_3222 player, String townId, QuestDef def) {
        // Sends a chat line with the town display name and quest title and plays a sound to the
        // player; any exception is swallowed, so a failed notice does not stop the progress loop
        // that called it.
        try {
            String town = formatTownDisplay(townId);
            player.method_43496(class_2561.method_43470("\u00a7a\u2705 Daily quest spln\u011bn! \u00a77(" + town + "\u00a77) \u00a7f" + def.title));
            player.method_17356(class_3417.field_14627, class_3419.field_15248, 0.9f, 1.1f);
        } catch (Throwable ignored) {}
    }

    private static String formatTownDisplay(String townId) {
        // Lowercases the id and capitalizes only its first letter, so "north_HILL" becomes
        // "North_hill"; null or blank gives Default.
        if (townId == null || townId.isBlank()) return "Default";
        String t = townId.trim().toLowerCase(Locale.ROOT);
        // první písmeno velké
        return Character.toUpperCase(t.charAt(0)) + t.substring(1);
    }

    // ==========================================================
    // DAILY ENSURE (per-town)
    // ==========================================================
    private static void ensureDailyReadyForTown(MinecraftServer server, String townId) {
        ensureDefsLoaded();

        LocalDate today = LocalDate.now(SERVER_ZONE);
        // Day-rollover check: when the server-zone date differs from the cached one, every town's
        // assignments are dropped, so the previous day's slots are not served for the new day.
        if (!Objects.equals(CACHED_DATE, today)) {
            ASSIGNMENTS_BY_TOWN.clear();
            CACHED_DATE = today;
        }

        // A cached non-empty list is returned as is; an empty list, such as one left after an SQL
        // error or by a town with nothing to pick, is retried on every call.
        if (ASSIGNMENTS_BY_TOWN.containsKey(townId) && !ASSIGNMENTS_BY_TOWN.getOrDefault(townId, List.of()).isEmpty()) return;

        try (Connection c = DailyQuestDatabase.open()) {
            // Stored rows for today take precedence, so a restart or cache clear keeps the day's
            // picks; only a town with no rows for today gets a fresh random draw, which is then
            // written back.
            List<Assignment> assigns = loadAssignmentsFromDb(c, today, townId);
            if (assigns.isEmpty()) {
                assigns = generateAssignmentsForTown(c, today, townId);
            }
            // Rows come back in database order, so they are sorted by slot to keep slot 0 first
            // for the menu.
            assigns.sort(Comparator.comparingInt(a -> a.slot));
            ASSIGNMENTS_BY_TOWN.put(townId, assigns);
        } catch (SQLException e) {
            Main.LOGGER.error("DailyQuestManager: ensureDailyReadyForTown DB error", e);
            // On failure an empty list is put only if the town has no entry, leaving any existing
            // list in place.
            ASSIGNMENTS_BY_TOWN.putIfAbsent(townId, new ArrayList<>());
        }
    }

    private static List<Assignment> loadAssignmentsFromDb(Connection c, LocalDate date, String townId) throws SQLException {
        // Reads every slot stored for the date and town; the town id is used as given, so callers
        // pass an already-normalized id.
        List<Assignment> out = new ArrayList<>();
        try (PreparedStatement ps = c.prepareStatement(
                "SELECT slot, quest_id FROM daily_quest_assignments WHERE assign_date=? AND town_id=?")) {
            ps.setDate(1, Date.valueOf(date));
            ps.setString(2, townId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) out.add(new Assignment(townId, rs.getInt("slot"), rs.getString("quest_id")));
            }
        }
        return out;
    }

    private static List<Assignment> generateAssignmentsForTown(Connection c, LocalDate date, String townId) throws SQLException {
        int slots = DEFAULT_SLOTS_PER_TOWN;

        // The pool holds definitions for this town plus those for default, so default quests can
        // appear in every town.
        List<QuestDef> pool = new ArrayList<>();
        for (QuestDef d : DEFS_BY_ID.values()) {
            if (d == null) continue;
            String td = normalizeTown(d.townId);
            if (td.equals(townId) || td.equals("default")) pool.add(d);
        }

        // An unseeded Random makes the draw differ on each call, and the result is written to the
        // database so later loads see the same picks.
        Random r = new Random();
        Set<String> used = new HashSet<>();
        List<Assignment> assigns = new ArrayList<>();

        // Each pick is added to used, so a quest appears at most once per town and day; with only
        // two eligible definitions, slots 0 and 1 are filled and the loop stops.
        for (int i = 0; i < slots; i++) {
            QuestDef pick = weightedPick(pool, used, r);
            if (pick == null) break;
            used.add(pick.id);
            assigns.add(new Assignment(townId, i, pick.id));
        }

        // All slots are written in one batch under the same date and town.
        try (PreparedStatement ins = c.prepareStatement(
                "INSERT INTO daily_quest_assignments (assign_date, town_id, slot, quest_id) VALUES (?, ?, ?, ?)")) {
            for (Assignment a : assigns) {
                ins.setDate(1, Date.valueOf(date));
                ins.setString(2, townId);
                ins.setInt(3, a.slot);
                ins.setString(4, a.questId);
                ins.addBatch();
            }
            ins.executeBatch();
        }

        return assigns;
    }

    private static QuestDef weightedPick(List<QuestDef> pool, Set<String> used, Random r) {
        // Roulette selection over enabled, unused definitions, each weighted at least 1.
        List<QuestDef> candidates = new ArrayList<>();
        int total = 0;

        for (QuestDef d : pool) {
            if (d == null || d.id == null) continue;
            if (!d.enabled) continue;
            if (used.contains(d.id)) continue;

            int w = Math.max(1, d.weight);
            candidates.add(d);
            total += w;
        }

        if (candidates.isEmpty() || total <= 0) return null;

        // Example: weights 5, 1 and 4 give a total of 10. A roll of 5 drops to 0 after the first
        // definition, then to -1 after the second, so the second is picked; rolls 0 to 4 pick the
        // first and 6 to 9 the third.
        int roll = r.nextInt(total);
        for (QuestDef d : candidates) {
            roll -= Math.max(1, d.weight);
            if (roll < 0) return d;
        }

        // Reached only if the loop finishes without a pick, which a roll below the total rules
        // out.
        return candidates.get(candidates.size() - 1);
    }

    // ==========================================================
    // DEF CACHE
    // ==========================================================
    private static void ensureDefsLoaded() {
        // Double-checked refresh: a cheap test outside the lock, then the same test inside it, so
        // concurrent callers reload once per period. An empty cache always triggers a reload, so
        // with no enabled rows in the table every call goes to the database.
        long now = System.currentTimeMillis();
        if (!DEFS_BY_ID.isEmpty() && (now - LAST_DEFS_LOAD_MS) < DEFS_RELOAD_EVERY_MS) return;

        synchronized (DailyQuestManager.class) {
            now = System.currentTimeMillis();
            if (!DEFS_BY_ID.isEmpty() && (now - LAST_DEFS_LOAD_MS) < DEFS_RELOAD_EVERY_MS) return;

            // Emptied before the query, so definitions removed from or disabled in the table drop
            // out of the cache.
            DEFS_BY_ID.clear();

            // Only enabled rows are selected, so the enabled flag stored in each cached definition
            // is true.
            try (Connection c = DailyQuestDatabase.open();
                 PreparedStatement ps = c.prepareStatement(
                         "SELECT id, town_id, type, title, description, target_amount, params_json, enabled, weight " +
                                 "FROM daily_quest_defs WHERE enabled=1");
                 ResultSet rs = ps.executeQuery()) {

                while (rs.next()) {
                    String id = rs.getString("id");
                    if (id == null || id.isBlank()) continue;

                    String townId = rs.getString("town_id");
                    String typeStr = rs.getString("type");
                    String title = rs.getString("title");
                    String desc = rs.getString("description");
                    int target = rs.getInt("target_amount");
                    String paramsJson = rs.getString("params_json");
                    boolean enabled = rs.getInt("enabled") == 1;
                    int weight = rs.getInt("weight");

                    QuestType qt;
                    try {
                        // Type names are trimmed and uppercased before the enum lookup, so " catch
                        // " maps to CATCH; a null or unknown name skips the row with a warning.
                        qt = QuestType.valueOf(typeStr.trim().toUpperCase(Locale.ROOT));
                    } catch (Throwable t) {
                        Main.LOGGER.warn("DailyQuest DEBUG: unknown quest type in DB: {}", typeStr);
                        continue;
                    }

                    JsonObject params = null;
                    if (paramsJson != null && !paramsJson.isBlank()) {
                        // Malformed or non-object params JSON leaves params null, which matches
                        // every context.
                        try { params = JsonParser.parseString(paramsJson).getAsJsonObject(); } catch (Exception ignored) {}
                    }

                    // Defaults applied here: a blank town becomes default, a missing title becomes
                    // the id, and a target or weight below 1 becomes 1.
                    QuestDef def = new QuestDef(
                            id,
                            normalizeTown(townId),
                            qt,
                            title != null ? title : id,
                            desc != null ? desc : "",
                            target > 0 ? target : 1,
                            params,
                            enabled,
                            weight > 0 ? weight : 1
                    );

                    DEFS_BY_ID.put(id, def);
                }

            } catch (SQLException e) {
                Main.LOGGER.error("DailyQuestManager: ensureDefsLoaded DB error", e);
            }

            // The load time is updated even after an SQL error, but an empty cache still forces a
            // retry on the next call.
            LAST_DEFS_LOAD_MS = System.currentTimeMillis();
            Main.LOGGER.info("DailyQuestManager: defs loaded = {}", DEFS_BY_ID.size());
        }
    }

    // ==========================================================
    // MATCH PARAMS
    // ==========================================================
    private static boolean matches(QuestDef def, BaseContext ctx) {
        // Every condition present must hold: exact species ignoring case, the single type, and the
        // any-of types list. Absent keys impose nothing.
        if (def == null || ctx == null) return false;

        JsonObject p = def.params;
        if (p == null) return true;

        // species exact
        if (p.has("species")) {
            String species = p.get("species").getAsString();
            if (ctx.species == null || !ctx.species.equalsIgnoreCase(species)) return false;
        }

        // single type
        if (p.has("type")) {
            String want = safeLower(p.get("type").getAsString());
            if (!typeMatches(want, ctx)) return false;
        }

        // types array (share any)
        if (p.has("types") && p.get("types").isJsonArray()) {
            // Example: params {"types":["fire","water"]} accept a Fire/Flying context and reject a
            // Grass/Poison one; an empty array accepts nothing, and JSON nulls in it are skipped.
            JsonArray arr = p.getAsJsonArray("types");
            boolean any = false;
            for (JsonElement el : arr) {
                if (el == null || el.isJsonNull()) continue;
                String want = safeLower(el.getAsString());
                if (typeMatches(want, ctx)) { any = true; break; }
            }
            if (!any) return false;
        }

        return true;
    }

    private static boolean typeMatches(String wantLower, BaseContext ctx) {
        // A blank or null wanted type matches anything; otherwise it must equal either of the
        // context's types ignoring case, so a context with no types does not match.
        if (wantLower == null || wantLower.isBlank()) return true;

        String t1 = safeLower(ctx.primaryType);
        String t2 = safeLower(ctx.secondaryType);

        return wantLower.equalsIgnoreCase(t1) || wantLower.equalsIgnoreCase(t2);
    }

    private static String safeLower(String s) {
        // Trims as well as lowercases; null passes through.
        if (s == null) return null;
        return s.trim().toLowerCase(Locale.ROOT);
    }

    // ==========================================================
    // BATTLE PARTICIPANTS RESOLVING
    // ==========================================================
    private static List<class_3222> extractBattlePlayers(Object event, MinecraftServer server) {
        // Same collection steps as extractBattlePlayersFromBattle, starting from the event's
        // getBattle; any reflective failure returns what was collected so far, deduplicated.
        List<class_3222> out = new ArrayList<>();
        try {
            Object battle = tryCall(event, "getBattle");
            if (battle == null) return out;

            Object playersObj = tryCall(battle, "getPlayers");
            if (playersObj == null) playersObj = tryGetField(battle, "players");

            if (playersObj instanceof Iterable<?> it) {
                for (Object o : it) {
                    if (o instanceof class_3222 sp) { out.add(sp); continue; }
                    Object ent = tryCall(o, "getEntity");
                    if (ent instanceof class_3222 sp2) out.add(sp2);
                }
            }
        } catch (Throwable ignored) {}
        return dedupe(out);
    }

    private static List<class_3222> extractBattleWinners(Object event, MinecraftServer server) {
        List<class_3222> out = new ArrayList<>();
        try {
            Object winnersObj = tryCall(event, "getWinners");
            // Winners are teams whose getPlayerUUIDs yields UUIDs or UUID strings; each id is
            // looked up among online players, so offline or unparsable ids are skipped.
            if (!(winnersObj instanceof Iterable<?> winners)) return out;

            if (server == null) server = tryGetServerFromEvent(event);

            for (Object team : winners) {
                Object uuidsObj = tryCall(team, "getPlayerUUIDs");
                if (!(uuidsObj instanceof Iterable<?> uuids)) continue;

                for (Object u : uuids) {
                    UUID id = null;
                    if (u instanceof UUID uuid) id = uuid;
                    else if (u != null) {
                        try { id = UUID.fromString(String.valueOf(u)); } catch (Exception ignored) {}
                    }
                    if (id == null) continue;
                    // Without a server no UUID can be turned into a player, so the result stays
                    // empty.
                    if (server == null) continue;

                    class_3222 sp = server.method_3760().method_14602(id);
                    if (sp != null) out.add(sp);
                }
            }
        } catch (Throwable ignored) {}
        return dedupe(out);
    }

    /**
     * Keeps the first occurrence of each UUID in input order and drops nulls.
     */
    private static List<class_3222> dedupe(List<class_3222> in) {
        ArrayList<class_3222> out = new ArrayList<>();
        HashSet<UUID> seen = new HashSet<>();
        for (class_3222 p : in) {
            if (p == null) continue;
            if (seen.add(p.method_5667())) out.add(p);
        }
        return out;
    }

    private static void cacheBattlePlayers(Object battle, List<class_3222> players) {
        // Adds to the existing set instead of replacing it, so players seen at start and at
        // victory accumulate under one key; each call also refreshes the last-seen time and purges
        // stale keys.
        if (battle == null || players == null || players.isEmpty()) return;
        // The same battle object gives the same class name and identity hash on every event, so
        // start, faint and victory events meet on one entry.
        BattleKey key = new BattleKey(battle.getClass().getName(), System.identityHashCode(battle));
        Set<UUID> set = BATTLE_PLAYERS.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet());
        for (class_3222 sp : players) {
            if (sp == null) continue;
            UUID id = sp.method_5667();
            set.add(id);
            PLAYER_TO_BATTLE.put(id, key);
        }
        BATTLE_LAST_SEEN_MS.put(key, System.currentTimeMillis());
        purgeOldBattleCache();
    }

    private static List<class_3222> resolveBattlePlayers(Object battle, MinecraftServer server) {
        // Prefers the battle's live player list; the cache is consulted only when that list yields
        // nobody, and cached UUIDs become players only if they are still online.
        if (battle == null) return List.of();
        if (server == null) server = LAST_SERVER;

        List<class_3222> direct = extractBattlePlayersFromBattle(battle);
        if (!direct.isEmpty()) return direct;

        BattleKey key = new BattleKey(battle.getClass().getName(), System.identityHashCode(battle));
        Set<UUID> ids = BATTLE_PLAYERS.get(key);
        if (ids == null || ids.isEmpty()) return List.of();
        if (server == null) return List.of();

        List<class_3222> out = new ArrayList<>();
        for (UUID id : ids) {
            class_3222 sp = server.method_3760().method_14602(id);
            if (sp != null) out.add(sp);
        }
        return dedupe(out);
    }

    private static void cleanupBattle(Object battle) {
        // Removes the battle's set and timestamp, then clears reverse entries that still point at
        // this battle.
        if (battle == null) return;
        BattleKey key = new BattleKey(battle.getClass().getName(), System.identityHashCode(battle));
        Set<UUID> ids = BATTLE_PLAYERS.remove(key);
        BATTLE_LAST_SEEN_MS.remove(key);

        if (ids != null) {
            for (UUID id : ids) {
                BattleKey cur = PLAYER_TO_BATTLE.get(id);
                if (cur != null && cur.equals(key)) PLAYER_TO_BATTLE.remove(id);
            }
        }
    }

    private static void purgeOldBattleCache() {
        long now = System.currentTimeMillis();
        // Removing entries while iterating is allowed because ConcurrentHashMap iterators do not
        // throw on concurrent change; with the 5-minute TTL, a battle last cached at 0 ms is
        // dropped by a cache call made after 300 000 ms.
        for (Map.Entry<BattleKey, Long> e : BATTLE_LAST_SEEN_MS.entrySet()) {
            Long last = e.getValue();
            if (last == null) continue;
            if (now - last > BATTLE_CACHE_TTL_MS) {
                cleanupBattleKey(e.getKey());
            }
        }
    }

    private static void cleanupBattleKey(BattleKey key) {
        // Same steps as cleanupBattle, for a key that is already built.
        if (key == null) return;
        Set<UUID> ids = BATTLE_PLAYERS.remove(key);
        BATTLE_LAST_SEEN_MS.remove(key);

        if (ids != null) {
            for (UUID id : ids) {
                BattleKey cur = PLAYER_TO_BATTLE.get(id);
                if (cur != null && cur.equals(key)) PLAYER_TO_BATTLE.remove(id);
            }
        }
    }

    /**
     * Falls back from a getPlayers method to a players field; elements may be players or wrappers
     * whose getEntity returns one.
     */
    private static List<class_3222> extractBattlePlayersFromBattle(Object battle) {
        List<class_3222> out = new ArrayList<>();
        if (battle == null) return out;
        try {
            Object playersObj = tryCall(battle, "getPlayers");
            if (playersObj == null) playersObj = tryGetField(battle, "players");

            if (playersObj instanceof Iterable<?> it) {
                for (Object o : it) {
                    if (o instanceof class_3222 sp) { out.add(sp); continue; }
                    Object ent = tryCall(o, "getEntity");
                    if (ent instanceof class_3222 sp2) out.add(sp2);
                }
            }
        } catch (Throwable ignored) {}
        return dedupe(out);
    }

    /**
     * Fallback, když nejsou známí účastníci bitvy: najdi nejbližšího hráče k entitě ve stejném levelu (v poloměru).
     */
    private static class_3222 resolveNearestPlayer(MinecraftServer server, class_1297 pokemonEntity) {
        if (server == null) server = LAST_SERVER;
        if (server == null || pokemonEntity == null) return null;

        if (!(pokemonEntity.method_37908() instanceof class_3218 sl)) return null;

        class_243 p = pokemonEntity.method_19538();
        // Works in squared distance to avoid square roots: the radius 64 becomes 4096, and a
        // player at distance 30 (900) lowers that bound so later players must be nearer; on a tie
        // the later player in the list wins because of <=.
        double best = FAINT_NEAREST_RADIUS * FAINT_NEAREST_RADIUS;
        class_3222 bestP = null;

        for (class_3222 sp : server.method_3760().method_14571()) {
            if (sp == null) continue;
            // Players in other worlds are skipped by comparing level objects by identity.
            if (sp.method_37908() != sl) continue;
            double d2 = sp.method_19538().method_1025(p);
            if (d2 <= best) {
                best = d2;
                bestP = sp;
            }
        }

        return bestP;
    }

    /**
     * Best-effort: vytáhne class_1297 z eventu / pokémona (pro pozici + fallback).
     */
    private static class_1297 tryExtractPokemonEntity(Object event, Object pokemon) {
        // Search order: getPokemonEntity and getEntity on the event; any public no-arg method
        // returning class_1297 whose name contains entity, pokemon, faint or battle; any
        // class_1297 field declared on the event's class; then getEntity, getLivingEntity and
        // similarly named methods on the Pokémon.
        if (event == null) return null;

        // Najdi cokoliv co vypada jako class_1297 (preferuj "Entity" v nazvu, jinak "Pokemon")
        try {
            Object e = tryCall(event, "getPokemonEntity");
            if (e instanceof class_1297 ent) return ent;
        } catch (Throwable ignored) {}

        try {
            Object e = tryCall(event, "getEntity");
            if (e instanceof class_1297 ent) return ent;
        } catch (Throwable ignored) {}

        try {
            // dynamic scan
            for (var m : event.getClass().getMethods()) {
                if (m.getParameterCount() != 0) continue;
                Class<?> rt = m.getReturnType();
                if (rt == null || !class_1297.class.isAssignableFrom(rt)) continue;
                String n = m.getName().toLowerCase(Locale.ROOT);
                if (n.contains("entity") || n.contains("pokemon") || n.contains("faint") || n.contains("battle")) {
                    Object v = m.invoke(event);
                    if (v instanceof class_1297 ent) return ent;
                }
            }
        } catch (Throwable ignored) {}

        try {
            // Only fields declared on the event's own class are scanned, not inherited ones;
            // setAccessible opens private fields.
            for (Field f : event.getClass().getDeclaredFields()) {
                if (!class_1297.class.isAssignableFrom(f.getType())) continue;
                f.setAccessible(true);
                Object v = f.get(event);
                if (v instanceof class_1297 ent) return ent;
            }
        } catch (Throwable ignored) {}

        if (pokemon != null) {
            try {
                Object e = tryCall(pokemon, "getEntity");
                if (e instanceof class_1297 ent) return ent;
            } catch (Throwable ignored) {}
            try {
                Object e = tryCall(pokemon, "getLivingEntity");
                if (e instanceof class_1297 ent) return ent;
            } catch (Throwable ignored) {}

            // dynamic scan nad pokemonem
            try {
                for (var m : pokemon.getClass().getMethods()) {
                    if (m.getParameterCount() != 0) continue;
                    Class<?> rt = m.getReturnType();
                    if (rt == null || !class_1297.class.isAssignableFrom(rt)) continue;
                    String n = m.getName().toLowerCase(Locale.ROOT);
                    if (n.contains("entity") || n.contains("living")) {
                        Object v = m.invoke(pokemon);
                        if (v instanceof class_1297 ent) return ent;
                    }
                }
            } catch (Throwable ignored) {}
        }

        return null;
    }

    // ==========================================================
    // owner uuid best-effort (pro faint skip owner)
    // ==========================================================
    private static UUID tryExtractOwnerUuid(Object pokemon) {
        // Tries owner UUID getters first, then the owner object's UUID getter, then the owner
        // player; a value that is neither a UUID nor a parsable string moves on to the next
        // source.
        if (pokemon == null) return null;

        // typical patterns
        Object v = tryCall(pokemon, "getOwnerUUID");
        if (v == null) v = tryCall(pokemon, "getOwnerUuid");
        if (v == null) v = tryCall(pokemon, "getOwnerId");

        if (v instanceof UUID u) return u;
        if (v != null) {
            try { return UUID.fromString(String.valueOf(v)); } catch (Exception ignored) {}
        }

        Object owner = tryCall(pokemon, "getOwner");
        if (owner != null) {
            Object ou = tryCall(owner, "getUUID");
            if (ou == null) ou = tryCall(owner, "getUuid");
            if (ou instanceof UUID u2) return u2;
            if (ou != null) {
                try { return UUID.fromString(String.valueOf(ou)); } catch (Exception ignored) {}
            }
        }

        Object ownerPlayer = tryCall(pokemon, "getOwnerPlayer");
        if (ownerPlayer instanceof class_3222 sp) return sp.method_5667();

        return null;
    }

    // ==========================================================
    // COBBLEMON EVENTS HOOK (safe)
    // ==========================================================
    private interface CobblemonHandler { void handle(Object event); }

    private static void registerCobblemonEvent(String eventFieldName, String priorityName, CobblemonHandler handler) {
        try {
            // The events class, priority enum and Kotlin Function1 are all loaded by name, so this
            // class has no compile-time link to them, and a missing class is logged as a warning.
            Class<?> eventsClass = Class.forName("com.cobblemon.mod.common.api.events.CobblemonEvents");
            Field f = eventsClass.getField(eventFieldName);
            Object eventBus = f.get(null);

            Class<?> priorityClass = Class.forName("com.cobblemon.mod.common.api.Priority");
            // The priority name must match an enum constant such as NORMAL or LOWEST; an unknown
            // name throws, and the hook is skipped with a warning.
            @SuppressWarnings({"rawtypes", "unchecked"})
            Object priority = Enum.valueOf((Class<Enum>) priorityClass.asSubclass(Enum.class), priorityName);

            Class<?> function1 = Class.forName("kotlin.jvm.functions.Function1");
            // A dynamic proxy implements Function1: invoke with one argument passes the event to
            // the handler and returns null, and any other call also returns null.
            Object callback = Proxy.newProxyInstance(
                    DailyQuestManager.class.getClassLoader(),
                    new Class[]{function1},
                    (proxy, method, args) -> {
                        if ("invoke".equals(method.getName()) && args != null && args.length == 1) {
                            handler.handle(args[0]);
                            return null;
                        }
                        return null;
                    }
            );

            // Two subscribe shapes are accepted: priority plus callback, or priority, a boolean
            // and callback, with the boolean passed as false.
            Method subscribe = findSubscribeMethod(eventBus.getClass(), priorityClass, function1);
            if (subscribe == null) {
                Main.LOGGER.warn("DailyQuestManager: CobblemonEvents.{} no compatible subscribe() found", eventFieldName);
                return;
            }

            if (subscribe.getParameterCount() == 2) {
                subscribe.invoke(eventBus, priority, callback);
            } else {
                subscribe.invoke(eventBus, priority, false, callback);
            }

            Main.LOGGER.info("DailyQuestManager: hooked CobblemonEvents.{} @ {}", eventFieldName, priorityName);

        } catch (NoSuchFieldException nf) {
            Main.LOGGER.warn("DailyQuestManager: CobblemonEvents has no field {} (ignored)", eventFieldName);
        } catch (Throwable t) {
            Main.LOGGER.warn("DailyQuestManager: can't hook CobblemonEvents.{} (ignored)", eventFieldName, t);
        }
    }

    private static Method findSubscribeMethod(Class<?> busClass, Class<?> priorityClass, Class<?> function1) {
        // Parameter types are compared by class name rather than by identity, so a Priority or
        // Function1 loaded by a different class loader still matches; the first matching public
        // method wins.
        for (Method m : busClass.getMethods()) {
            if (!m.getName().equals("subscribe")) continue;
            int pc = m.getParameterCount();
            if (pc == 2 && m.getParameterTypes()[0].getName().equals(priorityClass.getName())
                    && m.getParameterTypes()[1].getName().equals(function1.getName())) return m;

            if (pc == 3
                    && m.getParameterTypes()[0].getName().equals(priorityClass.getName())
                    && (m.getParameterTypes()[1] == boolean.class || m.getParameterTypes()[1] == Boolean.class)
                    && m.getParameterTypes()[2].getName().equals(function1.getName())) return m;
        }
        return null;
    }

    // ==========================================================
    // REFLECTION HELPERS
    // ==========================================================
    private static Object tryCall(Object target, String methodName) {
        // Only public no-arg methods are found, inherited ones included; any failure, including an
        // exception thrown by the method itself, returns null, so null means both absent and
        // failed.
        if (target == null) return null;
        try {
            Method m = target.getClass().getMethod(methodName);
            return m.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Object tryGetField(Object target, String fieldName) {
        // Looks first for a public field, including inherited ones, then for a field of any access
        // declared on the object's own class; private fields of superclasses are not found.
        if (target == null) return null;
        try {
            Field f;
            try {
                f = target.getClass().getField(fieldName);
            } catch (NoSuchFieldException ignored) {
                f = target.getClass().getDeclaredField(fieldName);
            }
            f.setAccessible(true);
            return f.get(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static MinecraftServer tryGetServerFromEvent(Object event) {
        // Server sources in order: the event's player, a getServer method, then the level of the
        // battle through getWorld or getLevel. Each server found refreshes LAST_SERVER, and
        // LAST_SERVER is returned when all of them fail.
        try {
            // 1) event.getPlayer() -> server
            class_3222 p = tryExtractPlayerFromEvent(event);
            if (p != null) {
                MinecraftServer s = p.method_5682();
                if (s != null) LAST_SERVER = s;
                return (s != null ? s : LAST_SERVER);
            }

            // 2) event.getServer()
            Object s = tryCall(event, "getServer");
            if (s instanceof MinecraftServer ms) { LAST_SERVER = ms; return ms; }

            // 3) battle.getWorld().getServer()
            Object battle = tryCall(event, "getBattle");
            if (battle != null) {
                Object lvl = tryCall(battle, "getWorld");
                if (lvl == null) lvl = tryCall(battle, "getLevel");
                if (lvl instanceof class_3218 sl) {
                    MinecraftServer ms = sl.method_8503();
                    if (ms != null) LAST_SERVER = ms;
                    return (ms != null ? ms : LAST_SERVER);
                }
            }
        } catch (Throwable ignored) {}
        return LAST_SERVER;
    }

    private static class_3222 tryExtractPlayerFromEvent(Object event) {
        if (event == null) return null;

        // Player sources in order: getPlayer returning a player directly, getPlayer returning a
        // wrapper whose getEntity gives one, then the owner player of the event's Pokémon; the
        // last step can credit a Pokémon's owner for events with no player getter.
        Object p = tryCall(event, "getPlayer");
        if (p instanceof class_3222 sp) return sp;

        Object wrapper = tryCall(event, "getPlayer");
        Object entity = tryCall(wrapper, "getEntity");
        if (entity instanceof class_3222 sp2) return sp2;

        Object pokemon = tryCall(event, "getPokemon");
        Object owner = tryCall(pokemon, "getOwnerPlayer");
        if (owner instanceof class_3222 sp3) return sp3;

        return null;
    }

    private static BaseContext buildPokemonContext(class_3222 player, Object pokemon) {
        // Species and types come from the Pokémon, but level and position come from the player, so
        // the location is the player's even when the Pokémon is elsewhere.
        String species = tryExtractSpecies(pokemon);
        String[] types = tryExtractTwoTypes(pokemon);

        class_3218 level = (player.method_37908() instanceof class_3218 sl ? sl : null);
        class_243 pos = player.method_19538();

        return new BaseContext(player, level, pos, species, types[0], types[1], null, null);
    }

    private static String tryExtractSpecies(Object pokemon) {
        // Prefers the species' getName; a species that is a class_2960 yields its method_12832
        // value, anything else its string form.
        try {
            Object species = tryCall(pokemon, "getSpecies");
            if (species == null) return null;

            Object name = tryCall(species, "getName");
            if (name != null) return String.valueOf(name);

            if (species instanceof class_2960 rl) return rl.method_12832();
            return String.valueOf(species);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String[] tryExtractTwoTypes(Object pokemon) {
        // Returns a two-element array in every case; entries stay null when nothing is found.
        String[] out = new String[]{null, null};
        try {
            Object typesObj = tryCall(pokemon, "getTypes");
            if (typesObj == null) return out;

            // first/second (not for an Iterable: every List answers getFirst, so a list goes to the iterable branch)
            Object first = typesObj instanceof Iterable<?> ? null : tryCall(typesObj, "getFirst");
            Object second = typesObj instanceof Iterable<?> ? null : tryCall(typesObj, "getSecond");
            if (first != null) out[0] = normalizeTypeName(first);
            if (second != null) out[1] = normalizeTypeName(second);
            if (out[0] != null || out[1] != null) return out;

            // array
            if (typesObj.getClass().isArray()) {
                // Arrays give their first two elements; a null element passes through
                // normalizeTypeName and stays null.
                int len = java.lang.reflect.Array.getLength(typesObj);
                if (len > 0) out[0] = normalizeTypeName(java.lang.reflect.Array.get(typesObj, 0));
                if (len > 1) out[1] = normalizeTypeName(java.lang.reflect.Array.get(typesObj, 1));
                return out;
            }

            // iterable
            if (typesObj instanceof Iterable<?> it) {
                // Skips null elements, so for [null, FIRE, WATER] the primary becomes FIRE and the
                // secondary WATER.
                int i = 0;
                for (Object t : it) {
                    if (t == null) continue;
                    if (i == 0) out[0] = normalizeTypeName(t);
                    else if (i == 1) out[1] = normalizeTypeName(t);
                    i++;
                    if (i >= 2) break;
                }
                if (out[0] != null || out[1] != null) return out;
            }

            // "list-like" methods (Kotlin List impl)
            Object listish = tryCall(typesObj, "asList");
            // Last resort for objects that are not Iterable but expose asList or toList.
            if (listish == null) listish = tryCall(typesObj, "toList");
            if (listish instanceof Iterable<?> it2) {
                int i = 0;
                for (Object t : it2) {
                    if (t == null) continue;
                    if (i == 0) out[0] = normalizeTypeName(t);
                    else if (i == 1) out[1] = normalizeTypeName(t);
                    i++;
                    if (i >= 2) break;
                }
                return out;
            }

        } catch (Throwable ignored) {}
        return out;
    }

    /**
     * Převede typ (enum / Cobblemon objekt) na krátký název typu.
     */
    private static String normalizeTypeName(Object elementalTypeObj) {
        // Enum constants use their name, so a FIRE constant gives FIRE in upper case; other
        // objects try getters in order, then fields, then their own string form. Matching later
        // ignores case, so FIRE and fire compare equal.
        if (elementalTypeObj == null) return null;

        // 0) Enum (ElementalTypes FIRE apod.)
        try {
            if (elementalTypeObj instanceof Enum<?> en) {
                return cleanupTypeToken(en.name());
            }
        } catch (Throwable ignored) {}

        // 1) Podpora nejčastějších getterů (Cobblemon/Kotlin objekty)
        String[] methodCandidates = new String[]{
                "showdownId", "getShowdownId",
                "getSerializedName", "getIdentifier", "getId", "getKey",
                "getName", "name",
                "toString"
        };

        // The first candidate yielding a non-null cleaned string wins; identity-style strings are
        // rejected by cleanupTypeToken, so the search moves on to the next candidate.
        for (String mn : methodCandidates) {
            try {
                Object v = tryCall(elementalTypeObj, mn);
                String norm = stringifyTypeValue(v);
                if (norm != null) return norm;
            } catch (Throwable ignored) {}
        }

        // 2) fieldy
        String[] fieldCandidates = new String[]{"showdownId", "name"};
        for (String fn : fieldCandidates) {
            try {
                Object v = tryGetField(elementalTypeObj, fn);
                String norm = stringifyTypeValue(v);
                if (norm != null) return norm;
            } catch (Throwable ignored) {}
        }

        // 3) Fallback toString, ale vyčištěný
        return cleanupTypeToken(String.valueOf(elementalTypeObj));
    }

    /**
     * Převede value (String/Identifier/Component/cokoliv) na čitelný název typu.
     */
    private static String stringifyTypeValue(Object v) {
        // Identifier values contribute their path and text components their plain string, both
        // then cleaned like any other token.
        if (v == null) return null;

        if (v instanceof String s) {
            return cleanupTypeToken(s);
        }

        if (v instanceof class_2960 rl) {
            return cleanupTypeToken(rl.method_12832());
        }
        if (v instanceof class_2561 c) {
            // displayName component (často "Fire" atd.)
            return cleanupTypeToken(c.getString());
        }

        // generic: jen vyčistí
        // Pozn: pokud by to přesto bylo "Identifier@xyz", cleanup to vyfiltruje.
        return cleanupTypeToken(String.valueOf(v));
    }

    /**
     * Vyčistí token typu:
     * - pokud string vypadá jako Java identity string (id@hex), vrátí null
     * - vezme poslední část po ':' / '.' / '/'
     * - odstraní "ElementalType", závorky a whitespace
     */
    private static String cleanupTypeToken(String s) {
        // Null and blank tokens give null before any splitting.
        if (s == null) return null;
        s = s.trim();
        if (s.isBlank()) return null;

        // Typický Java identity string: "Identifier@1af2..." nebo class name + @hex
        // Pokud je to jen hash/reference bez dvojteček/teček a obsahuje '@', je to šum.
        if (s.contains("@") && !s.contains(":") && !s.contains(".") && !s.contains("/")) {
            return null;
        }

        // vezmi poslední část po ':' nebo '.' nebo '/'
        int idx = Math.max(s.lastIndexOf(':'), Math.max(s.lastIndexOf('.'), s.lastIndexOf('/')));
        // Example: "mod:fire" keeps "fire", while "a.b.ElementalType(FIRE)" is cut after the last
        // dot to "ElementalType(FIRE)" and then reduced to "FIRE" below; a trailing separator, as
        // in "fire:", keeps the whole string.
        if (idx >= 0 && idx + 1 < s.length()) {
            s = s.substring(idx + 1);
        }

        // Vyhoď případný wrapper styl: "FIRE)" apod.
        s = s.replace("ElementalType", "").replace("(", "").replace(")", "").replace("[", "").replace("]", "").trim();

        // A token that was only wrapper text, such as "()", ends up blank and is reported as null.
        if (s.isBlank()) return null;
        return s;
    }

    // ==========================================================
    // REWARDS
    // ==========================================================
    private static List<Reward> loadRewards(Connection c, String questId) throws SQLException {
        // Reads every reward row for the quest; an unparsable or null payload becomes a null JSON
        // object, and a null type becomes an empty string in the Reward constructor.
        List<Reward> out = new ArrayList<>();
        try (PreparedStatement ps = c.prepareStatement(
                "SELECT reward_type, payload_json, weight FROM daily_quest_rewards WHERE quest_id=?")) {
            ps.setString(1, questId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String type = rs.getString("reward_type");
                    String payload = rs.getString("payload_json");
                    int w = rs.getInt("weight");

                    JsonObject obj = null;
                    try { obj = JsonParser.parseString(payload).getAsJsonObject(); } catch (Exception ignored) {}

                    out.add(new Reward(type, obj, w));
                }
            }
        }
        return out;
    }

    private static void grantRewards(MinecraftServer server, class_3222 player, List<Reward> rewards) {
        if (rewards == null || rewards.isEmpty()) return;

        // Only one reward is granted per claim, chosen by weight from all rows.
        Reward pick = weightedPickReward(rewards, new Random());
        if (pick == null) return;

        // The type is compared case-insensitively; an unknown type only sends the player a chat
        // line naming it.
        switch (pick.type.toLowerCase(Locale.ROOT)) {
            case "item" -> {
                // Item payload defaults: the id falls back to minecraft:diamond and the count to
                // 1, and an id not found in the registry also uses minecraft:diamond.
                String id = pick.payload != null && pick.payload.has("item")
                        ? pick.payload.get("item").getAsString()
                        : "minecraft:diamond";
                int count = pick.payload != null && pick.payload.has("count")
                        ? pick.payload.get("count").getAsInt()
                        : 1;

                class_1792 item = class_7923.field_41178.method_17966(class_2960.method_12829(id)).orElse(null);
                if (item == null) item = class_7923.field_41178.method_10223(class_2960.method_12829("minecraft:diamond"));

                // A count below 1 is raised to 1; if the inventory insert returns false, the stack
                // is passed to method_7328 instead.
                class_1799 stack = new class_1799(item, Math.max(1, count));
                boolean ok = player.method_31548().method_7394(stack);
                if (!ok) player.method_7328(stack, false);
            }
            case "cmd" -> {
                String cmd = pick.payload != null && pick.payload.has("command") ? pick.payload.get("command").getAsString() : "";
                if (!cmd.isBlank() && server != null) {
                    // Every {player} in the command is replaced with the player's profile name
                    // before the server's command manager runs it.
                    String finalCmd = cmd.replace("{player}", player.method_7334().getName());
                    server.method_3734().method_44252(server.method_3739(), finalCmd);
                }
            }
            default -> player.method_43496(class_2561.method_43470("\u00a77Nezn\u00e1m\u00e1 odm\u011bna: " + pick.type));
        }
    }

    private static Reward weightedPickReward(List<Reward> pool, Random r) {
        // Negative weights count as 0, and if all weights are 0 the first reward is returned.
        // Example: weights 0, 3 and 1 give a total of 4; rolls 0 to 2 pick the second, roll 3
        // picks the third, and the first is never chosen. Callers pass a non-empty pool.
        int total = 0;
        for (Reward x : pool) total += Math.max(0, x.weight);
        if (total <= 0) return pool.get(0);

        int roll = r.nextInt(total);
        int acc = 0;
        for (Reward x : pool) {
            acc += Math.max(0, x.weight);
            if (roll < acc) return x;
        }
        return pool.get(pool.size() - 1);
    }

    private static String normalizeTown(String townId) {
        // Null and blank both map to default; otherwise the id is trimmed and lowercased, so every
        // map key and town_id written by this class uses this form.
        if (townId == null || townId.isBlank()) return "default";
        return townId.trim().toLowerCase(Locale.ROOT);
    }

    // ==========================================================
    // MODELS
    // ==========================================================
    static enum QuestType {
        /**
         * Names must match the type column of daily_quest_defs after trimming and uppercasing;
         * each constant is fed by at least one hook, and FAINT by both the faint and the victory
         * events.
         */
        CATCH,
        FAINT,
        EVOLVE,
        HATCH,
        REVIVE_FOSSIL,
        LEVEL_UP,
        GAIN,
        RELEASE,
        COLLECT_EGG,
        POKEROD_CAST,
        POKEROD_REEL,
        RIDE,
        TRADE,
        BATTLE_STARTED,
        BATTLE_VICTORY,
        BATTLE_FLED
    }

    static final class QuestDef {
        /**
         * Built once per definitions load; townId is already normalized, and targetAmount and
         * weight are at least 1.
         */
        final String id;
        final String townId;
        final QuestType type;
        final String title;
        final String description;
        final int targetAmount;
        /**
         * Null when the row had no params or invalid JSON, which means no filter.
         */
        final JsonObject params;
        final boolean enabled;
        final int weight;

        QuestDef(String id, String townId, QuestType type, String title, String description,
                 int targetAmount, JsonObject params, boolean enabled, int weight) {
            this.id = id;
            this.townId = townId;
            this.type = type;
            this.title = title;
            this.description = description;
            this.targetAmount = targetAmount;
            this.params = params;
            this.enabled = enabled;
            this.weight = weight;
        }
    }

    static final class Assignment {
        /**
         * One slot of a town's day, holding a definition id; the definition itself is looked up in
         * the cache each time it is needed.
         */
        final String townId;
        final int slot;
        final String questId;

        Assignment(String townId, int slot, String questId) {
            this.townId = townId;
            this.slot = slot;
            this.questId = questId;
        }
    }

    private static final class Reward {
        /**
         * The weight may be zero or negative, which weightedPickReward treats as zero.
         */
        final String type;
        final JsonObject payload;
        final int weight;

        Reward(String type, JsonObject payload, int weight) {
            this.type = type == null ? "" : type;
            this.payload = payload;
            this.weight = weight;
        }
    }

    private static final class BaseContext {
        /**
         * Snapshot of an action used for matching: matches reads only species and the two types,
         * while player, level, position, rarity and heldItem are carried along.
         */
        final class_3222 player;
        final class_3218 level;
        final class_243 pos;
        final String species;
        final String primaryType;
        final String secondaryType;
        final String rarity;
        final String heldItem;

        BaseContext(class_3222 player, class_3218 level, class_243 pos,
                    String species, String primaryType, String secondaryType,
                    String rarity, String heldItem) {
            this.player = player;
            this.level = level;
            this.pos = pos;
            this.species = species;
            this.primaryType = primaryType;
            this.secondaryType = secondaryType;
            this.rarity = rarity;
            this.heldItem = heldItem;
        }
    }
}
