package org.zenvotix.admin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2168;
import net.minecraft.server.MinecraftServer;

import org.zenvotix.Main;

/**
 * Lightweight embedded Admin HTTP bridge.
 */
public final class AdminHttpBridge {
    private static final String LOG_PREFIX = "[AdminHttpBridge] ";
    private static final Gson GSON = new Gson();

    /**
     * Read once at class initialisation. start() treats an unset variable (which yields the
     * default), a blank value, or any value containing PLACEHOLDER as not configured.
     */
    private static final String ADMIN_TOKEN = System.getenv().getOrDefault("ZENVOTIX_ADMIN_TOKEN", "ADMIN_TOKEN_PLACEHOLDER");
    /**
     * Binding to the loopback address means the server only accepts connections made from the same
     * host.
     */
    private static final String BIND = "127.0.0.1";
    private static final int PORT = 3737;

    /**
     * Both fields are volatile so that start() and stop() running on different threads see each
     * other's writes. A non-null http is what marks the bridge as running.
     */
    private static volatile HttpServer http;
    private static volatile java.util.concurrent.ExecutorService executor;

    private AdminHttpBridge() {}

    /**
     * The guards run in order: a null server, then a missing token, then an already-running
     * bridge. Each one returns without binding the port.
     */
    public static void start(MinecraftServer server) {
        if (server == null) return;
        if (ADMIN_TOKEN == null || ADMIN_TOKEN.isBlank() || ADMIN_TOKEN.contains("PLACEHOLDER")) {
            Main.LOGGER.warn("{} disabled (ADMIN_TOKEN is missing or not configured)", LOG_PREFIX);
            return;
        }
        if (http != null) {
            Main.LOGGER.warn("{} already started", LOG_PREFIX);
            return;
        }
        try {
            InetSocketAddress addr = new InetSocketAddress(BIND, PORT);
            // A backlog argument of 0 asks the JDK for its default connection backlog.
            http = HttpServer.create(addr, 0);
            // Two daemon threads serve requests, so at most two are handled at once, and each
            // blocks its thread until the game thread runs the command. Being daemons, they do not
            // keep the JVM alive at shutdown.
            executor = java.util.concurrent.Executors.newFixedThreadPool(2, r -> {
                Thread t = new Thread(r, "zenvotix-admin-http");
                t.setDaemon(true);
                return t;
            });
            http.setExecutor(executor);

            // Register routes
            http.createContext("/zenvotix-admin/health", ex -> handleHealth(ADMIN_TOKEN, ex));
            // HttpServer contexts match by path prefix, so for example /zenvotix-admin/flag-clear/x
            // also reaches this handler.
            http.createContext("/zenvotix-admin/flag-clear", ex -> handleFlagClear(server, ADMIN_TOKEN, ex));
            // The JDK chooses the context with the longest matching path prefix, so
            // /zenvotix-admin/flag-clear-npc reaches this handler rather than flag-clear.
            http.createContext("/zenvotix-admin/flag-clear-npc", ex -> handleFlagClearNpc(server, ADMIN_TOKEN, ex));

            http.start();
            Main.LOGGER.info("{} started on http://{}:{}/zenvotix-admin/*", LOG_PREFIX, BIND, PORT);
        } catch (Throwable t) {
            Main.LOGGER.error("{} failed to start: {}", LOG_PREFIX, t.toString());
            t.printStackTrace();
            // Any failure, such as the port already being in use, goes through stop(). This
            // releases a half-built server or pool and resets http to null, so a later start() can
            // try again.
            stop();
        }
    }

    /**
     * Each field is copied and nulled before its shutdown, so a repeated stop() finds nothing to
     * close. Each step swallows its own errors so the second step still runs. stop(0) does not
     * wait for open exchanges, and shutdownNow interrupts running handlers.
     */
    public static void stop() {
        try {
            HttpServer s = http; http = null;
            if (s != null) s.stop(0);
        } catch (Throwable ignored) {}
        try {
            java.util.concurrent.ExecutorService ex = executor; executor = null;
            if (ex != null) ex.shutdownNow();
        } catch (Throwable ignored) {}
        Main.LOGGER.info("{} stopped", LOG_PREFIX);
    }

