/*
 * Keeps each player's LuckPerms group in step with how many gym flags are set in their
 * playermolangdata file, and adds an operator command that grants the champion group. register
 * wires the server events. On join the gym count is read and recorded, a default group held next
 * to a higher tier is removed, and the matching tier is applied, with delayed rechecks while the
 * count is still zero. Each server tick counts those rechecks down, and every 200 ticks counts are
 * re-read for all online players. Group edits go through setPlayerToGroup, which loads the
 * LuckPerms user asynchronously; results are handled back on the server thread, where player tags
 * keep rank messages and broadcasts from repeating. Shared state is the static per-UUID maps and
 * tick counter, cleared per player on disconnect, plus the lazily cached LuckPerms handle.
 */
package org.zenvotix.ranks;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.InheritanceNode;
import net.luckperms.api.query.QueryOptions;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Gym-based rank progression via LuckPerms API + Cobblemon (for gym counts).
 * DŮLEŽITÉ CHOVÁNÍ:
 *  - Progression rank (rookie/trainer/gymchampion) je vždy jen jeden.
 *  - Pokud hráč dostane vyšší rank NEBO jakýkoliv podobný "tier" (rookie → trainer → gymchampion),
 *    musí ZMIZET default.
 *  - Na joinu provede cleanup i primární group (setPrimaryGroup).
 *  - /setchampion nastaví champion a odstraní progression ranky včetně default + nastaví primární group.
 *  - Champion je STAV: v joinu/aktualizaci ranku se champion nepřepisuje progression rankem (default se ale
 *    vždy maže při jakémkoliv vyšším tieru, včetně championa).
 *  - Rank up se vyhlašuje přesně JEDNOU pro každý nový rank (anti-duplicate pomocí scoreboard tagů).
 */
public final class PlayerRankManager {

    // ---------------------------------------------------------------------
    // KONSTANTY A KONFIGURACE
    // ---------------------------------------------------------------------

    /**
     * Ranky
     */
    private static final String GROUP_DEFAULT       = "default";
    /**
     * Group names are compared case-insensitively wherever they are matched against LuckPerms
     * nodes, and are lowercased when built into tag names.
     */
    private static final String GROUP_ROOKIE        = "rookie";
    private static final String GROUP_TRAINER       = "trainer";
    private static final String GROUP_GYM_CHAMPION  = "gymchampion";
    private static final String GROUP_CHAMPION      = "champion";
    private static final String GROUP_ELITE         = "elite";

    /**
     * Thresholdry
     */
    private static final int ROOKIE_THRESHOLD        = 1;
    /**
     * Tiers are picked by the highest threshold reached: 1–3 gyms gives rookie, 4–7 trainer, 8 or
     * more gymchampion; with eight gym flags, 8 is the largest count the reader can return.
     */
    private static final int TRAINER_THRESHOLD       = 4;
    private static final int GYM_CHAMPION_THRESHOLD  = 8;

    /**
     * Groups that can be progression tiers (never champion).
     * Used when replacing the current tier and for rank announcements.
     */
    private static final List<String> AUTO_PROGRESSION_GROUPS = List.of(
            GROUP_DEFAULT,
            GROUP_ROOKIE,
            GROUP_TRAINER,
            GROUP_GYM_CHAMPION
    );

    /**
     * Pokud hráč vlastní některý z těchto ranků (tier), default musí zmizet úplně.
     */
    private static final List<String> GROUPS_THAT_REPLACE_DEFAULT = List.of(
            GROUP_ROOKIE,
            GROUP_TRAINER,
            GROUP_GYM_CHAMPION,
            GROUP_CHAMPION,
            GROUP_ELITE
    );

    /**
     * SOUBOR FLAGŮ V PLAYERMOLANGDATA PRO KONTROLU, KOLIKATE GYMU HRAC PORAZIL
     */
    private static final String[] GYM_FLAGS = new String[] {
            "gym_psychic_nora_won",
            "gym_water_tarvin_leader_won",
            "gym_ice_brask_leader_won",
            "gym_grass_elwen_leader_won",
            "gym_fire_dorrik_leader_won",
            "gym_fighting_kalmo_leader_won",
            "gym_dragon_zephra_leader_won",
            "gym_bug_orlin_leader_won"
    };

