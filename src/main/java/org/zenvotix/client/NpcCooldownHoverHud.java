/*
 * Labels every loaded entity whose type id is in the cobblemon namespace and whose path contains
 * "npc" with its remaining cooldown. It does this by placing the entity in a per-entity scoreboard
 * team whose suffix shows the time. Each client tick walks all loaded entities, requests a fresh
 * value for each at most every 900 ms, and applies the last value received. The receiver stores
 * replies on the client thread. A value of zero or less removes the team.
 */
package org.zenvotix.client;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.zenvotix.net.NetPayloads;
import org.zenvotix.net.payload.ReqNpcCooldownPayload;
import org.zenvotix.net.payload.RespNpcCooldownPayload;

/**
 * Klientská HUD: všem načteným Cobblemon NPC připíše ke jménu zbývající cooldown (suffix týmu ve scoreboardu).
 */
@Environment(EnvType.CLIENT)
public final class NpcCooldownHoverHud {
    private NpcCooldownHoverHud() {}

    private static final long REQUEST_INTERVAL_MS = 900L;

    /**
     * Neither map is pruned, so ids of entities that have unloaded stay in both.
     */
    private static final Map<Integer, Integer> LAST_SECS = new HashMap<>();
    private static final Map<Integer, Long> LAST_REQ_MS = new HashMap<>();

    private static final String TEAM_PREFIX = "npc_cd_";

    public static void register() {
        NetPayloads.registerTypesOnce();

        ClientPlayNetworking.registerGlobalReceiver(RespNpcCooldownPayload.TYPE, (payload, ctx) -> ctx.client().execute(() -> {
            LAST_SECS.put(payload.entityId(), payload.remainingSeconds());
        }));

        ClientTickEvents.END_CLIENT_TICK.register(NpcCooldownHoverHud::tickClient);
    }

    private static void tickClient(class_310 mc) {
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        if (mc.method_1562() == null) return;

        long now = System.currentTimeMillis();

        class_269 sb = mc.field_1687.method_8428();
        for (class_1297 npc : mc.field_1687.method_18112()) {
            if (!isCobblemonNpc(npc)) continue;
            int entityId = npc.method_5628();
            // An entity seen for the first time defaults to 0, so it is requested on its first
            // tick.
            long last = LAST_REQ_MS.getOrDefault(entityId, 0L);
            if (now - last >= REQUEST_INTERVAL_MS) {
                LAST_REQ_MS.put(entityId, now);
                ClientPlayNetworking.send(new ReqNpcCooldownPayload(entityId));
            }

            // Until the first reply arrives the value is 0, which means no suffix is shown.
            int secs = LAST_SECS.getOrDefault(entityId, 0);
            applyCooldownSuffix(sb, npc, secs);
        }
    }

    private static void applyCooldownSuffix(class_269 sb, class_1297 npc, int secs) {
        String entry = npc.method_5845();
        // One team per entity id keeps each NPC's suffix independent.
        String teamName = TEAM_PREFIX + npc.method_5628();
        class_268 team = sb.method_1153(teamName);

        if (secs <= 0) {
            if (team != null) {
                class_268 current = sb.method_1164(entry);
                if (current == team) sb.method_1157(entry, team);
                sb.method_1191(team);
            }
            return;
        }
        if (team == null) {
            team = sb.method_1171(teamName);
            team.method_1135(true);
            team.method_1143(true);
        }
        // The suffix text is rewritten on every tick, even when the seconds are unchanged.
        team.method_1139(class_2561.method_43470(" §8⏳ " + formatTime(secs)));
        class_268 current = sb.method_1164(entry);
        // Reassigns only when the entry's current team differs, so a steady state makes no
        // membership changes each tick.
        if (current != team) {
            if (current != null) sb.method_1157(entry, current);
            sb.method_1172(entry, team);
        }
    }

    private static boolean isCobblemonNpc(class_1297 e) {
        class_2960 id = e.method_5864().method_40124().method_40237().method_29177();
        if (id == null) return false;
        if (!"cobblemon".equals(id.method_12836())) return false;
        String path = id.method_12832();
        return path != null && path.contains("npc");
    }

    /**
     * Shows at most two units: 3725 s gives "1h 2m", 125 s gives "2m 5s" and 45 s gives "45s".
     * Seconds are dropped once hours appear.
     */
    private static String formatTime(int totalSeconds) {
        if (totalSeconds < 0) totalSeconds = 0;
        int h = totalSeconds / 3600;
        int m = (totalSeconds % 3600) / 60;
        int s = totalSeconds % 60;
        if (h > 0) return h + "h " + m + "m";
        if (m > 0) return m + "m " + s + "s";
        return s + "s";
    }
}