    // ===== Handlers =====

    private static void handleHealth(String token, HttpExchange ex) throws IOException {
        // Health accepts any HTTP method; only the token is checked.
        if (!authOk(token, ex.getRequestHeaders())) {
            writeJson(ex, 401, json(false, "unauthorized"));
            return;
        }
        writeJson(ex, 200, json(true, "ok"));
    }

    private static void handleFlagClear(MinecraftServer server, String token, HttpExchange ex) throws IOException {
        // The method is checked before the token, so a GET without a token gets 405, not 401.
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            writeJson(ex, 405, json(false, "method_not_allowed"));
            return;
        }
        if (!authOk(token, ex.getRequestHeaders())) {
            writeJson(ex, 401, json(false, "unauthorized"));
            return;
        }
        JsonObject obj = parseJsonBody(ex);
        if (obj == null) {
            writeJson(ex, 400, json(false, "invalid_json"));
            return;
        }

        String player = getString(obj, "player");
        String flag = getString(obj, "flag");
        // Blank strings count as missing and are reported as missing_fields, before the format
        // checks below.
        if (player == null || player.isBlank() || flag == null || flag.isBlank()) {
            writeJson(ex, 400, json(false, "missing_fields"));
            return;
        }
        // isPlayerName also rejects a leading @, so a selector such as @a is refused. Rejecting
        // whitespace and quotes keeps each value a single argument in the command string built
        // below.
        if (!isPlayerName(player) || !isSingleToken(flag)) {
            writeJson(ex, 400, json(false, "invalid_fields"));
            return;
        }

        CompletableFuture<Integer> fut = new CompletableFuture<>();
        // The command must run on the game thread. Every exception is routed into the future, so a
        // failing command still completes it and the waiting HTTP thread is released.
        server.execute(() -> {
            try {
                class_2168 src = server.method_3739().method_9217();
                String cmd = "flag_clear " + player + " " + flag;
                int result = server.method_3734().method_9235().execute(cmd, src);
                fut.complete(result);
            } catch (CommandSyntaxException e) {
                fut.completeExceptionally(e);
            } catch (Throwable t) {
                fut.completeExceptionally(t);
            }
        });

