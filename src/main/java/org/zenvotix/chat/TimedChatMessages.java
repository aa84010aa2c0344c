/*
 * Broadcasts a rotating list of chat messages loaded from the MariaDB table timed_chat_messages,
 * keeping all database loads off the server tick. A single daemon executor runs each load, and
 * scheduleReload hands the result back through server.execute, so CACHE, cursor and
 * lastLoadEpochMs change on the server thread. The end-of-tick handler polls for a reload every
 * 1200 game ticks. Once nextSendGameTime is reached, it sends the message at cursor with its
 * placeholders filled and sets the next send time from that message's interval. Commands under
 * timedmsg reload the cache, list it, or bring the next send forward.
 */
package org.zenvotix.chat;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.server.MinecraftServer;

import org.zenvotix.Main;
import org.zenvotix.monitor.TickMetrics;

public final class TimedChatMessages {

    // ===== MariaDB =====
    private static final String JDBC_URL =
            "jdbc:mariadb://db.example:3306/example_db";
    /**
     * Credentials are read from the ZENVOTIX_DB_USER and ZENVOTIX_DB_PASSWORD environment
     * variables once, at class load; the defaults apply only when a variable is unset.
     */
    private static final String DB_USER = System.getenv().getOrDefault("ZENVOTIX_DB_USER", "root");
    private static final String DB_PASSWORD = System.getenv().getOrDefault("ZENVOTIX_DB_PASSWORD", "CHANGE_ME");

    // Jak často zkusit reload z DB (20 server ticků = 1s)
    private static final long AUTO_RELOAD_EVERY_TICKS = 20L * 60; // každých 60s

    // pokud DB po startu spadne, nechceme logovat každý tick „cache empty“
    private static final long FAIL_BACKOFF_TICKS = 20L * 30; // 30s

    // Background vlákno pro DB (nikdy neblokuj MC tick)
    private static final ThreadFactory DB_THREADS =
            r -> {
                // A daemon thread does not keep the JVM alive at exit, even while a load is
                // running.
                Thread t = new Thread(r, "timedmsg-db");
                t.setDaemon(true);
                return t;
            };
    /**
     * Not final because the SERVER_STARTED handler replaces it after the previous stop has shut it
     * down.
     */
    private static ExecutorService DB_EXEC = Executors.newSingleThreadExecutor(DB_THREADS);

    // ===== Runtime state =====
    private static volatile List<MessageRow> CACHE = List.of();
    /**
     * Wall-clock epoch milliseconds of the last successful load; 0 means no load has succeeded
     * yet, and both the warning and the list command then print "never".
     */
    private static volatile long lastLoadEpochMs = 0L;

    /**
     * Index into CACHE of the next message to send; it wraps modulo the list size and is reset to
     * 0 whenever it lies outside a shorter list.
     */
    private static int cursor = 0;

    // „Další čas odeslání“ držíme v GAME TICKACH
    private static long nextSendGameTime = 0L;

    /**
     * Game tick at which the next background poll for a reload is due.
     */
    private static long nextAutoReloadGameTime = 0L;
    /**
     * Starts at 0, so the first tick with an empty cache logs the warning at once; after that,
     * warnings are at least 600 ticks apart.
     */
    private static long nextFailLogGameTime = 0L;

    /**
     * Stays true from the compareAndSet in scheduleReload until the server-thread callback
     * finishes, so at most one load is queued or running at a time.
     */
    private static final AtomicBoolean loadInFlight = new AtomicBoolean(false);

    private TimedChatMessages() {}

