/*
 * Keeps track of which skin each player uses on the client, taken either from a built-in skin id
 * or from an http(s) URL. applyFromNetwork routes plain ids into the shared ClientSkins.BY_PLAYER
 * map. URLs are downloaded on a background thread, registered as a dynamic texture on the client
 * thread, then cached by URL and stored for the player. Each branch removes the other map's entry,
 * so a player ends up with one kind of skin. Disconnect clears both per-player maps but keeps
 * URL_CACHE.
 */
package org.zenvotix.client;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.zenvotix.Main;

public final class ClientRemoteSkins {
    private ClientRemoteSkins() {}

    /**
     * This is the same instance as ClientSkins.BY_PLAYER, so writes made here are what
     * isPlayerSlim reads.
     */
    private static final Map<UUID, String> LOCAL_SKIN_BY_PLAYER = ClientSkins.BY_PLAYER;
    /**
     * Keyed by the exact URL string. It survives disconnects, so a URL sent again in a later
     * session reuses its texture without a new download.
     */
    private static final Map<String, class_2960> URL_CACHE = new ConcurrentHashMap<>();
    private static final Map<UUID, class_2960> REMOTE_TEXTURE_BY_PLAYER = new ConcurrentHashMap<>();

    public static void init() {
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            LOCAL_SKIN_BY_PLAYER.clear();
            REMOTE_TEXTURE_BY_PLAYER.clear();
        });
    }

    /**
     * A null player or an empty skin id is ignored, and the player's previous skin stays in place.
     */
    public static void applyFromNetwork(UUID playerId, String skinId) {
        if (playerId == null) return;
        if (skinId == null || skinId.isEmpty()) return;

        // Removing the other map's entry first prevents a stale skin from being used. While a URL
        // download is still pending, the player has neither entry.
        if (isUrl(skinId)) {
            LOCAL_SKIN_BY_PLAYER.remove(playerId);
            applyUrlSkinAsync(playerId, skinId);
        } else {
            REMOTE_TEXTURE_BY_PLAYER.remove(playerId);
            LOCAL_SKIN_BY_PLAYER.put(playerId, skinId);
        }
    }

    private static boolean isUrl(String s) {
        String lower = s.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    private static void applyUrlSkinAsync(UUID playerId, String url) {
        // The cache is filled only after a texture registers successfully. Two requests for the
        // same URL made before the first one completes will both download it.
        class_2960 cached = URL_CACHE.get(url);
        if (cached != null) {
            REMOTE_TEXTURE_BY_PLAYER.put(playerId, cached);
            return;
        }

        CompletableFuture.runAsync(() -> {
            try {
                class_1011 img = downloadNativeImage(url);
                class_310 mc = class_310.method_1551();
                mc.execute(() -> {
                    try {
                        class_1043 dyn = new class_1043(img);
                        // The path is derived from the URL's hash, so the same URL always maps to
                        // the same texture id.
                        String texPath = "remote_skins/" + Math.abs(url.hashCode());
                        class_2960 texId = class_2960.method_60655("zenvotix", texPath);
                        // Registration runs inside mc.execute, so the texture manager is only
                        // changed on the client thread.
                        mc.method_1531().method_4616(texId, dyn);
                        URL_CACHE.put(url, texId);
                        REMOTE_TEXTURE_BY_PLAYER.put(playerId, texId);
                    } catch (Throwable t) {
                        Main.LOGGER.error("[ClientRemoteSkins] Failed to register texture for url=" + url, t);
                    }
                });
            } catch (Throwable t) {
                // When a download fails, nothing is stored for the player. The local player gets a
                // red chat message if field_1724 is present, and the error is logged.
                class_310 mc = class_310.method_1551();
                mc.execute(() -> {
                    if (mc.field_1724 != null) {
                        mc.field_1724.method_7353(class_2561.method_43470("§cNepodařilo se stáhnout premium skin."), false);
                    }
                });
                Main.LOGGER.error("[ClientRemoteSkins] Failed to download url=" + url, t);
            }
        });
    }

    private static class_1011 downloadNativeImage(String urlString) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
        conn.setRequestMethod("GET");
        // Connect and read each time out after 10 seconds. Any status other than 200 throws, and
        // the exception lands in the async catch block.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setInstanceFollowRedirects(true);
        int code = conn.getResponseCode();
        if (code != 200) {
            throw new IllegalStateException("HTTP " + code + " when downloading skin: " + urlString);
        }
        try (InputStream in = conn.getInputStream()) {
            // The try-with-resources block closes the stream whether or not decoding succeeds.
            return class_1011.method_4309(in);
        }
    }
    /**
     * Returns null if the player has no URL skin or if its download has not finished yet.
     */
    public static class_2960 getRemoteTexture(UUID playerId) {
        return REMOTE_TEXTURE_BY_PLAYER.get(playerId);
    }

    public static String getLocalSkinId(UUID playerId) {
        return LOCAL_SKIN_BY_PLAYER.get(playerId);
    }
}
