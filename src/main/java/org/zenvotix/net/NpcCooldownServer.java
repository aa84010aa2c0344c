/*
 * Replies to a client's cooldown query for an entity id with the whole seconds left, read from a
 * per-player NBT file whose path is built from the requesting player's UUID. Non-NPC entities get
 * 0 and unresolved ids get no reply. The file is read as compressed NBT first and as uncompressed
 * NBT second, and parsed roots are cached per player for 500 ms so repeated queries skip the disk.
 * Absent files, keys or unparseable values all become 0.
 */
package org.zenvotix.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2487;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2514;
import net.minecraft.class_2520;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.zenvotix.net.payload.ReqNpcCooldownPayload;
import org.zenvotix.net.payload.RespNpcCooldownPayload;

/**
 * Server: na request vrátí do klienta zbývající sekundy cooldownu NPC načtené
 * z per-player NBT: world/playermolangdata/<uuid_prefix>/<uuid>.dat
 *
 * Očekávaný tvar:
 * {
 *   "<npcUuid>": {
 *     cooldown_until_24h: <DOUBLE TICKS> (game time)
 *   }
 * }
 */
public final class NpcCooldownServer {

    private static final boolean DEBUG = false;

    /**
     * A cached root is reused for up to 500 ms, so file changes within that window are not seen.
     */
    private static final long PLAYER_CACHE_TTL_MS = 500L;
    /**
     * Keyed by player UUID, each entry holds the load time, the parsed root and its source path.
     */
    private static final Map<UUID, CachedPlayerMolang> PLAYER_CACHE = new ConcurrentHashMap<>();

    private NpcCooldownServer() {}

    public static void register() {
        // Registers the shared payload types before the receiver, the same as IvServer.
        NetPayloads.registerTypesOnce();
        System.out.println("[NpcCooldownServer] Registered (playermolangdata reader).");

        ServerPlayNetworking.registerGlobalReceiver(ReqNpcCooldownPayload.TYPE, (payload, context) -> {
            class_3222 player = context.player();
            int entityId = payload.entityId();

            context.server().execute(() -> {
                class_1297 e = player.method_37908().method_8469(entityId);
                // An id that resolves to nothing gets no reply, unlike a non-NPC entity, which
                // gets an explicit 0.
                if (e == null) return;

                if (!isCobblemonNpc(e)) {
                    ServerPlayNetworking.send(player, new RespNpcCooldownPayload(entityId, 0));
                    return;
                }

                int remainingSeconds = readCooldownSeconds(player, e);
                ServerPlayNetworking.send(player, new RespNpcCooldownPayload(entityId, remainingSeconds));
            });
        });
    }

    private static boolean isCobblemonNpc(class_1297 e) {
        // An entity counts as an NPC when its type id has the namespace cobblemon and a path
        // containing npc. For example, cobblemon:npc matches and minecraft:villager does not.
        class_2960 id = class_7923.field_41177.method_10221(e.method_5864());
        return id != null
                && "cobblemon".equals(id.method_12836())
                && id.method_12832().contains("npc");
    }

    private static int readCooldownSeconds(class_3222 player, class_1297 npc) {
        LoadedMolang loaded = loadPlayerMolangRoot(player);
        if (loaded.root == null) {
            return 0;
        }

        String npcKey = npc.method_5667().toString();
        // The NPC's UUID string is the key, so a missing entry or an entry of another type means
        // no cooldown.
        if (!loaded.root.method_10573(npcKey, 10)) { // 10 = COMPOUND
            return 0;
        }

        class_2487 npcTag = loaded.root.method_10562(npcKey);
        class_2520 raw = npcTag.method_10580("cooldown_until_24h");
        if (raw == null) {
            return 0;
        }

        Long untilTicks = parseUntilTicks(raw);
        // A missing or non-positive end time is treated as no cooldown.
        if (untilTicks == null || untilTicks <= 0L) return 0;

        long nowTicks = player.method_37908().method_8510();
        long leftTicks = untilTicks - nowTicks;
        if (leftTicks <= 0L) return 0;

        // Integer division rounds down. For example, an end of 27507 and a now of 27000 leave 507
        // ticks, which is 25 seconds; fewer than 20 ticks left reports 0.
        return (int)(leftTicks / 20L);
    }

