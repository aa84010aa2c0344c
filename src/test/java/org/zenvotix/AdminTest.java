/*
 * Drives a scripted server console and an HTTP client against the admin features: the tps report,
 * the admin HTTP bridge's token, method and body checks, invsee on a live inventory, and command
 * spying by mode. Each test asserts on lines of the console transcript and passes that transcript
 * as the failure message.
 */
package org.zenvotix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Admin and monitor jobs. */
class AdminTest {
    @Test
    void tpsReportsThreeWindowsToOpsOnly() throws Exception {
        // The wait lets the windows gather samples, and the console runs tps as the server. A
        // joined non-op then runs /tps and must get the unknown-command reply, so the command is
        // hidden from them.
        String out = ServerConsole.run("!wait 40", "tps", "!join Bob", "/tps");
        assertTrue(out.contains("[1s] TPS: 20.00  (MSPT: "), out);
        assertTrue(out.contains("[60s] TPS: 20.00  (MSPT: "), out);
        assertTrue(out.contains("[to Bob] Unknown or incomplete command"), out);
    }

    /**
     * A null body sends no body, and a null token leaves out the Authorization header, which lets
     * the tests cover a request with no token.
     */
    private static HttpResponse<String> call(String method, String path, String token, String body) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:3737/zenvotix-admin/" + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (token != null) b.header("Authorization", "Bearer " + token);
        return HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void httpBridgeChecksTokenMethodAndFields() throws Exception {
        try (ServerConsole c = ServerConsole.start(Files.createTempDirectory("zenvotix-run"))) {
            c.await("Done!");
            String token = "test-admin-token";
            assertEquals(401, call("GET", "health", "ADMIN_TOKEN_PLACEHOLDER", null).statusCode());
            var ok = call("GET", "health", token, null);
            assertEquals(200, ok.statusCode());
            assertEquals("{\"ok\":true,\"message\":\"ok\"}", ok.body());
            assertEquals(401, call("GET", "health", "wrong", null).statusCode());
            // With a valid token, a GET on a POST-only route gives 405, and a POST without a token
            // gives 401. Body problems come back as named codes in the JSON: invalid_json,
            // missing_fields, invalid_fields for a selector such as @a, and invalid_npc_uuid.
            assertEquals(405, call("GET", "flag-clear", token, null).statusCode());
            assertEquals(401, call("POST", "flag-clear", null, "{}").statusCode());
            assertTrue(call("POST", "flag-clear", token, "not json").body().contains("invalid_json"));
            assertTrue(call("POST", "flag-clear", token, "{\"player\":\"Bob\"}").body().contains("missing_fields"));
            assertTrue(call("POST", "flag-clear", token, "{\"player\":\"@a\",\"flag\":\"x\"}").body().contains("invalid_fields"));
            assertTrue(call("POST", "flag-clear-npc", token, "{\"player\":\"Bob\",\"npcUuid\":\"short\",\"flag\":\"x\"}").body().contains("invalid_npc_uuid"));
            c.finish();
        }
    }

    @Test
    void invseeEditsTheTargetsLiveInventory() throws Exception {
        // The admin clicks slot 0 of the 72-slot menu, which holds the target's 3 diamonds, then
        // slot 40 in the admin's own part. Afterwards the target's inventory prints empty and the
        // admin's slot 13 holds the diamonds, so the menu edits the live inventory.
        String out = ServerConsole.run("!join Admin", "op Admin", "!join Bob", "give Bob minecraft:diamond 3", "!as Admin",
                "/invsee Nobody", "/invsee Bob", "!click 0", "!click 40", "!inv Bob", "!inv Admin", "!leave Bob", "!wait 1");
        assertTrue(out.contains("[to Admin] Player not found."), out);
        assertTrue(out.contains("[menu Admin] opened 'Inventory of Bob' (generic_9x4, 72 slots)"), out);
        assertTrue(out.contains("[inv Bob]\n"), out);
        assertTrue(out.contains("[inv Admin] 13=3 minecraft:diamond"), out);
        assertTrue(out.contains("[menu Admin] closed"), out);
    }

    @Test
    void spiesSeeOtherPlayersCommandsByMode() throws Exception {
        // One op spies on everything, the other only on private messages. A non-message command
        // must reach only the full spy, a second /spy off must report that spying is already off,
        // and after that only the pm spy still sees /tell.
        String out = ServerConsole.run("!join Admin", "op Admin", "!join Eve", "op Eve", "!join Bob", "!as Admin", "/spy on", "/spy status",
                "!as Eve", "/spy on pm", "!as Bob", "/msg Eve hi", "/region create x", "!as Admin", "/spy off", "/spy off", "!as Bob", "/tell Eve yo");
        assertTrue(out.contains("[to Admin] §8[§cSPY§8]§r Stav: §aON§r, mód: §fALL§r"), out);
        assertTrue(out.contains("[to Admin] §8[§cSPY§8]§r §fBob§7: §r/msg Eve hi"), out);
        assertTrue(out.contains("[to Eve] §8[§cSPY§8]§r §fBob§7: §r/msg Eve hi"), out);
        assertTrue(out.contains("[to Admin] §8[§cSPY§8]§r §fBob§7: §r/region create x"), out);
        assertFalse(out.contains("[to Eve] §8[§cSPY§8]§r §fBob§7: §r/region create x"), out);
        assertTrue(out.contains("[to Admin] §8[§cSPY§8]§r Už to máš vypnuté."), out);
        assertFalse(out.contains("[to Admin] §8[§cSPY§8]§r §fBob§7: §r/tell Eve yo"), out);
        assertTrue(out.contains("[to Eve] §8[§cSPY§8]§r §fBob§7: §r/tell Eve yo"), out);
    }
}