    // ---------------------------------------------------------------------
    // DŮLEŽITÉ PROMĚNNÉ
    // ---------------------------------------------------------------------

    private static LuckPerms luckPerms; // nastaví se líně v ensureLuckPermsLoaded

    /** Poslední známý count gymů hráče */
    private static final Map<UUID, Integer> LAST_GYM_COUNTS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * Per-player countdown in ticks until the next join recheck; an entry exists only while a
     * recheck is waiting.
     */
    private static final Map<UUID, Integer> PENDING_RECHECK_TICKS = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * At 20 ticks per second, 120 ticks spaces the rechecks about 6 seconds apart.
     */
    private static final int JOIN_RECHECK_DELAY_TICKS = 120;

    /**
     * Checks still allowed for a player whose count was zero at join; decremented after each
     * recheck that still reads zero.
     */
    private static final Map<UUID, Integer> PENDING_RECHECK_ATTEMPTS_LEFT = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * With 10 attempts the last recheck happens 1200 ticks after join; after that only the
     * periodic refresh can pick up a first gym.
     */
    private static final int JOIN_RECHECK_MAX_ATTEMPTS = 10;

    /** Plánovač refresh ranku */
    private static int tickCounter = 0;
    /**
     * tickCounter is shared by the whole server, so the refresh pass runs once per 200 ticks for
     * all online players together, not per player.
     */
    private static final int REFRESH_EVERY_TICKS = 20 * 10; // 10s

    // ---- Prefixy scoreboard tagů
    private static final String TAG_PREFIX_ANNOUNCED = "zenvotix:rank_";
    /**
     * Only one last_rank tag is kept per player, naming the rank the player was last told about,
     * while TAG_PREFIX_ANNOUNCED tags accumulate, one per tier ever broadcast.
     */
    private static final String TAG_PREFIX_LAST_RANK = "zenvotix:last_rank_";

    /**
     * Static-only holder; never instantiated.
     */
    private PlayerRankManager() {}