        finishCommandResponse(ex, fut);
    }

    private static void handleFlagClearNpc(MinecraftServer server, String token, HttpExchange ex) throws IOException {
        if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
            writeJson(ex, 405, json(false, "method_not_allowed"));
            return;
        }
        if (!authOk(token, ex.getRequestHeaders())) {
            writeJson(ex, 401, json(false, "unauthorized"));
            return;
        }
        JsonObject obj = parseJsonBody(ex);
        if (obj == null) {
            writeJson(ex, 400, json(false, "invalid_json"));
            return;
        }

        String player = getString(obj, "player");
        String npcUuid = getString(obj, "npcUuid");
        String flag = getString(obj, "flag");
        if (player == null || player.isBlank() ||
                npcUuid == null || npcUuid.isBlank() ||
                flag == null || flag.isBlank()) {
            writeJson(ex, 400, json(false, "missing_fields"));
            return;
        }

        // Basic sanity check on the NPC UUID before it goes into the command
        if (npcUuid.length() < 32 || npcUuid.length() > 64 || !isSingleToken(npcUuid)) {
            writeJson(ex, 400, json(false, "invalid_npc_uuid"));
            return;
        }
        if (!isPlayerName(player) || !isSingleToken(flag)) {
            writeJson(ex, 400, json(false, "invalid_fields"));
            return;
        }

        CompletableFuture<Integer> fut = new CompletableFuture<>();
        server.execute(() -> {
            try {
                class_2168 src = server.method_3739().method_9217();
                // The three values are joined by single spaces in this order, and isSingleToken
                // has already ensured none of them can split into extra arguments.
                String cmd = "flag_clear_npc " + player + " " + npcUuid + " " + flag;
                int result = server.method_3734().method_9235().execute(cmd, src);
                fut.complete(result);
            } catch (CommandSyntaxException e) {
                fut.completeExceptionally(e);
            } catch (Throwable t) {
                fut.completeExceptionally(t);
            }
        });

        finishCommandResponse(ex, fut);
    }

    /**
     * join() blocks this HTTP worker until the game thread finishes. A nonzero result maps to 200
     * with "result", and 0 maps to 500 command_failed. An exception arrives wrapped in a
     * CompletionException whose message is the cause's toString(), so the "error" text begins with
     * the cause's class name.
     */
    private static void finishCommandResponse(HttpExchange ex, CompletableFuture<Integer> fut) throws IOException {
        try {
            int result = fut.join();
            if (result != 0) {
                JsonObject ok = json(true, "ok");
                ok.addProperty("result", result);
                writeJson(ex, 200, ok);
            } else {
                JsonObject fail = json(false, "command_failed");
                fail.addProperty("result", result);
                writeJson(ex, 500, fail);
            }
        } catch (Throwable t) {
            JsonObject fail = json(false, "error");
            fail.addProperty("error", String.valueOf(t.getMessage()));
            writeJson(ex, 500, fail);
        }
    }

    // ===== Helpers =====

    private static JsonObject parseJsonBody(HttpExchange ex) throws IOException {
        String body = readBody(ex);
        try {
            // An empty body parses to JSON null, and getAsJsonObject then throws, so a missing
            // body yields null just like malformed text or non-object JSON such as [] or 42.
            // Callers turn null into 400 invalid_json.
            return JsonParser.parseString(body == null ? "" : body).getAsJsonObject();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The header must start with exactly "Bearer " (capital B, one space); whitespace around the
     * token is then trimmed. Only the first Authorization header is considered, and a blank
     * configured token rejects every request.
     */
    private static boolean authOk(String token, Headers headers) {
        if (token == null || token.isBlank()) return false;
        String auth = headers.getFirst("Authorization");
        if (auth == null) return false;
        String prefix = "Bearer ";
        if (!auth.startsWith(prefix)) return false;
        String incoming = auth.substring(prefix.length()).trim();
        return token.equals(incoming);
    }

    private static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            if (in == null) return "";
            // The whole body is read into memory and decoded as UTF-8; a null stream is treated as
            // an empty body.
            byte[] bytes = in.readAllBytes();
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private static void writeJson(HttpExchange ex, int code, JsonObject obj) throws IOException {
        byte[] bytes = GSON.toJson(obj).getBytes(StandardCharsets.UTF_8);
        // Content-Type has to be set before sendResponseHeaders, which sends the headers. The
        // length given is the UTF-8 byte count, so non-ASCII message text is sized correctly.
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JsonObject json(boolean ok, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ok", ok);
        o.addProperty("message", message);
        return o;
    }

    private static boolean isPlayerName(String s) {
        return isSingleToken(s) && !s.startsWith("@");
    }

    /**
     * Rejects null, empty input, and any whitespace, control character, double quote, single quote
     * or backslash. For example, Steve passes, while "a b" and a value containing a quote fail.
     * Other punctuation such as @ or ; passes this check.
     */
    private static boolean isSingleToken(String s) {
        if (s == null || s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c) || Character.isISOControl(c) || c == '"' || c == '\'' || c == '\\') {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null for a missing key, JSON null, or a value getAsString cannot convert, such as an
     * object. A JSON number comes back as its text, so 42 gives "42".
     */
    private static String getString(JsonObject obj, String key) {
        try {
            if (obj == null || !obj.has(key) || obj.get(key).isJsonNull()) return null;
            return obj.get(key).getAsString();
        } catch (Throwable t) {
            return null;
        }
    }

}