    private static Long parseUntilTicks(class_2520 raw) {
        // For numeric tags the long read is tried first. If it is 0, the double read runs instead
        // and its truncated value is returned as is.
        if (raw instanceof class_2514 n) {
            try {
                long v = n.method_10699();
                if (v != 0L) return v;
            } catch (Throwable ignored) {}
            try {
                double d = n.method_10697();
                // NaN or infinite values give null, which the caller reports as 0.
                if (!Double.isFinite(d)) return null;
                return (long) d;
            } catch (Throwable ignored) {}
        }

        // /data get ukazuje např "27507.0d" (string)
        try {
            // Other tags fall back to their text form from method_10714. For example, "27507.0d"
            // loses its d suffix and parses to 27507.
            String s = raw.method_10714();
            if (s == null) return null;
            s = s.trim();
            if (s.isEmpty()) return null;

            // suffix (d/f) odřízni
            char last = s.charAt(s.length() - 1);
            if (last == 'd' || last == 'D' || last == 'f' || last == 'F') {
                s = s.substring(0, s.length() - 1).trim();
            }

            // Any parse failure is caught below and yields null.
            double d = Double.parseDouble(s);
            if (!Double.isFinite(d)) return null;
            return (long) d;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static LoadedMolang loadPlayerMolangRoot(class_3222 player) {
        MinecraftServer server = player.field_13995;
        // Without a server, both fields are null, which reads as 0 seconds.
        if (server == null) return new LoadedMolang(null, null);

        UUID puuid = player.method_5667();
        long now = System.currentTimeMillis();

        CachedPlayerMolang cached = PLAYER_CACHE.get(puuid);
        // A root loaded within the TTL is returned without touching the disk.
        if (cached != null && (now - cached.loadedAtMs) <= PLAYER_CACHE_TTL_MS) {
            return new LoadedMolang(cached.tag, cached.sourceFile);
        }

        // The path is playermolangdata, then the first two characters of the UUID, then
        // <uuid>.dat. For example, a UUID starting "3f" lands in folder 3f.
        Path file = server.method_27050(class_5218.field_24188)
                .resolve("playermolangdata")
                .resolve(puuid.toString().substring(0, 2))
                .resolve(puuid + ".dat");

        class_2487 root = readAnyNbt(file);
        // Only successful reads are cached, so a missing or unreadable file is read again on every
        // request.
        if (root != null) {
            PLAYER_CACHE.put(puuid, new CachedPlayerMolang(now, root, file));
        }
        return new LoadedMolang(root, file);
    }

    private static class_2487 readAnyNbt(Path file) {
        if (file == null || !Files.exists(file)) return null;

        try (InputStream in = Files.newInputStream(file)) {
            // An IOException from this compressed read falls through to the uncompressed attempt,
            // while any other error returns null.
            return class_2507.method_10629(in, class_2505.method_53898());
        } catch (IOException ignored) {
            // fallthrough: zkus nekomprimované NBT
        } catch (Throwable t) {
            return null;
        }

        try (InputStream in2 = Files.newInputStream(file)) {
            // The file is opened again because the first stream was consumed and closed by the try
            // block.
            return class_2507.method_10627(new DataInputStream(in2));
        } catch (Throwable t2) {
            return null;
        }
    }

    /**
     * CachedPlayerMolang is the stored cache entry with its load time, and LoadedMolang is the
     * per-call result, whose root may be null.
     */
    private record CachedPlayerMolang(long loadedAtMs, class_2487 tag, Path sourceFile) {}
    private record LoadedMolang(class_2487 root, Path file) {}
}
