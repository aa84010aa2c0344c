/*
 * Runs timed server-wide events that change Pokémon spawns and drops, with one automatic event a
 * day at a random start inside a fixed Prague-time window. init registers admin commands, a tick
 * handler and a startup hook. The startup hook subscribes to Cobblemon spawn and faint events by
 * reflection, so no Cobblemon types are needed at compile time. The tick handler, the commands and
 * both event handlers read and write one shared Data object kept on the overworld, which holds the
 * active event, the next planned start and per-player capsule pity streaks. startEvent and
 * endEvent change and broadcast the active state, while ensureNextScheduled fills in a new plan
 * only when no complete future plan is pending.
 */
package org.zenvotix.events;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4284;
import net.minecraft.class_5819;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

import org.zenvotix.ModItems;
import org.zenvotix.vip.VipManager;

/**
 * WorldEvents
 * - Jednoduchý manager speciálních eventů na serveru.
 * - Automatické plánování: denně 1 event mezi 14:00–19:59 (Europe/Prague), délka 2h.
 * - Admin příkazy pro zapnutí/vypnutí a manuální start eventu.
 * - State v NBT (Overworld) => přežije restart a ví, kdy event končí.
 */
public final class WorldEvents {
    /**
     * Only static members exist, and the private constructor keeps the class from being
     * instantiated.
     */
    private WorldEvents() {}
    private static final String LOG_PREFIX = "[WorldEvents] ";

    // ====== KONFIG ======

    // Časová zóna: region Prague (CET/CEST)
    private static final ZoneId ZONE = ZoneId.of("Europe/Prague");

    // Formát do chatu
    private static final DateTimeFormatter TS_FMT = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")
            .withLocale(new Locale("cs", "CZ"));

    // Denní event okno (CZ local time)
    private static final int AUTO_START_FROM_HOUR = 14; // 14:00
    /**
     * This is the exclusive upper bound passed to nextInt, so the latest random start hour is 19
     * and the latest start is 19:59. It is also the hour from which generateSchedule moves the
     * plan to the next day.
     */
    private static final int AUTO_START_TO_HOUR_EXCLUSIVE = 20; // 20:00 (tj. start max 19:59)

    // Délka eventu
    private static final int DEFAULT_DURATION_MINUTES = 120;

    // Capsule Surge tuning
    private static final double CAPSULE_BASE_CHANCE = 0.03;  // 3%/kill (NONE)
    /**
     * These multiply CAPSULE_BASE_CHANCE: VIP1 gets 0.03 × 1.25 = 0.0375 per credited kill and
     * VIP2 gets 0.03 × 1.5 = 0.045. Both stay below CAPSULE_MAX_CHANCE, so the clamp leaves them
     * unchanged.
     */
    private static final double CAPSULE_VIP1_MULT   = 1.25;  // VIP1 -> 1.25x
    private static final double CAPSULE_VIP2_MULT   = 1.50;  // VIP2 -> 1.50x

    // Bezpečnostní strop šance
    private static final double CAPSULE_MAX_CHANCE  = 0.25;

// ===== PITY CONFIG =====
    private static final int PITY_NON_VIP = 35;
    /**
     * This is the number of consecutive misses that forces a drop. The streak rises on each miss
     * and is compared with >=, so a VIP1 player who misses 25 times in a row gets the capsule on
     * that 25th kill.
     */
    private static final int PITY_VIP1    = 25;
    private static final int PITY_VIP2    = 15;
    /**
     * cleanupPity removes pity entries whose lastUpdateMs is older than this. lastUpdateMs is
     * refreshed on every credited faint, so only players with no credited kill for 30 days lose
     * their streak.
     */
    private static final long PITY_ENTRY_TTL_MS = Duration.ofDays(30).toMillis();

    // Radius hledání nejbližšího hráče pro capsule drop
    private static final int CAPSULE_NEAREST_PLAYER_RADIUS_BLOCKS = 48;

    // Shiny Surge tuning
    // - event aktivní: extra šance podle VIP tieru
// Target (NONE): extra +0.0488% (2^-11)
    private static final double SHINY_EXTRA_CHANCE_NONE = 0.00048828125;

    // Target (VIP1): +0.0651041667%
    private static final double SHINY_EXTRA_CHANCE_VIP1 = 1.0 / 1536.0;

    // Target (VIP2): +0.0976562500%
    private static final double SHINY_EXTRA_CHANCE_VIP2 = 1.0 / 1024.0;

    // Radius hledání nejbližšího hráče pro shiny boost
    private static final int SHINY_NEAREST_PLAYER_RADIUS_BLOCKS = 48;

    // ====== TYPY EVENTU ======
    public enum WorldEventType {
        /**
         * NONE means "no event" for activeType and nextType. It is also what fromKey returns for
         * any unknown key, and the start command rejects that result.
         */
        NONE("none", "Žádný"),
        CAPSULE_SURGE("capsule", "Capsule Surge"),
        SHINY_SURGE("shiny", "Shiny Surge");

        /**
         * key is what gets written to NBT and typed in commands, so renaming it breaks saved data
         * and command input. title is only shown in chat.
         */
        public final String key;
        public final String title;

        WorldEventType(String key, String title) {
            this.key = key;
            this.title = title;
        }

        /**
         * Parses case-insensitively after trimming, so " Shiny " gives SHINY_SURGE. Null or
         * unknown text gives NONE rather than throwing.
         */
        public static WorldEventType fromKey(String s) {
            if (s == null) return NONE;
            String k = s.toLowerCase(Locale.ROOT).trim();
            for (WorldEventType t : values()) if (t.key.equals(k)) return t;
            return NONE;
        }
    }