    /**
     * Each call attaches another set of handlers to the same Fabric events, so a second call would
     * double every handler.
     */
    public static void register() {

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Passing true logs here if LuckPerms is missing; the event paths later pass false and
            // retry silently.
            ensureLuckPermsLoaded(true);
        });

        // registerCommands adds setchampion to each dispatcher the callback supplies.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> {
            registerCommands(dispatcher);
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // handler.field_14140 is used as the joining player; everything below is keyed by its
            // UUID.
            class_3222 player = handler.field_14140;

            // LuckPerms není dostupný → jen uložit počet gymů
            if (!ensureLuckPermsLoaded(false)) {
                // Without LuckPerms the count is only stored as the baseline for the periodic
                // refresh; no recheck is scheduled and no tier is applied.
                int gyms = getGymCountFromCobblemonData(player);
                LAST_GYM_COUNTS.put(player.method_5667(), gyms);
                return;
            }

            // Join cleanup (default musí zmizet, pokud hráč má vyšší tier)
            cleanupDefaultIfHasOtherRankOnJoin(player.method_5667());

            // Read from disk again on every call.
            int gyms = getGymCountFromCobblemonData(player);

            // 0 gymů při joinu -> zkusit později znovu
            if (gyms <= 0) {
                // A zero count schedules delayed rechecks instead of a tier update: baseline 0,
                // countdown 120 ticks, 10 attempts.
                LAST_GYM_COUNTS.put(player.method_5667(), gyms);
                PENDING_RECHECK_TICKS.put(player.method_5667(), JOIN_RECHECK_DELAY_TICKS);
                PENDING_RECHECK_ATTEMPTS_LEFT.put(player.method_5667(), JOIN_RECHECK_MAX_ATTEMPTS);
                return;
            }

            LAST_GYM_COUNTS.put(player.method_5667(), gyms);
            // E.g. 5 gyms on join: the baseline becomes 5, then updateRankFromGymCount picks
            // trainer.
            updateRankFromGymCount(player, gyms);
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            class_3222 player = handler.field_14140;
            // All three per-player maps are dropped so a rejoin starts fresh; the guard skips this
            // when field_14140 is null.
            if (player != null) {
                LAST_GYM_COUNTS.remove(player.method_5667());
                PENDING_RECHECK_TICKS.remove(player.method_5667());
                PENDING_RECHECK_ATTEMPTS_LEFT.remove(player.method_5667());
            }
        });

        // Runs at the end of every server tick: first the join rechecks, then the throttled
        // refresh.
        ServerTickEvents.END_SERVER_TICK.register(server -> {

            // JOIN RECHECK (po prodlevě JOIN_RECHECK_DELAY_TICKS)
            if (!PENDING_RECHECK_TICKS.isEmpty()) {
                // Countdowns advance only for players in the online list, since each lookup is
                // keyed by an online player's UUID.
                for (class_3222 p : server.method_3760().method_14571()) {
                    UUID id = p.method_5667();
                    Integer left = PENDING_RECHECK_TICKS.get(id);
                    if (left == null) continue;

                    // Counts down by one per tick; e.g. 120 stored at join reaches 0 on the 120th
                    // tick, which triggers the check.
                    int next = left - 1;
                    if (next > 0) {
                        PENDING_RECHECK_TICKS.put(id, next);
                        continue;
                    }

                    // odpočet došel na 0 -> vyhodnotit a (případně) obnovit rank
                    PENDING_RECHECK_TICKS.remove(id);

                    // A missing attempts entry counts as 0, which ends the retries after this
                    // check if the count is still zero.
                    Integer attemptsLeft = PENDING_RECHECK_ATTEMPTS_LEFT.get(id);
                    if (attemptsLeft == null) attemptsLeft = 0;

                    int gyms = getGymCountFromCobblemonData(p);
                    Integer last = LAST_GYM_COUNTS.get(id);
                    if (last == null) last = 0;

                    // stále 0 gymů
                    if (gyms <= 0) {
                        // E.g. attempts 10 become 9 and a new 120-tick wait starts; at attempts 1
                        // the next value is 0 and retrying stops, so at most 10 checks run.
                        int nextAttempts = attemptsLeft - 1;
                        if (nextAttempts > 0) {
                            PENDING_RECHECK_ATTEMPTS_LEFT.put(id, nextAttempts);
                            PENDING_RECHECK_TICKS.put(id, JOIN_RECHECK_DELAY_TICKS);
                        } else {
                            // vzdáme to tiše (konec přepočítávání při joinu)
                            PENDING_RECHECK_ATTEMPTS_LEFT.remove(id);
                        }
                        continue;
                    }

                    // gyms > 0 -> konec pending
                    PENDING_RECHECK_ATTEMPTS_LEFT.remove(id);

                    // Ignor pokles gymu
                    if (gyms < last) continue;

                    // A count below the recorded baseline was skipped above, so this path never
                    // moves the baseline or the rank down.
                    LAST_GYM_COUNTS.put(id, gyms);
                    // The baseline is updated even while LuckPerms is missing, so the later
                    // refresh will not treat this count as new.
                    if (!ensureLuckPermsLoaded(false)) continue;
                    cleanupDefaultIfHasOtherRankOnJoin(id);
                    updateRankFromGymCount(p, gyms);
                }
            }

            // Counted on every tick, whether or not rechecks are pending.
            tickCounter++;
            if (tickCounter < REFRESH_EVERY_TICKS) return;
            tickCounter = 0;

            // Without LuckPerms the whole pass is skipped, and since tickCounter was already
            // reset, the next try comes 200 ticks later.
            if (!ensureLuckPermsLoaded(false)) return;

            for (class_3222 p : server.method_3760().method_14571()) {
                UUID id = p.method_5667();
                int gyms = getGymCountFromCobblemonData(p);
                Integer last = LAST_GYM_COUNTS.get(id);
                if (last == null) last = 0;

                // Ignor pokles gymu
                if (gyms < last) continue;
                // Only strictly higher counts act: e.g. baseline 3 and a read of 4 gives trainer,
                // while 4 then 4 or 4 then 2 does nothing.
                if (last.equals(gyms)) continue;

                LAST_GYM_COUNTS.put(id, gyms);
                // Cleanup and update each start their own LuckPerms user load.
                cleanupDefaultIfHasOtherRankOnJoin(id);
                updateRankFromGymCount(p, gyms);
            }
        });
    }

    // =====================================================================
    // LUCKPERMS HELPERS
    // =====================================================================

    private static boolean ensureLuckPermsLoaded(boolean logFailure) {

        // The handle is cached on the first success; a failure leaves it null, so every later call
        // tries LuckPermsProvider.get again.
        if (luckPerms != null) return true;

        try {
            // LuckPermsProvider.get throws IllegalStateException while the API is not loaded,
            // which the catch below turns into false.
            luckPerms = LuckPermsProvider.get();
            System.out.println("[PlayerRankManager] LuckPerms API inicializováno.");
            return true;
        } catch (IllegalStateException e) {
            if (logFailure) {
                System.err.println("[PlayerRankManager] LuckPerms API není dostupné! Rank systém bude vypnutý.");
            }
            luckPerms = null;
            return false;
        }
    }

    // =====================================================================
    // COMMANDS
    // =====================================================================

    private static void registerCommands(CommandDispatcher<class_2168> dispatcher) {

        // Syntax is setchampion <player> [reason]; the reason is a greedy string, so it takes the
        // rest of the line, spaces included.
        dispatcher.register(class_2170.method_9247("setchampion")

                .requires(src -> src.method_9259(3))

                .then(class_2170.method_9244("player", class_2186.method_9305())

                        .executes(ctx -> {
                            // Without a reason the handler receives null and the broadcast gets no
                            // suffix.
                            class_3222 target = class_2186.method_9315(ctx, "player");
                            return handleSetChampion(ctx.getSource(), target, null);
                        })

                        .then(class_2170.method_9244("reason", StringArgumentType.greedyString())

                                .executes(ctx -> {
                                    class_3222 target = class_2186.method_9315(ctx, "player");
                                    String reason = StringArgumentType.getString(ctx, "reason");
                                    return handleSetChampion(ctx.getSource(), target, reason);
                                })
                        )
                )
        );

    }

    private static int handleSetChampion(class_2168 source, class_3222 target, String reason) {
        // Logs the failure and tells the command source instead of changing anything.
        if (!ensureLuckPermsLoaded(true)) {
            source.method_9213(class_2561.method_43470("LuckPerms API není dostupné, nemohu nastavit champion rank."));
            return 0;
        }

        // Only the UUID goes to LuckPerms; the target player object is kept for names, tags and
        // messages in the callback.
        UUID uuid = target.method_5667();

        // Runs on the server thread once the LuckPerms future completes, and announces only when
        // the groups were set (an elite player keeps his).
        setPlayerToGroup(uuid, GROUP_CHAMPION, true)
                .thenAcceptAsync(changed -> {
                    // false means LuckPerms is missing, no user was found or the target holds
                    // elite, so nothing is announced or tagged.
                    if (!changed) return;

                    String baseMsg = "§6" + target.method_5477().getString() + " §ezískal(a) titul §lChampion§r§e!";

                    // A blank reason counts as none; e.g. the reason won finals appends " (§7won
                    // finals§e)" to the message.
                    if (reason != null && !reason.isBlank()) {
                        baseMsg += " (§7" + reason + "§e)";
                    }

                    MinecraftServer server = source.method_9211();

                    // Copied into a final local because baseMsg is reassigned above and lambdas
                    // need effectively final captures.
                    final String finalBaseMsg = baseMsg;

                    // The broadcast is handed to server.execute again, so it follows the
                    // feedback below.
                    server.execute(() -> {
                        server.method_3760().method_43514(class_2561.method_43470(finalBaseMsg), false);
                    });
                    // Replaces any last_rank tag with the champion one; no announced tag is added,
                    // because the broadcast above is sent directly.
                    setLastRankTag(target, GROUP_CHAMPION);

                    source.method_9226(() ->
                            class_2561.method_43470("Nastavil jsi " + target.method_5477().getString() + " rank §6Champion§r."), false);
                }, source.method_9211()::execute);

        // Returns 1 as soon as the work is scheduled; the LuckPerms result comes later, so a
        // failure after this point shows only as missing feedback.
        return 1;
    }

    // =====================================================================
    // HLAVNÍ LOGIKA – GYM → RANK (PROGRESSION)
    // =====================================================================

    public static void updateRankFromGymCount(class_3222 player, int totalGymsBeaten) {

        // Public entry point; does nothing without LuckPerms.
        if (!ensureLuckPermsLoaded(false)) return;

        UUID uuid = player.method_5667();

        String targetGroup = null;

        // Checked from the highest threshold down, so the first match is the best tier: e.g. 8
        // gives gymchampion, 4 trainer, 1 rookie.
        if (totalGymsBeaten >= GYM_CHAMPION_THRESHOLD) {
            targetGroup = GROUP_GYM_CHAMPION;
        } else if (totalGymsBeaten >= TRAINER_THRESHOLD) {
            targetGroup = GROUP_TRAINER;
        } else if (totalGymsBeaten >= ROOKIE_THRESHOLD) {
            targetGroup = GROUP_ROOKIE;
        }

        // Below 1 gym no group is set, so a zero-gym player keeps their current groups; this
        // method never moves anyone back to default.
        if (targetGroup == null) {
            // nic k povýšení
            return;
        }

        final String finalTargetGroup = targetGroup;

        // The tags and messages are handled on the server thread, not the LuckPerms one.
        setPlayerToGroup(uuid, finalTargetGroup, false).thenAcceptAsync(changed -> {
            // false covers LuckPerms missing, no user, an elite player or a champion, whose state
            // progression never overwrites.
            if (!changed) return;

            // Zprávy + anti-duplicate announce řeší setLastRankTag + announceRankOnce
            if (!didRankChange(player, finalTargetGroup)) {
                return;
            }

            // setPlayerToGroup returns true even when the tier was already set, so the last_rank
            // tag is what stops repeats: e.g. going from 5 to 6 gyms keeps trainer, the tag
            // already exists and nothing is sent.
            setLastRankTag(player, finalTargetGroup);
            String niceName = getNiceRankName(finalTargetGroup);

            player.method_7353(class_2561.method_43470("§eTvůj rank byl aktualizován na " + niceName + "§e!"), false);

            // The personal message follows every tier change, including a return to a tier held
            // before, while the broadcast runs only the first time each tier is reached.
            announceRankOnce(player, finalTargetGroup);
        }, player.field_13995::execute);
    }

    private static String getNiceRankName(String group) {

        // Unknown groups, default included, fall through to the raw group name.
        return switch (group) {
            case GROUP_ROOKIE ->        "§aNováček";
            case GROUP_TRAINER ->       "§2Trenér";
            case GROUP_GYM_CHAMPION ->  "§bGym Champion";
            case GROUP_CHAMPION ->      "§6Champion";
            case GROUP_ELITE ->         "§dElite";
            default ->                  group;
        };
    }

    /**
     * True when the player lacks the last_rank tag for groupName, compared after lowercasing with
     * the root locale.
     */
    private static boolean didRankChange(class_3222 player, String groupName) {
        String expected = TAG_PREFIX_LAST_RANK + groupName.toLowerCase(java.util.Locale.ROOT);
        return !player.method_5752().contains(expected);
    }

    /**
     * Clears first, then adds, so at most one last_rank tag exists afterwards.
     */
    private static void setLastRankTag(class_3222 player, String groupName) {
        // Udržuj jen 1 aktuální last_rank tag (ať se tagy nehromadí)
        clearLastRankTags(player);
        player.method_5780(TAG_PREFIX_LAST_RANK + groupName.toLowerCase(java.util.Locale.ROOT));
    }

    private static void clearLastRankTags(class_3222 player) {
        // Iterates a copy so that tags can be removed during the loop.
        for (String t : java.util.List.copyOf(player.method_5752())) {
            if (t.startsWith(TAG_PREFIX_LAST_RANK)) {
                player.method_5738(t);
            }
        }
    }

    /**
     * Broadcasts are limited to AUTO_PROGRESSION_GROUPS, so champion and elite never reach them;
     * the announced tag is written before broadcasting, so each tier is broadcast at most once per
     * player.
     */
    private static void announceRankOnce(class_3222 player, String groupName) {
        // announce pouze pro progression ranky
        boolean isProgression = AUTO_PROGRESSION_GROUPS.stream().anyMatch(pg -> pg.equalsIgnoreCase(groupName));
        if (!isProgression) return;

        String tag = TAG_PREFIX_ANNOUNCED + groupName.toLowerCase(java.util.Locale.ROOT);

        if (player.method_5752().contains(tag)) {
            return;
        }

        // Zapíšeme, že tento rank už jsme vyhlásili (přežije restart)
        player.method_5780(tag);

        String nice = getNiceRankName(groupName);
        String msg = "§eHráč §6" + player.method_5477().getString() + " §eprávě dosáhl na rank " + nice + "§e!";

        // Without a server reference no broadcast is sent, but the tag has already been added.
        var server = player.field_13995;
        if (server != null) {
            server.method_3760().method_43514(class_2561.method_43470(msg), false);
        }
    }

    // =====================================================================
    // LUCKPERMS – HIERARCHIE / NORMALIZACE GROUP STAVU
    // =====================================================================

    private static boolean userHasGroup(User user, QueryOptions q, String groupName) {
        // A null user or name gives false; names are trimmed and lowercased on both sides, so "
        // Rookie " matches rookie.
        if (user == null || groupName == null) return false;
        final String want = groupName.trim().toLowerCase(Locale.ROOT);

        // 1) Primary group
        try {
            // The primary group is checked first; any exception here falls through to the
            // inherited check.
            String pg = user.getPrimaryGroup();
            if (pg != null && pg.trim().toLowerCase(Locale.ROOT).equals(want)) return true;
        } catch (Throwable ignored) {}

        // 2) Fallback: LuckPerms "parents" resolution (inherited groups)
        try {
            // getInheritedGroups resolves the groups the user inherits under the given query
            // options, so a tier reached through another group also counts; any error gives false.
            return user.getInheritedGroups(q)
                    .stream()
                    .map(Group::getName)
                    .filter(n -> n != null)
                    .anyMatch(n -> n.trim().toLowerCase(Locale.ROOT).equals(want));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Called from the recheck and refresh paths too, not only on join. It removes direct default
     * inheritance nodes when the user also has rookie, trainer, gymchampion, champion or elite,
     * then resets the primary group and saves. Nothing is returned; the work runs on LuckPerms'
     * future, and any exception thrown while starting it is swallowed.
     */
    private static void cleanupDefaultIfHasOtherRankOnJoin(UUID uuid) {

        if (!ensureLuckPermsLoaded(false)) return;

        try {
            luckPerms.getUserManager().loadUser(uuid)
                    .thenAcceptAsync(user -> {
                        if (user == null) return;

                        var q = luckPerms.getContextManager().getStaticQueryOptions();

                        // Both checks go through userHasGroup, so default can count as held
                        // through the primary group or inheritance without a direct node; the
                        // removal loop then finds nothing and nothing is saved.
                        boolean hasDefault = userHasGroup(user, q, GROUP_DEFAULT);
                        boolean hasAnyOther = GROUPS_THAT_REPLACE_DEFAULT.stream().anyMatch(g -> userHasGroup(user, q, g));

                        // Join policy:
                        // - pokud má default a zároveň má nějaký jiný tier/rank, default musí zmizet
                        if (!hasDefault) return;
                        if (!hasAnyOther) return;

                        boolean changed = false;

                        // Works on a copy of the nodes because user.data().remove changes the
                        // user's node set during the loop.
                        for (InheritanceNode node : java.util.List.copyOf(user.getNodes(NodeType.INHERITANCE))) {
                            String g = node.getGroupName();
                            if (g == null) continue;
                            if (g.equalsIgnoreCase(GROUP_DEFAULT)) {
                                user.data().remove(node);
                                changed = true;
                            }
                        }

                        if (changed) {
                            // Primární group přestav na nejvyšší dostupnou
                            String best = pickBestPrimaryGroup(user, q);
                            if (best != null && !best.equalsIgnoreCase(GROUP_DEFAULT)) {
                                try {
                                    user.setPrimaryGroup(best);
                                } catch (Throwable ignored) {
                                }
                            }

                            // Saved only when a node was removed, so a user without a direct
                            // default node is not written back.
                            luckPerms.getUserManager().saveUser(user);
                        }
                    });
        } catch (Throwable ignored) {
        }
    }

    /** Vrátí nejvyšší dostupnou skupinu z hierarchie, nebo null pokud nemá žádnou speciální. */
    private static String pickBestPrimaryGroup(User user, net.luckperms.api.query.QueryOptions q) {
        // Priority order is elite, champion, gymchampion, trainer, rookie; the first group the
        // user holds wins.
        if (userHasGroup(user, q, GROUP_ELITE)) return GROUP_ELITE;
        if (userHasGroup(user, q, GROUP_CHAMPION)) return GROUP_CHAMPION;
        if (userHasGroup(user, q, GROUP_GYM_CHAMPION)) return GROUP_GYM_CHAMPION;
        if (userHasGroup(user, q, GROUP_TRAINER)) return GROUP_TRAINER;
        if (userHasGroup(user, q, GROUP_ROOKIE)) return GROUP_ROOKIE;
        return null;
    }

    /**
     * Makes groupName the only progression tier and the primary group. A null or blank groupName
     * removes every progression group and sets the primary back to default. Completes with
     * whether the groups were set.
     */
    private static CompletableFuture<Boolean> setPlayerToGroup(UUID uuid, String groupName, boolean isChampionCall) {

        // Without LuckPerms callers get an already completed false, so their callbacks still run
        // and exit early.
        if (!ensureLuckPermsLoaded(false)) {
            return CompletableFuture.completedFuture(false);
        }

        // The user is edited in thenApplyAsync without an executor, so this runs on the default
        // async pool, not the server thread; callers switch back with their own executor.
        return luckPerms.getUserManager().loadUser(uuid)
                .thenApplyAsync(user -> {

                    if (user == null) {
                        return false;
                    }

                    var q = luckPerms.getContextManager().getStaticQueryOptions();

                    // ELITE je finální stav
                    boolean isElite = userHasGroup(user, q, GROUP_ELITE);
                    // Elite blocks every change, including setchampion.
                    if (isElite) return false;

                    // CHAMPION je STAV: progression rank už nesmí stav přepsat
                    boolean isChampion = userHasGroup(user, q, GROUP_CHAMPION);
                    // Champion blocks only progression calls; setchampion on an existing champion
                    // still runs and rewrites the groups.
                    if (!isChampionCall && isChampion) return false;

                    // 1) Progression ranky (default/rookie/trainer/gymchampion) -> jen cílový zůstane
                    for (InheritanceNode node : java.util.List.copyOf(user.getNodes(NodeType.INHERITANCE))) {
                        String g = node.getGroupName();
                        if (g == null) continue;

                        // Removes default, rookie, trainer and gymchampion nodes other than the
                        // target; champion and elite nodes are never touched here. E.g. target
                        // trainer with rookie and default nodes leaves only trainer.
                        boolean isAutoProg = AUTO_PROGRESSION_GROUPS.stream().anyMatch(pg -> pg.equalsIgnoreCase(g));
                        if (!isAutoProg) continue;

                        if (groupName != null && g.equalsIgnoreCase(groupName)) {
                            continue;
                        }

                        user.data().remove(node);
                    }

                    // 2) DEFAULT -> WHEN SOMETHING ELSE EXISTS IT MUST BE REMOVED
                    // Platí i pro champion.
                    if (groupName != null && !groupName.isBlank()) {
                        for (InheritanceNode node : java.util.List.copyOf(user.getNodes(NodeType.INHERITANCE))) {
                            String g = node.getGroupName();
                            if (g == null) continue;
                            if (g.equalsIgnoreCase(GROUP_DEFAULT)) {
                                user.data().remove(node);
                            }
                        }
                    }

                    // 3) Přidat cílovou group, pokud ji hráč ještě nemá, a nastavit ji jako primární
                    if (groupName != null && !groupName.isBlank()) {
                        // The check is case-insensitive, so an existing node named e.g. Trainer is
                        // kept rather than duplicated.
                        boolean alreadyHasTarget = user.getNodes(NodeType.INHERITANCE).stream()
                                .anyMatch(n -> n.getGroupName() != null && n.getGroupName().equalsIgnoreCase(groupName));

                        if (!alreadyHasTarget) {
                            InheritanceNode targetNode = InheritanceNode.builder(groupName).build();
                            user.data().add(targetNode);
                        }

                        try {
                            // Any exception from setPrimaryGroup is ignored, so the node changes
                            // are still saved.
                            user.setPrimaryGroup(groupName);
                        } catch (Throwable ignored) {
                        }

                        // saveUser returns its own future, which is not waited on; true is
                        // returned once the save has been started.
                        luckPerms.getUserManager().saveUser(user);

                    } else {
                        // bez cílové group -> primární group zpět na default
                        try {
                            user.setPrimaryGroup(GROUP_DEFAULT);
                        } catch (Throwable ignored) {}
                        luckPerms.getUserManager().saveUser(user);
                    }
                    // True means the groups were rewritten and a save started, not that anything
                    // differed from before.
                    return true;
                });
    }

    // =====================================================================
    // GYM DATA (cobblemon / moje .dat)
    // =====================================================================

    private static int getGymCountFromCobblemonData(class_3222 player) {

        // With no server reference there is no directory to read, so the count is 0.
        MinecraftServer server = player.field_13995;
        if (server == null) return 0;

        String uuidStr = player.method_5667().toString();
        // Files are sharded by the first two UUID characters: e.g. UUID 3f2a... is read from
        // playermolangdata/3f/3f2a....dat.
        String subDir = uuidStr.substring(0, 2);

        Path baseDir = server
                .method_27050(class_5218.field_24188)
                .resolve("playermolangdata");

        Path playerFile = baseDir.resolve(subDir).resolve(uuidStr + ".dat");

        // A missing file reads as 0 gyms, which on join triggers the delayed rechecks.
        if (!Files.exists(playerFile)) {
            return 0;
        }

        try {

            class_2487 tag;
            try (InputStream in = Files.newInputStream(playerFile)) {
                tag = class_2507.method_10629(in, class_2505.method_53898());
            }

            // A null result is treated as no gyms.
            if (tag == null) return 0;

            int count = 0;

            // Each of the eight GYM_FLAGS adds at most one, so the result is between 0 and 8.
            for (String flag : GYM_FLAGS) {

                if (!tag.method_10545(flag)) continue;

                int intVal = tag.method_10550(flag);
                boolean boolVal = tag.method_10577(flag);

                // A flag counts when method_10550 gives a non-zero int or method_10577 gives true
                // for it.
                if (intVal != 0 || boolVal) {
                    count++;
                }
            }

            return count;

        } catch (IOException e) {
            // Read errors are logged and give 0, which callers treat as no gyms: on join that
            // schedules rechecks, and in the refresh a 0 below the baseline is ignored.
            System.err.println("[PlayerRankManager] Error reading playermolangdata for "
                    + uuidStr + ": " + e.getMessage());
            return 0;
        }
    }
}