    /**
     * Checks for the driver, creates the table synchronously on the calling thread, then registers
     * the lifecycle, tick and command handlers. A missing driver returns before any handler is
     * registered, which leaves the whole feature off.
     */
    public static void init() {

        // ✅ 0) Ujisti se, že je MariaDB driver v classpath
        try {
            Class.forName("org.mariadb.jdbc.Driver");
            Main.LOGGER.info("TimedChatMessages: MariaDB JDBC driver úspěšně načten.");
        } catch (ClassNotFoundException e) {
            Main.LOGGER.error("TimedChatMessages: MariaDB JDBC driver NENÍ v classpath!", e);
            return; // bez drivera nemá smysl pokračovat
        }

        // 1) Zajisti tabulku při startu (jednou)
        try (Connection c = open()) {
            // This blocks the calling thread until the database answers or fails; a failure is
            // only logged and startup continues, and later loads fail if the table is missing.
            createTablesIfNeeded(c);
            Main.LOGGER.info("TimedChatMessages: DB tabulka zajištěna.");
        } catch (Exception e) {
            Main.LOGGER.error("TimedChatMessages: Nepodařilo se inicializovat DB (create table)", e);
        }


        // 2) Po startu serveru načti cache z DB
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // A server started again in this JVM gets a new DB thread; the last stop shut the old one down.
            if (DB_EXEC.isShutdown()) {
                DB_EXEC = Executors.newSingleThreadExecutor(DB_THREADS);
                // shutdownNow at the last stop can drop a queued load, and its whenComplete
                // callback then never runs, leaving the flag stuck at true; clearing it here lets
                // the next scheduleReload through.
                loadInFlight.set(false);
            }
            scheduleReload(server, "server_started");

            // For example, game time 1000 puts the first send at 1300 and the first auto poll at
            // 2200, while the server_started reload usually fills the cache before either.
            long gt = safeGameTime(server);

            // první zpráva až po 15s od spuštění serveru
            nextSendGameTime = gt + (15L * 20L); // 15s
            nextAutoReloadGameTime = gt + AUTO_RELOAD_EVERY_TICKS;
        });


        // 3) Shutdown DB vlákna (čistě)
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Interrupts a load that is running and drops any queued ones; the next SERVER_STARTED
            // creates a fresh executor.
            DB_EXEC.shutdownNow();
        });

        // 4) Každý server tick: auto-reload + vysílání zpráv
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            long gt = safeGameTime(server);

            // Auto reload na pozadí (bez Thread.sleep v tickech)
            if (gt >= nextAutoReloadGameTime) {
                // The next poll time is set before the call, so a poll skipped because a load is
                // still in flight still waits the full 1200 ticks before the next attempt.
                nextAutoReloadGameTime = gt + AUTO_RELOAD_EVERY_TICKS;
                scheduleReload(server, "auto_poll");
            }

            // CACHE is only ever replaced as a whole list, so reading it once gives this tick one
            // consistent list even if a reload lands in the meantime.
            List<MessageRow> msgs = CACHE; // snapshot proti race
            // Returning here skips the send-time check, so nextSendGameTime does not move; once
            // messages arrive, the first one goes out on the first tick at or after the old due
            // time.
            if (msgs.isEmpty()) {
                if (gt >= nextFailLogGameTime) {
                    // For example, an empty tick at 5000 logs and then mutes the warning until
                    // tick 5600.
                    nextFailLogGameTime = gt + FAIL_BACKOFF_TICKS;
                    Main.LOGGER.warn("TimedChatMessages: CACHE prázdná (žádné enabled zprávy v DB?), lastLoad={}",
                            lastLoadEpochMs == 0 ? "never" : Instant.ofEpochMilli(lastLoadEpochMs).toString());
                }
                return;
            }

            // Ještě není čas
            if (gt < nextSendGameTime) return;

            // Bezpečnost: kdyby cache byla zkrácená a cursor byl větší
            if (cursor < 0 || cursor >= msgs.size()) cursor = 0;

            // With three messages and cursor 2, index 2 is sent and cursor wraps to 0 on the next
            // line.
            MessageRow m = msgs.get(cursor);

            // posun kurzoru hned
            cursor = (cursor + 1) % msgs.size();

            // minimální perioda 5s
            long delaySeconds = Math.max(5, m.intervalSeconds());
            // An interval of 300 s puts the next send 6000 ticks later; a stored 3 is raised to 5
            // s, which is 100 ticks.
            nextSendGameTime = gt + (delaySeconds * 20L);

            // placeholdery
            String rendered = renderPlaceholders(server, m.message());

            // Odeslání všem hráčům na serveru (do chatu, ne do action baru)
            server.method_3760().method_43514(class_2561.method_43470(rendered), false);
        });

        // 5) Příkazy pro OP
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // The permission check on the root timedmsg node also gates the reload, list and next
            // subcommands.
            dispatcher.register(
                    class_2170.method_9247("timedmsg")
                            .requires(src -> src.method_9259(2)) // OP
                            .then(class_2170.method_9247("reload")
                                    .executes(ctx -> {
                                        // When a load is already in flight, scheduleReload returns
                                        // without queuing anything, but the confirmation below is
                                        // still sent.
                                        scheduleReload(ctx.getSource().method_9211(), "command_reload");
                                        ctx.getSource().method_9226(() -> class_2561.method_43470("§aTimed zprávy: reload naplánován."), false);
                                        return 1;
                                    })
                            )
                            .then(class_2170.method_9247("list")
                                    .executes(ctx -> {
                                        // The list is read once, so the count and the printed rows
                                        // come from the same list.
                                        List<MessageRow> msgs = CACHE;
                                        ctx.getSource().method_9226(() -> class_2561.method_43470("§eTimed zprávy: §f" + msgs.size() + "§e (lastLoad=" + (lastLoadEpochMs == 0 ? "never" : Instant.ofEpochMilli(lastLoadEpochMs)) + ")"), false);

                                        for (int i = 0; i < msgs.size(); i++) {
                                            MessageRow m = msgs.get(i);
                                            // The loop index is copied because the feedback lambda
                                            // can only capture effectively final variables; rows
                                            // are numbered from 1.
                                            int finalI = i;
                                            ctx.getSource().method_9226(
                                                    () -> class_2561.method_43470("§7- §f#" + (finalI + 1)
                                                            + " §8[id=" + m.id() + ", pos=" + m.position() + ", every=" + m.intervalSeconds() + "s] §r"
                                                            + trimForList(m.message())),
                                                    false
                                            );
                                        }
                                        return 1;
                                    })
                            )
                            .then(class_2170.method_9247("next")
                                    .executes(ctx -> {
                                        long gt = safeGameTime(ctx.getSource().method_9211());
                                        // Taking the minimum never postpones a send: a send that
                                        // is already due stays due, a later one becomes due now,
                                        // and a message still goes out only if the cache is not
                                        // empty.
                                        nextSendGameTime = Math.min(nextSendGameTime, gt);
                                        ctx.getSource().method_9226(() -> class_2561.method_43470("§aTimed zprávy: další zpráva bude odeslaná při nejbližším ticku."), false);
                                        return 1;
                                    })
                            )
            );
        });
    }

    /**
     * Newlines become spaces so each row stays on one chat line, and text over 118 characters is
     * cut to 117 plus an ellipsis; for example, a 200-character message becomes 118 characters.
     */
    private static String trimForList(String msg) {
        String s = msg.replace("\n", " ").replace("\r", " ").trim();
        if (s.length() <= 118) return s;
        return s.substring(0, 117) + "…";
    }

    // ===== Helpers =====

    private static long safeGameTime(MinecraftServer server) {
        // Returns 0 when method_30002() is null or when any call throws, so the tick and command
        // handlers always get a number instead of an exception.
        try {
            if (server.method_30002() == null) return 0L;
            return server.method_30002().method_8510();
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    private static void scheduleReload(MinecraftServer server, String reason) {
        // When the flag is already held, this returns without logging, so the reason for the
        // skipped request is lost.
        if (!loadInFlight.compareAndSet(false, true)) return; // už běží reload

        CompletableFuture
                .supplyAsync(() -> {
                    try (Connection c = open()) {
                        return loadEnabledMessages(c);
                    } catch (Exception e) {
                        // The supplier cannot throw the checked SQLException, so it is wrapped
                        // here; whenComplete then receives it as err, with rows null.
                        throw new CompletionException(e);
                    }
                }, DB_EXEC)
                .whenComplete((rows, err) -> {
                    // návrat na server thread (aktualizace CACHE + logy)
                    server.execute(() -> {
                        try {
                            if (err != null) {
                                Main.LOGGER.error("TimedChatMessages: reload FAILED (" + reason + ")", err);
                                // On failure the previous CACHE and lastLoadEpochMs stay as they
                                // were, so broadcasting goes on with the old messages.
                                return;
                            }
                            CACHE = rows;
                            lastLoadEpochMs = System.currentTimeMillis();

                            // Kdyby se cache zmenšila
                            if (cursor < 0 || cursor >= CACHE.size()) cursor = 0;

                            Main.LOGGER.info("TimedChatMessages: reload OK ({}), enabled={}", reason, CACHE.size());
                        } finally {
                            // Because this is in finally, both success and failure release the
                            // flag for the next reload.
                            loadInFlight.set(false);
                        }
                    });
                });
    }

    private static String renderPlaceholders(MinecraftServer server, String message) {
        if (message == null) return "";

        int online = server.method_3760().method_14574();
        int max = server.method_3760().method_14592();

        // Both figures are recomputed on every call, even for messages that contain no
        // placeholders.
        double mspt = TickMetrics.avgMspt(100);
        double tps = TickMetrics.tpsFromMspt(mspt);

        // Locale.ROOT keeps '.' as the decimal separator whatever the server's locale is; for
        // example, 12.345 becomes "12.3".
        String msptStr = String.format(Locale.ROOT, "%.1f", mspt);
        String tpsStr = String.format(Locale.ROOT, "%.1f", tps);

        // Each token is replaced literally wherever it appears; for example, "{online}/{max}
        // players" with 5 online and a maximum of 20 gives "5/20 players", and any other braces
        // are left unchanged.
        return message
                .replace("{online}", String.valueOf(online))
                .replace("{max}", String.valueOf(max))
                .replace("{mspt}", msptStr)
                .replace("{tps}", tpsStr);
    }

    // ===== DB =====

    public static Connection open() throws SQLException {
        // Each call opens a new connection, and every caller here closes it with
        // try-with-resources.
        return DriverManager.getConnection(JDBC_URL, DB_USER, DB_PASSWORD);
    }

    private static void createTablesIfNeeded(Connection c) throws SQLException {
        try (Statement st = c.createStatement()) {
            // IF NOT EXISTS makes a repeat run do nothing against an existing table, leaving its
            // columns as they are; the (enabled, position) index matches the filter and ordering
            // of the load query.
            st.executeUpdate("""
                CREATE TABLE IF NOT EXISTS timed_chat_messages (
                    id BIGINT AUTO_INCREMENT PRIMARY KEY,
                    enabled TINYINT(1) NOT NULL DEFAULT 1,
                    position INT NOT NULL DEFAULT 0,
                    interval_seconds INT NOT NULL DEFAULT 300,
                    message TEXT NOT NULL,
                    updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
                    created_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
                    INDEX idx_tcm_enabled_pos (enabled, position),
                    INDEX idx_tcm_updated (updated_at)
                ) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
                """);
        }
    }

    /**
     * Načte zprávy jedním dotazem.
     * Čte jen enabled zprávy a třídí podle position ASC, id ASC.
     */
    private static List<MessageRow> loadEnabledMessages(Connection c) throws SQLException {
        // Each load builds a new list, which then replaces CACHE as a whole.
        List<MessageRow> out = new ArrayList<>();

        String sql = """
            SELECT id, enabled, position, interval_seconds, message
            FROM timed_chat_messages
            WHERE enabled=1
            ORDER BY position ASC, id ASC
            """;

        try (PreparedStatement ps = c.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {

            while (rs.next()) {
                long id = rs.getLong("id");
                int pos = rs.getInt("position");
                int interval = rs.getInt("interval_seconds");
                String msg = rs.getString("message");

                // Rows with null or blank text are dropped, so an enabled row can still be absent
                // from CACHE and from the list count.
                if (msg == null || msg.isBlank()) continue;

                // Jistota minimální intervalu
                interval = Math.max(5, interval);
                // Clamping here gives the same 5-second floor the tick handler applies again
                // before it sends.
                out.add(new MessageRow(id, pos, interval, msg));
            }
        }

        return out;
    }

    private record MessageRow(long id, int position, int intervalSeconds, String message) {
        /**
         * Rejects a null message with a NullPointerException named "message"; the loader drops
         * null texts before building rows.
         */
        MessageRow {
            Objects.requireNonNull(message, "message");
        }
    }
}