    // ====== INIT ======
    public static void init() {
        System.out.println(LOG_PREFIX + "init() called -> registering commands/tick/hooks");
        // Commands
        CommandRegistrationCallback.EVENT.register((dispatcher, regAccess, env) -> registerCommands(dispatcher));

        // Tick (logika 1x za 20 ticků)
        ServerTickEvents.END_SERVER_TICK.register(WorldEvents::tick);

        // Startup state + Cobblemon hooks at SERVER_STARTED
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Hook failures are caught separately so that the state loading below still runs when
            // Cobblemon is absent.
            try {
                ensureCobblemonHooks();
            } catch (Throwable t) {
                System.out.println(LOG_PREFIX + "Cobblemon hook failed:");
                t.printStackTrace();
            }

            try {
                class_3218 level = getOverworld(server);
                // Without an overworld there is no Data to load, so startup handling stops here.
                if (level == null) return;
                Data data = get(level);

                long now = System.currentTimeMillis();
                // Prunes pity entries that have been idle longer than PITY_ENTRY_TTL_MS before
                // anything else reads them.
                data.cleanupPity(now);

                // Pokud byl event aktivní a potom server vypadl, po načtení hned ukončíme event (na základě untilMs).
                if (data.activeType != WorldEventType.NONE && data.activeUntilMs > 0 && now >= data.activeUntilMs) {
                    // An event whose end time passed while the server was down is ended at once
                    // with a reason, so players see the END broadcast. The activeUntilMs > 0 check
                    // keeps a zero end time from counting as expired.
                    endEvent(server, data, "Server byl vypnutý během eventu.");
                }

                // Pokud je automatika zapnutá a není naplánováno další, naplánuj.
                if (data.autoEnabled) ensureNextScheduled(server, data, true);

                System.out.println(LOG_PREFIX + "Loaded data: autoEnabled=" + data.autoEnabled +
                        " active=" + data.activeType.key +
                        " next=" + data.nextType.key);

            } catch (Throwable t) {
                System.out.println(LOG_PREFIX + "SERVER_STARTED init failed:");
                t.printStackTrace();
            }
        });
    }

    // ====== TICK ======
    private static int tickCounter = 0;
    /**
     * ensureCobblemonHooks sets these after the first subscription attempt, so a later
     * SERVER_STARTED does not register the reflective listeners a second time.
     */
    private static boolean cobblemonSpawnHooked = false;

    private static boolean cobblemonFaintedHooked = false;

    /**
     * Called at the end of every server tick, but does its work only once per 20 calls. The order
     * of checks matters: an expired event is ended first. Nothing more happens without automation
     * or while an event runs. A due plan is then started, and otherwise a new plan is made.
     */
    private static void tick(MinecraftServer server) {
        if (server == null) return;
        tickCounter++;
        if (tickCounter < 20) return;
        // Resetting here instead of counting up forever keeps the counter small.
        tickCounter = 0;

        class_3218 level = getOverworld(server);
        if (level == null) return;
        Data data = get(level);
        // Wall-clock milliseconds, not ticks, drive all timing, so starts and ends follow real
        // time even when ticks lag or the server was off.
        long now = System.currentTimeMillis();
        data.cleanupPity(now);

        // 1) Pokud běží event a uplynul čas -> ukonči
        if (data.activeType != WorldEventType.NONE && data.activeUntilMs > 0 && now >= data.activeUntilMs) {
            // A null reason makes the END broadcast carry no extra text. The return skips the rest
            // of this pass, so a new plan is made right away but can only start on a later pass.
            endEvent(server, data, null);
            if (data.autoEnabled) ensureNextScheduled(server, data, false);
            return;
        }

        // 2) Pokud není automatika, nic dalšího
        if (!data.autoEnabled) return;

        // 3) Pokud běží event, nechej běžet
        if (data.activeType != WorldEventType.NONE) return;

        // 4) Pokud je plán a přišel čas -> spusť (+ okno tolerance, kdyby server lagl)
        if (data.nextStartMs > 0 && now <= data.nextStartMs + Duration.ofMinutes(10).toMillis()) {
            // Starts only inside [nextStartMs, nextStartMs + 10 min). For example, with a plan at
            // 15:30 and a pass at 15:37, the event starts. Before 15:30 the outer check still
            // matches and the return just waits. Once more than 10 minutes have passed, the outer
            // check fails and step 5 replaces the stale plan, because ensureNextScheduled no
            // longer sees nextStartMs in the future.
            if (now >= data.nextStartMs && now < data.nextStartMs + Duration.ofMinutes(10).toMillis()) {
                // fromAuto true makes startEvent clear nextStartMs, so the used plan is not
                // started twice; the next plan is made after this event ends.
                startEvent(server, data, data.nextType, data.nextDurationMinutes, true);
            }
            return;
        }

        // 5) Jinak naplánuj další
        ensureNextScheduled(server, data, false);
    }

    // ====== COMMANDS ======
    private static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        // Builds the /worldevent tree. status is open to every source, while on, off, start and
        // stop each require method_9259(2).
        dispatcher.register(class_2170.method_9247("worldevent")

                // Status je OK pro kohokoliv
                .then(class_2170.method_9247("status")
                        .executes(ctx -> {
                            // Each command reads Data from the overworld of the source's server,
                            // which is the same instance that tick and the hooks use.
                            Data data = get(getOverworld(ctx.getSource().method_9211()));
                            ctx.getSource().method_9226(() -> class_2561.method_43470(buildStatusLine(data)), false);

                            // The schedule line is shown only while automation is on; with it off,
                            // a stored plan stays hidden.
                            if (data.autoEnabled) {
                                ctx.getSource().method_9226(() -> class_2561.method_43470(buildScheduleLine(data)), false);
                            } else {
                                ctx.getSource().method_9226(() -> class_2561.method_43470("§7Automatika: §cVYPNUTO"), false);
                            }
                            return 1;
                        })
                )

                // on/off/start = jen OP (2)
                .then(class_2170.method_9247("on").requires(src -> src.method_9259(2))
                        .executes(ctx -> {
                            Data data = get(getOverworld(ctx.getSource().method_9211()));
                            // Saves the flag, then schedules with announceToOps true. An existing
                            // complete future plan, or a running event, makes ensureNextScheduled
                            // return early without announcing, so only the second feedback line
                            // shows the plan to the sender.
                            data.autoEnabled = true;
                            data.method_80();

                            ensureNextScheduled(ctx.getSource().method_9211(), data, true);

                            // feedback pro toho, kdo příkaz spustil
                            ctx.getSource().method_9226(() -> class_2561.method_43470("§aWorldEvent automatika zapnuta."), true);

                            // ten řádek "Další WorldEvent..." posíláme jen hráči (ne všem opům)
                            ctx.getSource().method_9226(() -> class_2561.method_43470(buildScheduleLine(data)), false);
                            return 1;
                        })
                )

                .then(class_2170.method_9247("off").requires(src -> src.method_9259(2))
                        .executes(ctx -> {
                            Data data = get(getOverworld(ctx.getSource().method_9211()));
                            // Turning automation off leaves nextStartMs and any running event in
                            // place. tick then only ends an expiring event and neither schedules
                            // nor starts new ones.
                            data.autoEnabled = false;
                            data.method_80();
                            ctx.getSource().method_9226(() -> class_2561.method_43470("§cWorldEvent automatika vypnuta."), true);
                            return 1;
                        })
                )

                // /worldevent start <type> [durationMinutes]
                .then(class_2170.method_9247("start").requires(src -> src.method_9259(2))
                        .then(class_2170.method_9244("type", StringArgumentType.word())
                                .suggests((ctx, builder) -> suggestTypes(builder))
                                .executes(ctx -> {
                                    // Any unknown word, and "none", parses to NONE and is rejected
                                    // here before Data is touched.
                                    WorldEventType type = WorldEventType.fromKey(StringArgumentType.getString(ctx, "type"));
                                    if (type == WorldEventType.NONE) {
                                        ctx.getSource().method_9213(class_2561.method_43470("§cNeznámý event. Použij: capsule | shiny"));
                                        return 0;
                                    }
                                    Data data = get(getOverworld(ctx.getSource().method_9211()));
                                    // startEvent returns false when an event is already running,
                                    // and the error then shows the current status line instead of
                                    // a separate message.
                                    if (!startEvent(ctx.getSource().method_9211(), data, type, DEFAULT_DURATION_MINUTES, false)) {
                                        ctx.getSource().method_9213(class_2561.method_43470(buildStatusLine(data)));
                                        return 0;
                                    }
                                    ctx.getSource().method_9226(() -> class_2561.method_43470("§aEvent spuštěn: §e" + type.title), true);
                                    return 1;
                                })
                                .then(class_2170.method_9244("durationMinutes", IntegerArgumentType.integer(10, 360))
                                        .executes(ctx -> {
                                            WorldEventType type = WorldEventType.fromKey(StringArgumentType.getString(ctx, "type"));
                                            if (type == WorldEventType.NONE) {
                                                ctx.getSource().method_9213(class_2561.method_43470("§cNeznámý event. Použij: capsule | shiny"));
                                                return 0;
                                            }
                                            // Brigadier has already limited this value to 10–360
                                            // through IntegerArgumentType.integer(10, 360).
                                            int mins = IntegerArgumentType.getInteger(ctx, "durationMinutes");
                                            Data data = get(getOverworld(ctx.getSource().method_9211()));
                                            if (!startEvent(ctx.getSource().method_9211(), data, type, mins, false)) {
                                                ctx.getSource().method_9213(class_2561.method_43470(buildStatusLine(data)));
                                                return 0;
                                            }
                                            ctx.getSource().method_9226(() -> class_2561.method_43470("§aEvent spuštěn: §e" + type.title + " §7(" + mins + " min)"), true);
                                            return 1;
                                        })
                                )
                        )
                )

                // /worldevent stop = jen OP (2)
                .then(class_2170.method_9247("stop").requires(src -> src.method_9259(2))
                        .executes(ctx -> {
                            Data data = get(getOverworld(ctx.getSource().method_9211()));
                            // Stop refuses when nothing runs, so endEvent is only reached with a
                            // real event and always broadcasts END.
                            if (data.activeType == WorldEventType.NONE) {
                                ctx.getSource().method_9213(class_2561.method_43470("§cŽádný WorldEvent právě neběží."));
                                return 0;
                            }
                            // A manual stop does not call ensureNextScheduled. With automation on,
                            // the next tick pass handles the pending plan or makes one.
                            endEvent(ctx.getSource().method_9211(), data, "Ukončeno adminem.");
                            ctx.getSource().method_9226(() -> class_2561.method_43470("§cEvent ukončen."), true);
                            return 1;
                        })
                )
        );
    }

    /**
     * Suggests only the two startable keys, although fromKey also accepts other casing and
     * surrounding spaces.
     */
    private static CompletableFuture<Suggestions> suggestTypes(SuggestionsBuilder builder) {
        builder.suggest("capsule");
        builder.suggest("shiny");
        return builder.buildFuture();
    }

    // ====== EVENT LOGIC ======
    private static boolean startEvent(MinecraftServer server, Data data, WorldEventType type, int durationMinutes, boolean fromAuto) {
        // Returns true only when a new event was started. When one is already active it returns
        // false; for an automatic call with automation on, it also drops the current plan and
        // makes a fresh one.
        if (server == null || data == null) return false;

        if (data.activeType != WorldEventType.NONE) {
            // Už běží event; pokud jsme přišli z automatu a je zapnuté, naplánuj další.
            if (fromAuto && data.autoEnabled) {
                data.nextStartMs = 0L;
                data.method_80();
                ensureNextScheduled(server, data, false);
            }
            return false;
        }

        if (type == WorldEventType.NONE) return false;

        long now = System.currentTimeMillis();
        // The duration is raised to at least 10 minutes; for example, 120 gives until = now +
        // 7,200,000 ms.
        long until = now + Duration.ofMinutes(Math.max(10, durationMinutes)).toMillis();

        data.activeType = type;
        data.activeSinceMs = now;
        data.activeUntilMs = until;
        // Only automatic starts use up the plan. A manual start leaves nextStartMs untouched, so a
        // pending automatic start stays stored.
        if (fromAuto) {
            data.nextStartMs = 0L;
        }

        // As after every Data change in this class, method_80 is called, here before the START
        // broadcast.
        data.method_80();

        // Broadcast START
        broadcast(server, class_2561.method_43470("§6[WORLD EVENT]§r §e" + type.title + "§r §aSTART§r §7(na " + durationMinutes + " min)"));

        // Krátká hint message
        if (type == WorldEventType.CAPSULE_SURGE) {
            broadcast(server, class_2561.method_43470("§7Wild Pokémoni mohou dropnout §bzenvotix:poke_capsule§7. VIP má vyšší šanci + pity."));
        } else if (type == WorldEventType.SHINY_SURGE) {
            broadcast(server, class_2561.method_43470("§7Zvýšená šance na §eshiny§7 spawn. VIP má vyšší šanci."));
        }
        System.out.println(LOG_PREFIX + "Event START type=" + type.key + " until=" + until);
        return true;
    }

    /**
     * Clears all active fields and calls method_80 even if nothing was active. The END broadcast
     * is sent only when an event was really running, while the log line is written in both cases.
     */
    private static void endEvent(MinecraftServer server, Data data, String reason) {
        if (server == null || data == null) return;

        WorldEventType ended = data.activeType;
        data.activeType = WorldEventType.NONE;
        data.activeSinceMs = 0L;
        data.activeUntilMs = 0L;
        data.method_80();

        if (ended != WorldEventType.NONE) {
            // A null or blank reason adds nothing; otherwise, for example, "Ukončeno adminem." is
            // appended in grey parentheses.
            String extra = (reason == null || reason.isBlank()) ? "" : " §7(" + reason + ")";
            broadcast(server, class_2561.method_43470("§6[WORLD EVENT]§r §e" + ended.title + "§r §cEND§r" + extra));
        }
        System.out.println(LOG_PREFIX + "Event END type=" + ended.key + (reason == null ? "" : (" reason=" + reason)));
    }

    /**
     * Makes the next automatic plan unless automation is off, an event is running, or a complete
     * future plan already exists. announceToOps only affects newly made plans.
     */
    private static void ensureNextScheduled(MinecraftServer server, Data data, boolean announceToOps) {
        if (server == null || data == null) return;
        if (!data.autoEnabled) return;
        if (data.activeType != WorldEventType.NONE) return;

        long now = System.currentTimeMillis();
        // A plan counts as complete only with a future start, a real type and a positive duration.
        // Any missing part regenerates the whole plan, replacing the old type as well.
        if (data.nextStartMs > now && data.nextType != WorldEventType.NONE && data.nextDurationMinutes > 0) {
            return;
        }

        Schedule s = generateSchedule(now);
        data.nextStartMs = s.startMs;
        data.nextType = s.type;
        data.nextDurationMinutes = s.durationMinutes;

        data.method_80();

        // Přehled do chatu (ops) – jednou, při naplánování
        if (announceToOps) {
            String line = buildScheduleLine(data);
            // Sends the announcement to each online player passing method_5687(2), not to the
            // console or command sender as such.
            for (class_3222 p : server.method_3760().method_14571()) {
                if (p.method_5687(2)) { // ops level 2
                    p.method_7353(class_2561.method_43470(line), false);
                }
            }
        }
        System.out.println(LOG_PREFIX + "Scheduled next: type=" + data.nextType.key + " at=" + data.nextStartMs);
    }

    /**
     * Picks a random minute-aligned start between 14:00 and 19:59 Prague time that is strictly
     * after nowMs, and a random event type with equal odds.
     */
    private static Schedule generateSchedule(long nowMs) {
        ZonedDateTime now = Instant.ofEpochMilli(nowMs).atZone(ZONE);
        LocalDate date = now.toLocalDate();

        // Pokud je po dnešním okně, plánuj na zítřek
        if (now.getHour() >= AUTO_START_TO_HOUR_EXCLUSIVE) {
            // From 20:00 onward today's window is over, so the plan moves to tomorrow; for
            // example, at 21:15 it draws a time tomorrow between 14:00 and 19:59.
            date = date.plusDays(1);
        }

        // random start v [14:00, 19:59]
        int hour = ThreadLocalRandom.current().nextInt(AUTO_START_FROM_HOUR, AUTO_START_TO_HOUR_EXCLUSIVE);
        // nextInt upper bounds are exclusive, so hour is 14–19 and minute is 0–59.
        int minute = ThreadLocalRandom.current().nextInt(0, 60);

        ZonedDateTime start = ZonedDateTime.of(date, LocalTime.of(hour, minute), ZONE);

        // Pokud by vyšel start v minulosti (když to plánujeme "dnes" a už je pozdě), posuň na zítřek.
        if (!start.isAfter(now)) {
            // Reached only when planning for today and the drawn time is not after now. For
            // example, at 16:10 a draw of 15:05 triggers a fresh draw for tomorrow. Before 14:00,
            // any draw lands later today.
            LocalDate nextDay = date.plusDays(1);
            hour = ThreadLocalRandom.current().nextInt(AUTO_START_FROM_HOUR, AUTO_START_TO_HOUR_EXCLUSIVE);
            minute = ThreadLocalRandom.current().nextInt(0, 60);
            start = ZonedDateTime.of(nextDay, LocalTime.of(hour, minute), ZONE);
        }

        // 50/50 capsule vs shiny
        WorldEventType type = ThreadLocalRandom.current().nextBoolean()
                ? WorldEventType.CAPSULE_SURGE
                : WorldEventType.SHINY_SURGE;

        // Automatic events always last DEFAULT_DURATION_MINUTES.
        return new Schedule(start.toInstant().toEpochMilli(), type, DEFAULT_DURATION_MINUTES);
    }

    /**
     * Immutable result of generateSchedule, which ensureNextScheduled copies field by field into
     * Data.
     */
    private static final class Schedule {
        final long startMs;
        final WorldEventType type;
        final int durationMinutes;
        Schedule(long startMs, WorldEventType type, int durationMinutes) {
            this.startMs = startMs;
            this.type = type;
            this.durationMinutes = durationMinutes;
        }
    }

    // ====== UI STRINGS ======
    private static String buildStatusLine(Data data) {
        // A null Data gets a placeholder. Otherwise the line shows either "none" or the active
        // title with its end time in Prague time via TS_FMT, plus the automation flag.
        if (data == null) return "§7WorldEvent: §c?";

        if (data.activeType == WorldEventType.NONE) {
            return "§7WorldEvent: §8žádný §7| Automatika: " + (data.autoEnabled ? "§aZAPNUTO" : "§cVYPNUTO");
        }

        ZonedDateTime until = Instant.ofEpochMilli(data.activeUntilMs).atZone(ZONE);
        return "§7WorldEvent: §e" + data.activeType.title + " §aAKTIVNÍ§7 do §f" + TS_FMT.format(until) + "§7 | Automatika: " + (data.autoEnabled ? "§aZAPNUTO" : "§cVYPNUTO");
    }

    /**
     * Shows "not scheduled" when there is no start time or no type. nextStartMs is not compared to
     * now, so a passed plan is still shown as stored.
     */
    private static String buildScheduleLine(Data data) {
        if (data == null || data.nextStartMs <= 0 || data.nextType == WorldEventType.NONE) {
            return "§7Další WorldEvent: §8nenaplánováno";
        }
        ZonedDateTime start = Instant.ofEpochMilli(data.nextStartMs).atZone(ZONE);
        return "§7Další WorldEvent: §e" + data.nextType.title + "§7 v §f" + TS_FMT.format(start) + "§7 (" + data.nextDurationMinutes + " min)";
    }

    // ====== COBBLEMON HOOKS ======

    private static void ensureCobblemonHooks() {
        // Each flag is set after its hook method returns, whether or not subscription worked,
        // because both hook methods catch their own errors; a failed hook is not retried.
        if (!cobblemonSpawnHooked) {
            hookCobblemonPokemonSpawn();
            cobblemonSpawnHooked = true;
        }
        if (!cobblemonFaintedHooked) {
            hookCobblemonPokemonFainted();
            cobblemonFaintedHooked = true;
        }
    }

    private static void hookCobblemonPokemonSpawn() {
        try {
            // Loaded by name, so any missing class, field or method lands in the catch below and
            // leaves the shiny boost inactive.
            Class<?> events = Class.forName("com.cobblemon.mod.common.api.events.CobblemonEvents");
            Object spawnEvent = events.getField("POKEMON_ENTITY_SPAWN").get(null);

            // subscribe is looked up by its Consumer parameter on the runtime class of the event
            // object, and the listener receives the raw event as Object.
            Method subscribe = spawnEvent.getClass().getMethod("subscribe", Consumer.class);
            subscribe.invoke(spawnEvent, (Consumer<Object>) event -> {
                try {
                    // Errors are caught per event, so one failing spawn does not affect later
                    // spawns or the subscription.
                    onPokemonEntitySpawnEvent(event);
                } catch (Throwable t) {
                    System.out.println(LOG_PREFIX + "Spawn hook error:");
                    t.printStackTrace();
                }
            });

            System.out.println(LOG_PREFIX + "Hooked CobblemonEvents.POKEMON_ENTITY_SPAWN");
        } catch (Throwable t) {
            System.out.println(LOG_PREFIX + "Failed to hook Cobblemon spawn event");
            t.printStackTrace();
        }
    }

    /**
     * Applies the Shiny Surge extra roll to one spawning entity. This needs a class_1297 whose
     * level is a class_3218, an active SHINY_SURGE, and a natural wild Pokémon that is not yet
     * shiny. It then rolls once, using the VIP tier of the nearest player.
     */
    private static void onPokemonEntitySpawnEvent(Object event) throws Exception {
        // event: PokemonEntitySpawnEvent has getEntity()
        Object entityObj = tryCall(event, "getEntity");
        // The boost needs a class_1297 in a class_3218, and it reads the overworld's Data, which
        // holds the server-wide event.
        if (!(entityObj instanceof class_1297 e)) return;

        if (!(e.method_37908() instanceof class_3218 sl)) return;
        Data data = get(getOverworld(sl.method_8503()));
        if (data.activeType != WorldEventType.SHINY_SURGE) return;

        // Najdi Pokemon (přes getPokemon() na entitě, jinak na eventu)
        Object pokemon = tryCall(e, "getPokemon");
        // Falls back to the event's own getPokemon when the entity gives none; without a Pokémon
        // object there is nothing to change.
        if (pokemon == null) pokemon = tryCall(event, "getPokemon");
        if (pokemon == null) return;

        // Jen "přirozeně" spawnlí wild (guardrail)
        if (!isNaturalWildPokemon(pokemon)) return;

        // Pokud už je shiny, nic
        if (isPokemonAlreadyShiny(pokemon)) return;

        // Najdi nejbližšího hráče (radius 48)
        class_3222 nearest = findNearestPlayer(sl, e.method_19538(), SHINY_NEAREST_PLAYER_RADIUS_BLOCKS);

        // With no player within 48 blocks, nearest is null and the NONE-tier chance still applies,
        // so the boost does not need a nearby player. A nearby VIP2 player gives 1/1024, about
        // 0.098% per spawn.
        double chance = resolveShinyExtraChance(nearest);
        if (chance <= 0.0) return;

        // The level's own random source supplies the roll that is compared with the extra chance.
        class_5819 rnd = sl.method_8409();
        if (rnd.method_43058() < chance) {
            // Tries the boolean setters first. If none exists or they throw, it tries setters
            // taking an enum or an enum wrapper, with STAR preferred. The final result is not used
            // further.
            boolean ok = trySetPokemonShiny(pokemon, true);

            // Některé verze mají shiny přes enum/objekt
            if (!ok) {
                ok = trySetPokemonShinyEnum(pokemon, "STAR");
            }
        }
    }


    /**
     * Mutable per-player counter, stored in Data.capsulePity under the player's UUID. It is
     * changed in place, and callers call method_80 afterwards.
     */
    private static final class PityEntry {
        int streak = 0;              // počet failů po sobě
        long lastUpdateMs = 0L;      // poslední update (pro TTL cleanup)
    }

    /**
     * Uses the same reflective subscription as the spawn hook, but for the faint event. If it
     * fails, Capsule Surge has no drop source.
     */
    private static void hookCobblemonPokemonFainted() {
        try {
            Class<?> events = Class.forName("com.cobblemon.mod.common.api.events.CobblemonEvents");
            Object faintedEvent = events.getField("POKEMON_FAINTED").get(null);
            Method subscribe = faintedEvent.getClass().getMethod("subscribe", Consumer.class);
            subscribe.invoke(faintedEvent, (Consumer<Object>) event -> {
                try {
                    onPokemonFaintedEvent(event);
                } catch (Throwable t) {
                    System.out.println(LOG_PREFIX + "Fainted hook error:");
                    t.printStackTrace();
                }
            });
            System.out.println(LOG_PREFIX + "Hooked CobblemonEvents.POKEMON_FAINTED");
        } catch (Throwable t) {
            System.out.println(LOG_PREFIX + "Failed to hook Cobblemon fainted event");
            t.printStackTrace();
        }
    }

    /**
     * Resolves where the faint happened, checks that Capsule Surge is running and the Pokémon is
     * wild, credits a player, then rolls the capsule chance with the pity counter. The level must
     * be found first, because Data is fetched through the level's server.
     */
    private static void onPokemonFaintedEvent(Object event) throws Exception {
        Object pokemon = tryCall(event, "getPokemon");
        if (pokemon == null) {
            System.out.println(LOG_PREFIX + "CapsuleSurge IGNORED (no pokemon in event)");
            return;
        }

        class_3218 level = null;
        class_243 pokemonPos = null;

        // 1) Best: pokemon.getEntity()
        Object pe = tryCall(pokemon, "getEntity");
        // Level and position come from the Pokémon's own entity when it has one. The position is
        // kept even if the entity's level is not a class_3218.
        if (pe instanceof class_1297 ent) {
            if (ent.method_37908() instanceof class_3218 sl) level = sl;
            pokemonPos = ent.method_19538();
        }

        // 2) Fallback: event.getEntity()
        if (level == null || pokemonPos == null) {
            Object eventEntity = tryCall(event, "getEntity");
            // The event's entity fills in whatever is still missing, without overwriting a
            // position that was already found.
            if (eventEntity instanceof class_1297 ent2) {
                if (ent2.method_37908() instanceof class_3218 sl2) level = sl2;
                if (pokemonPos == null) pokemonPos = ent2.method_19538();
            }
        }

        if (level == null || pokemonPos == null) {
            System.out.println(LOG_PREFIX + "CapsuleSurge IGNORED (cannot resolve ServerLevel/pos)");
            return;
        }

        Data data = get(getOverworld(level.method_8503()));
        // This check comes after level resolution, so faints without a level or position log
        // IGNORED even when no event is running.
        if (data.activeType != WorldEventType.CAPSULE_SURGE) return;

        // wild guard (Cobblemon může mít isWild())
        if (!isWildFlag(pokemon)) {
            System.out.println(LOG_PREFIX + "CapsuleSurge IGNORED (not wild)");
            return;
        }

        // 3) Player: zkus killer z eventu, jinak nearest player v okolí
        class_1297 killer = tryExtractEntityFromEvent(event);
        // Only a killer that is a class_3222 is credited. Any other class_1297 found by
        // tryExtractEntityFromEvent falls through to the nearest player within 48 blocks in the
        // same level.
        class_3222 credited = killer instanceof class_3222 sp ? sp : null;

        if (credited == null) {
            credited = findNearestPlayer(level, pokemonPos, CAPSULE_NEAREST_PLAYER_RADIUS_BLOCKS);
        }

        // With no killer and nobody within the radius, no pity entry is created or changed.
        if (credited == null) {
            System.out.println(LOG_PREFIX + "CapsuleSurge IGNORED (no player nearby; killer=null)");
            return;
        }

        // --- PITY LOGIC ---
        long now = System.currentTimeMillis();
        // Entries are pruned before lookup, so a player whose entry expired starts again at streak
        // 0.
        data.cleanupPity(now);

        VipManager.VipTier tier = VipManager.getVipTier(credited);
        int pityMax = resolvePityMax(tier);

        // Creates the entry on first credit, then refreshes lastUpdateMs on every credited faint,
        // hit or miss, which keeps active players from expiring.
        PityEntry entry = data.getOrCreatePity(credited.method_5667(), now);
        entry.lastUpdateMs = now;

        // With the current constants this is 0.03, 0.0375 or 0.045. The clamp to [0, 0.25] only
        // matters if the tuning constants change.
        double chance = CAPSULE_BASE_CHANCE * resolveCapsuleVipMultiplier(tier);
        chance = clamp(chance, 0.0, CAPSULE_MAX_CHANCE);

        class_5819 rnd = level.method_8409();
        double roll = rnd.method_43058();

        boolean dropped;
        boolean pityDrop = false;

        // A roll below the chance drops. Otherwise the miss raises the streak, and reaching
        // pityMax forces the drop. For VIP2, 14 misses give streak 14; the 15th miss makes it 15 ≥
        // 15 and drops with pityDrop true.
        if (roll < chance) {
            dropped = true;
        } else {
            // FAIL
            entry.streak++;
            if (entry.streak >= pityMax) {
                // PITY HARD CAP
                dropped = true;
                pityDrop = true;
            } else {
                dropped = false;
            }
        }

        if (dropped) {
            giveOrDropCapsule(level, credited);
            // Any drop, lucky or forced, resets the streak, so pity counts misses since the last
            // capsule of either kind.
            entry.streak = 0;           // reset po dropu
            data.method_80();           // ulož pity

            if (pityDrop) {
                System.out.println(LOG_PREFIX + "CapsuleSurge PITY DROP player=" + credited.method_7334().getName()
                        + " tier=" + tier.name()
                        + " pityMax=" + pityMax
                        + " roll=" + fmt4(roll) + " chance=" + fmt4(chance));
            } else {
                System.out.println(LOG_PREFIX + "CapsuleSurge DROP player=" + credited.method_7334().getName()
                        + " tier=" + tier.name()
                        + " pityMax=" + pityMax
                        + " roll=" + fmt4(roll) + " chance=" + fmt4(chance));
            }
        } else {
            // method_80 is called on a miss too, since streak and lastUpdateMs changed.
            data.method_80();
            System.out.println(LOG_PREFIX + "CapsuleSurge NO DROP player=" + credited.method_7334().getName()
                    + " tier=" + tier.name()
                    + " streak=" + entry.streak + "/" + pityMax
                    + " roll=" + fmt4(roll) + " chance=" + fmt4(chance));
        }
    }

    /**
     * Uses Locale.ROOT so the log always has a dot and four decimals; for example, 0.03 prints as
     * 0.0300.
     */
    private static String fmt4(double v) {
        return String.format(Locale.ROOT, "%.4f", v);
    }

    /**
     * Gives one POKE_CAPSULE, first into the player's inventory. Only if method_7394 reports it
     * was not inserted does it spawn an item entity 0.25 blocks above the player's position.
     * Exceptions are logged and not rethrown, so the caller still resets the streak.
     */
    private static void giveOrDropCapsule(class_3218 level, class_3222 player) {
        try {
            class_1799 stack = new class_1799(ModItems.POKE_CAPSULE, 1);

            // 1) Zkus dát do inventáře
            boolean inserted = player.method_31548().method_7394(stack);
            if (inserted) {
                // After a successful insert, it calls method_7623 on field_7498 and returns,
                // skipping the item-entity path.
                player.field_7498.method_7623();
                return;
            }

            // 2) Když plno -> drop itemu u hráče (0.25 bloku nad ním)
            class_243 pos = player.method_19538().method_1031(0.0, 0.25, 0.0);

            class_1542 it = new class_1542(level, pos.field_1352, pos.field_1351, pos.field_1350, stack);
            it.method_6988();
            level.method_8649(it);
        } catch (Throwable t) {
            System.out.println(LOG_PREFIX + "giveOrDropCapsule failed:");
            t.printStackTrace();
        }
    }
    /**
     * Any tier other than VIP1 and VIP2, NONE included, gets the plain base chance.
     */
    private static double resolveCapsuleVipMultiplier(VipManager.VipTier tier) {
        return switch (tier) {
            case VIP1 -> CAPSULE_VIP1_MULT;
            case VIP2 -> CAPSULE_VIP2_MULT;
            default -> 1.0;
        };
    }

    /**
     * Extra šance na shiny podle VIP tieru hráče.
     * NONE: +0.0488%
     * VIP1: +0.0651%
     * VIP2: +0.0977%
     */
    private static double resolveShinyExtraChance(class_3222 player) {
        // A null player, meaning nobody in range, is treated as tier NONE instead of being passed
        // to VipManager.
        VipManager.VipTier tier = player == null ? VipManager.VipTier.NONE : VipManager.getVipTier(player);
        return switch (tier) {
            case VIP1 -> SHINY_EXTRA_CHANCE_VIP1;
            case VIP2 -> SHINY_EXTRA_CHANCE_VIP2;
            default -> SHINY_EXTRA_CHANCE_NONE;
        };
    }


    /**
     * Higher tiers get a lower cap: VIP2 is guaranteed a capsule after 15 misses, VIP1 after 25
     * and everyone else after 35.
     */
    private static int resolvePityMax(VipManager.VipTier tier) {
        return switch (tier) {
            case VIP1 -> PITY_VIP1;
            case VIP2 -> PITY_VIP2;
            default -> PITY_NON_VIP;
        };
    }


    /**
     * Returns the closest player in the same level within radiusBlocks of pos, or null. Distances
     * from method_1025 are compared against radius squared; 48 blocks gives 2304. On a tie the
     * earlier player in list order is kept, because the test is strictly less.
     */
    private static class_3222 findNearestPlayer(class_3218 level, class_243 pos, int radiusBlocks) {
        if (level == null || pos == null) return null;

        class_3222 best = null;
        double bestD2 = Double.MAX_VALUE;
        double r2 = (double) radiusBlocks * radiusBlocks;

        for (class_3222 p : level.method_8503().method_3760().method_14571()) {
            if (p == null) continue;
            // Players in other levels are skipped by reference comparison, since positions from
            // different levels are not comparable.
            if (p.method_37908() != level) continue;

            double d2 = p.method_19538().method_1025(pos);
            if (d2 <= r2 && d2 < bestD2) {
                best = p;
                bestD2 = d2;
            }
        }
        return best;
    }

    /**
     * Returns the Boolean from isWild when present. A missing method, a non-Boolean result or any
     * exception gives true, so the event is not silently disabled.
     */
    private static boolean isWildFlag(Object pokemon) {
        // Cobblemon: Pokemon.isWild()
        try {
            Object v = tryCall(pokemon, "isWild");
            if (v instanceof Boolean b) return b;

        } catch (Throwable ignored) {}
        // fallback: neumíme -> nech true, aby event nebyl "tichý"
        return true;
    }
    /**
     * Combines the wild flag with ownership. A Boolean from isPlayerOwned decides directly, as
     * wild and not owned. Otherwise any non-null result from getOwnerUUID or getOwner marks the
     * Pokémon as owned. Only when both are null or unavailable does the wild flag alone decide.
     */
    private static boolean isNaturalWildPokemon(Object pokemon) {
        boolean wild = isWildFlag(pokemon);

        // Preferuj API, pokud existuje: Pokemon#isPlayerOwned()
        try {
            Object owned = tryCall(pokemon, "isPlayerOwned");
            if (owned instanceof Boolean b) return wild && !b;
        } catch (Throwable ignored) {}

        // Fallbacky (kdyby API nebylo dostupné)
        try {
            Object owner = tryCall(pokemon, "getOwnerUUID");
            if (owner != null) return false;
        } catch (Throwable ignored) {}

        try {
            Object owner = tryCall(pokemon, "getOwner");
            if (owner != null) return false;
        } catch (Throwable ignored) {}

        return wild;
    }

    /**
     * Checks several API shapes in order: a Boolean from isShiny, a Boolean from getShiny, then an
     * enum or a wrapper with an enum field named type from getShinyType, getShinyValue or
     * getShiny. Only the constant NONE counts as not shiny. If nothing can be read it returns
     * false, so the boost may still roll.
     */
    private static boolean isPokemonAlreadyShiny(Object pokemon) {
        // Reflection fallbacky pro různé podoby API
        try {
            Method m = pokemon.getClass().getMethod("isShiny");
            Object r = m.invoke(pokemon);
            if (r instanceof Boolean b) return b;
        } catch (Throwable ignored) {}

        try {
            Method m = pokemon.getClass().getMethod("getShiny");
            Object r = m.invoke(pokemon);
            if (r instanceof Boolean b) return b;
        } catch (Throwable ignored) {}

        // enum shinyType: hodnota "NONE" = není shiny
        String[] names = new String[] {"getShinyType", "getShinyValue", "getShiny"};
        for (String n : names) {
            try {
                Method m = pokemon.getClass().getMethod(n);
                Object v = m.invoke(pokemon);
                // A null value moves on to the next getter name instead of deciding.
                if (v == null) continue;
                if (v instanceof Enum<?> e) {
                    String s = e.name();
                    return !s.equalsIgnoreCase("NONE");
                }

                // Wrapper objekt -> zkus wrapper.type
                try {
                    // getDeclaredField looks only at the wrapper's own class. A wrapper without
                    // such a field, or with a non-enum one, moves on to the next getter.
                    Field f = v.getClass().getDeclaredField("type");
                    f.setAccessible(true);
                    Object inner = f.get(v);
                    if (inner instanceof Enum<?> e2) {
                        return !e2.name().equalsIgnoreCase("NONE");
                    }
                } catch (Throwable ignored) {}
            } catch (Throwable ignored) {}
        }

        return false;
    }

    /**
     * Returns true as soon as a setter call completes. If setShiny(boolean) is missing or throws,
     * setShiny(Boolean) is tried with the autoboxed value.
     */
    private static boolean trySetPokemonShiny(Object pokemon, boolean value) {
        // Pokus 1: setShiny(boolean)
        try {
            Method m = pokemon.getClass().getMethod("setShiny", boolean.class);
            m.invoke(pokemon, value);
            return true;
        } catch (Throwable ignored) {}

        // Pokus 2: setShiny(Boolean)
        try {
            Method m = pokemon.getClass().getMethod("setShiny", Boolean.class);
            m.invoke(pokemon, value);
            return true;
        } catch (Throwable ignored) {}

        return false;
    }

    /**
     * Tries each public one-argument method named setShinyType, setShinyValue or setShiny, in that
     * name order and in whatever overload order getMethods gives, and stops at the first call that
     * completes. boolean and Boolean overloads are skipped, because buildEnumArg finds no field
     * named type on them and returns null.
     */
    private static boolean trySetPokemonShinyEnum(Object pokemon, String preferName) {
        // Zkus jednoparametrové settery, které berou enum nebo wrapper s enumem
        String[] setters = new String[] {"setShinyType", "setShinyValue", "setShiny"};

        for (String mn : setters) {
            for (Method m : pokemon.getClass().getMethods()) {
                if (!m.getName().equals(mn) || m.getParameterCount() != 1) continue;

                Class<?> paramType = m.getParameterTypes()[0];

                try {
                    Object arg = buildEnumArg(paramType, preferName);
                    if (arg == null) continue;
                    m.invoke(pokemon, arg);
                    return true;
                } catch (Throwable ignored) {}
            }
        }

        return false;
    }

    /**
     * Builds the argument for one setter parameter. An enum type gets a constant from
     * pickEnumConstant. A class with an enum field named type gets a wrapper made by a static
     * of(enum), then a one-argument constructor, then a no-argument constructor plus a direct
     * field write, in that order. Returns null when there is no usable type field; other
     * reflection failures propagate to trySetPokemonShinyEnum, which moves on.
     */
    private static Object buildEnumArg(Class<?> paramType, String preferName) throws Exception {
        if (paramType.isEnum()) {
            return pickEnumConstant((Class<? extends Enum>) paramType, preferName);
        }

        // ShinyType wrapper: má field "type"
        try {
            Field f = paramType.getDeclaredField("type");
            f.setAccessible(true);
            Class<?> innerType = f.getType();
            if (!innerType.isEnum()) return null;

            Object enumConst = pickEnumConstant((Class<? extends Enum>) innerType, preferName);

            // zkus static of(type)
            try {
                Method of = paramType.getMethod("of", innerType);
                return of.invoke(null, enumConst);
            } catch (NoSuchMethodException ignored) {}

            // zkus ctor(type)
            try {
                var c = paramType.getConstructor(innerType);
                return c.newInstance(enumConst);
            } catch (NoSuchMethodException ignored) {}

            // poslední fallback: default ctor + set field
            Object wrapper = paramType.getDeclaredConstructor().newInstance();
            f.set(wrapper, enumConst);
            return wrapper;

        } catch (NoSuchFieldException ignored) {
            return null;
        }
    }

    /**
     * Picks the constant named preferName, ignoring case, else the first constant not named NONE,
     * else the first one. For example, constants NONE and GOLD with preferName STAR give GOLD.
     */
    private static Object pickEnumConstant(Class<? extends Enum> enumCls, String preferName) {
        Enum[] constants = enumCls.getEnumConstants();
        // An enum with no constants yields null, which in the direct-enum case makes the caller
        // skip that setter.
        if (constants == null || constants.length == 0) return null;

        // zkus preferovaný název (STAR nebo cokoliv dalšího)
        if (preferName != null) {
            String want = preferName.toUpperCase(Locale.ROOT);
            for (Enum c : constants) {
                if (c.name().equalsIgnoreCase(want)) return c;
            }
        }

        // přeskoč NONE, pokud to jde
        for (Enum c : constants) {
            if (!c.name().equalsIgnoreCase("NONE")) return c;
        }

        // jinak první
        return constants[0];
    }

    /**
     * Looks for a class_1297 behind common getter names, then behind the same names as declared
     * fields, and returns the first match. Non-entity results and failures are skipped, and null
     * means nothing was found.
     */
    private static class_1297 tryExtractEntityFromEvent(Object event) {
        if (event == null) return null;
        String[] methods = new String[]{"getPlayer", "getKiller", "getAttacker", "getSource", "getEntity", "getCause"};
        for (String m : methods) {
            try {
                Object v = tryCall(event, m);
                if (v instanceof class_1297 e) return e;
            } catch (Throwable ignored) {}
        }
        String[] fields = new String[]{"player", "killer", "attacker", "source", "entity", "cause"};
        for (String f : fields) {
            try {
                // getDeclaredField only sees fields declared on the event's own class, not
                // inherited ones.
                var field = event.getClass().getDeclaredField(f);
                field.setAccessible(true);
                Object v = field.get(event);
                if (v instanceof class_1297 e) return e;
            } catch (Throwable ignored) {}
        }
        return null;
    }


    // ====== REFLECTION HELPERS ======

    private static Object tryCall(Object target, String method) throws Exception {
        // Calls a no-argument method by name: first a public one, inherited ones included, then
        // one declared on the target's own class at any visibility. Returns null when neither
        // exists or when target or method is null. Exceptions from the invoked method, or access
        // failures, propagate to the caller.
        if (target == null || method == null) return null;
        try {
            Method m = target.getClass().getMethod(method);
            m.setAccessible(true);
            return m.invoke(target);
        } catch (NoSuchMethodException ignored) {
            try {
                Method m = target.getClass().getDeclaredMethod(method);
                m.setAccessible(true);
                return m.invoke(target);
            } catch (NoSuchMethodException ignored2) {
                return null;
            }
        }
    }

    // ====== STORAGE (NBT) ======

    private static Data get(class_3218 level) {
        // State is stored per level under "zenvotix_world_events". Changing the name, or the NBT
        // keys in Data, loses saved state.
        return level.method_17983().method_17924(
                new class_18.class_8645<>(
                        Data::new,
                        Data::load,
                        class_4284.field_19212
                ),
                "zenvotix_world_events"
        );
    }

    /**
     * Persistent state attached to the overworld through get and shared by the commands, tick and
     * both hooks. WorldEvents writes the package-private fields directly and calls method_80 after
     * each change, and load and method_75 must use the same keys.
     */
    public static final class Data extends class_18 {
        /**
         * The true default applies only to a freshly created Data; load sets this from the stored
         * tag instead.
         */
        boolean autoEnabled = true;

        WorldEventType activeType = WorldEventType.NONE;
        long activeSinceMs = 0L;
        /**
         * 0 means no end time; tick and startup treat an event as expired only when this is
         * positive.
         */
        long activeUntilMs = 0L;

        /**
         * 0 means no plan. Automatic starts reset it to 0, and ensureNextScheduled fills it again.
         */
        long nextStartMs = 0L;
        WorldEventType nextType = WorldEventType.NONE;
        int nextDurationMinutes = DEFAULT_DURATION_MINUTES;


        /**
         * Keyed by player UUID. getOrCreatePity adds entries, and only cleanupPity removes them.
         */
        final Map<UUID, PityEntry> capsulePity = new HashMap<>();


        /**
         * Rebuilds Data from a tag written by method_75, and a null tag gives defaults. Stored
         * types go through fromKey, so an unknown key loads as NONE. The duration is brought into
         * 10–360: 5 becomes 120 and 500 becomes 360.
         */
        public static Data load(class_2487 tag, class_7225.class_7874 provider) {
            Data d = new Data();
            if (tag == null) return d;

            d.autoEnabled = tag.method_10577("autoEnabled");
            d.activeType = WorldEventType.fromKey(tag.method_10558("activeType"));
            d.activeSinceMs = tag.method_10537("activeSinceMs");
            d.activeUntilMs = tag.method_10537("activeUntilMs");

            d.nextStartMs = tag.method_10537("nextStartMs");
            d.nextType = WorldEventType.fromKey(tag.method_10558("nextType"));
            // Without the key the default is used; the two checks below handle stored values that
            // are out of range.
            d.nextDurationMinutes = tag.method_10545("nextDurationMinutes") ? tag.method_10550("nextDurationMinutes") : DEFAULT_DURATION_MINUTES;
            if (d.nextDurationMinutes < 10) d.nextDurationMinutes = DEFAULT_DURATION_MINUTES;
            if (d.nextDurationMinutes > 360) d.nextDurationMinutes = 360;


            // --- PITY ---
            if (tag.method_10573("capsulePity", 9)) {
                var list = tag.method_10554("capsulePity", 10); // ListTag of Compound
                for (int i = 0; i < list.size(); i++) {
                    // An entry that fails to read is skipped on its own, so other players' streaks
                    // still load; negative streaks are raised to 0.
                    class_2487 e = list.method_10602(i);
                    try {
                        UUID id = e.method_25926("uuid");
                        int streak = e.method_10550("streak");
                        long last = e.method_10537("last");

                        PityEntry pe = new PityEntry();
                        pe.streak = Math.max(0, streak);
                        pe.lastUpdateMs = last;
                        d.capsulePity.put(id, pe);
                    } catch (Throwable ignored) {}
                }
            }

            return d;
        }

        /**
         * Writes every field under the keys that load reads. Pity entries go into a list of
         * compounds with uuid, streak and last, skipping null keys or values.
         */
        @Override
        public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
            tag.method_10556("autoEnabled", autoEnabled);
            tag.method_10582("activeType", activeType.key);
            tag.method_10544("activeSinceMs", activeSinceMs);
            tag.method_10544("activeUntilMs", activeUntilMs);

            tag.method_10544("nextStartMs", nextStartMs);
            tag.method_10582("nextType", nextType.key);
            tag.method_10569("nextDurationMinutes", nextDurationMinutes);

            // --- PITY ---
            var list = new net.minecraft.class_2499();
            for (var en : capsulePity.entrySet()) {
                if (en.getKey() == null || en.getValue() == null) continue;
                class_2487 e = new class_2487();
                e.method_25927("uuid", en.getKey());
                e.method_10569("streak", Math.max(0, en.getValue().streak));
                e.method_10544("last", en.getValue().lastUpdateMs);
                list.add(e);
            }
            tag.method_10566("capsulePity", list);

            return tag;
        }



        /**
         * Returns the existing entry unchanged, or creates one with streak 0 and lastUpdateMs =
         * nowMs and calls method_80. The entry is returned by reference, so callers change it in
         * place.
         */
        PityEntry getOrCreatePity(UUID id, long nowMs) {
            PityEntry e = capsulePity.get(id);
            if (e == null) {
                e = new PityEntry();
                e.streak = 0;
                e.lastUpdateMs = nowMs;
                capsulePity.put(id, e);
                method_80();
            }
            return e;
        }

        /**
         * Removes null entries and entries whose age exceeds PITY_ENTRY_TTL_MS, using the iterator
         * so removal during the loop does not throw; method_80 is called only when something was
         * removed. An entry last touched 31 days ago is dropped, while one touched exactly 30 days
         * ago stays, because the test is strictly greater.
         */
        void cleanupPity(long nowMs) {
            if (capsulePity.isEmpty()) return;

            boolean changed = false;
            java.util.Iterator<Map.Entry<UUID, PityEntry>> it = capsulePity.entrySet().iterator();
            while (it.hasNext()) {
                var en = it.next();
                PityEntry e = en.getValue();
                if (e == null) {
                    it.remove();
                    changed = true;
                    continue;
                }
                long age = nowMs - e.lastUpdateMs;
                if (age > PITY_ENTRY_TTL_MS) {
                    it.remove();
                    changed = true;
                }
            }
            if (changed) method_80();
        }


    }
// ====== HELPERS ======

    private static void broadcast(MinecraftServer server, class_2561 msg) {
        // Every START, END and hint notice goes through the server's player list here.
        server.method_3760().method_43514(msg, false);
    }

    /**
     * This is the single place that picks which level holds Data; changing it moves all state to
     * another level's storage.
     */
    private static class_3218 getOverworld(MinecraftServer server) {
        return server.method_30002();
    }

    /**
     * Bounds v to [min, max]; for example, clamp(0.3, 0, 0.25) gives 0.25. Expects min ≤ max.
     */
    private static double clamp(double v, double min, double max) {
        if (v < min) return min;
        if (v > max) return max;
        return v;
    }
}
