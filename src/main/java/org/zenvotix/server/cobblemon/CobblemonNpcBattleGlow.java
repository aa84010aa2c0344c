/*
 * Each server tick, this finds battles in the Cobblemon battle registry through reflection and
 * keeps only participants whose entity type id is cobblemon:npc. Each such entity gets a glowing
 * outline and membership of a shared scoreboard team. Once it no longer shows up in any battle,
 * both are taken away. MARKED carries the set of decorated UUIDs from one tick to the next, so
 * each entity is changed once on entering a battle and once on leaving it. Every lookup fails
 * soft: an unmatched registry shape or an unloaded entity simply yields no marks.
 */
package org.zenvotix.server.cobblemon;

import com.cobblemon.mod.common.battles.BattleRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_2960;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class CobblemonNpcBattleGlow {

    /**
     * Compared against the registry id of each participant's entity type; only an exact match
     * counts as an NPC.
     */
    private static final class_2960 COBBLEMON_NPC_ID = class_2960.method_60655("cobblemon", "npc");
    /**
     * Scoreboard team name; getOrCreateTeam reuses an existing team of this name, so the
     * formatting is applied once and the team persists across ticks.
     */
    private static final String TEAM_ID = "zenvotix_in_battle";

    /**
     * UUIDs currently glowing and on the team because of this class; filled by the first loop of
     * tick and drained, through the iterator, by the second.
     */
    private static final Set<UUID> MARKED = ConcurrentHashMap.newKeySet();

    private CobblemonNpcBattleGlow() {}

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(CobblemonNpcBattleGlow::tick);
    }

    private static void tick(MinecraftServer server) {
        // Looked up every tick rather than cached, so a team deleted from the scoreboard by other
        // means is recreated on the next tick.
        class_268 team = getOrCreateTeam(server);

        Set<UUID> inBattleNpcs = findCobblemonNpcUuidsInBattles(server);

        for (UUID npcId : inBattleNpcs) {
            // Already decorated NPCs are skipped, so glow and team are set only once per stay in a
            // battle.
            if (MARKED.contains(npcId)) continue;

            class_1309 npc = findLivingEntityByUuid(server, npcId);
            // An id that resolves in no world is not added to MARKED, so it is retried on the next
            // tick.
            if (npc == null) continue;

            // Glowing outline
            npc.method_5834(true);

            // Team membership gives the outline and name its colour
            server.method_3845().method_1172(npc.method_5845(), team);

            MARKED.add(npcId);
        }

        Iterator<UUID> it = MARKED.iterator();
        while (it.hasNext()) {
            UUID npcId = it.next();
            // Still in a battle this tick, so its marks stay.
            if (inBattleNpcs.contains(npcId)) continue;

            class_1309 npc = findLivingEntityByUuid(server, npcId);
            if (npc != null) {
                npc.method_5834(false);
                // Taken off only when still on this team: a dead NPC or one moved elsewhere is not.
                if (server.method_3845().method_1164(npc.method_5845()) == team) {
                    server.method_3845().method_1157(npc.method_5845(), team);
                }
            } else if (server.method_3845().method_1164(npcId.toString()) == team) {
                server.method_3845().method_1157(npcId.toString(), team);
            }

            // Dropped from MARKED in every branch, even when no team entry was removed, so an NPC
            // entering a later battle is decorated afresh.
            it.remove();
        }
    }

    // ===== Team =====

    private static class_268 getOrCreateTeam(MinecraftServer server) {
        class_2995 scoreboard = server.method_3845();

        class_268 team = scoreboard.method_1153(TEAM_ID);
        // An existing team is returned untouched, so the prefix and colour below are set only when
        // the team is first created.
        if (team != null) return team;

        team = scoreboard.method_1171(TEAM_ID);
        team.method_1138(
                class_2561.method_43470("[IN BATTLE] ")
                        .method_27692(class_124.field_1061)
        );
        team.method_1141(class_124.field_1061);
        return team;
    }

    // ===== Find Cobblemon NPCs in battles via reflection =====

    private static Set<UUID> findCobblemonNpcUuidsInBattles(MinecraftServer server) {
        Set<UUID> out = new HashSet<>();

        Collection<?> battles = getBattlesViaReflection();
        // No readable battles yields an empty set, which makes tick unmark every entity in MARKED.
        if (battles == null || battles.isEmpty()) return out;

        for (Object battle : battles) {
            if (battle == null) continue;

            Set<UUID> participants = extractParticipantUuids(battle);
            if (participants.isEmpty()) continue;

            for (UUID id : participants) {
                class_1309 le = findLivingEntityByUuid(server, id);
                if (le == null) continue;

                class_2960 typeId = class_7923.field_41177.method_10221(le.method_5864());
                if (typeId == null) continue;

                // For example, a battle between a player and an NPC yields two ids, and only the
                // one whose type id equals cobblemon:npc is kept.
                if (COBBLEMON_NPC_ID.equals(typeId)) {
                    out.add(id);
                }
            }
        }

        return out;
    }

    private static class_1309 findLivingEntityByUuid(MinecraftServer server, UUID uuid) {
        // Searches the server's worlds in turn and returns the first entity of type class_1309
        // with this UUID; otherwise null.
        for (class_3218 level : server.method_3738()) {
            class_1297 e = level.method_14190(uuid);
            if (e instanceof class_1309 le) return le;
        }
        return null;
    }

    /**
     * Best-effort: tries several method and field names on the battle registry
     * and returns the first collection (or map values) found.
     */
    private static Collection<?> getBattlesViaReflection() {
        Object registry = BattleRegistry.INSTANCE;

        // Try methods
        try {
            // A public no-arg getBattles is tried first; a Collection result is returned as is,
            // and a Map contributes its values.
            Method m = registry.getClass().getMethod("getBattles");
            Object res = m.invoke(registry);
            if (res instanceof Collection<?> c) return c;
            if (res instanceof Map<?, ?> map) return map.values();
        } catch (Throwable ignored) {}

        // Try common fields
        for (String fieldName : new String[]{ "battles", "activeBattles", "battleMap", "battleById" }) {
            try {
                // getDeclaredField only sees fields of the registry's own class, not its
                // superclasses; names are tried in order, and the first Collection or Map wins.
                Field f = registry.getClass().getDeclaredField(fieldName);
                f.setAccessible(true);
                Object res = f.get(registry);
                if (res instanceof Collection<?> c) return c;
                if (res instanceof Map<?, ?> map) return map.values();
            } catch (Throwable ignored) {}
        }

        // Null when neither the method nor any field gives a Collection or Map; every exception
        // along the way is swallowed.
        return null;
    }

    /**
     * Battle object varies; handle several common shapes:
     * - objects with getActors()/actors
     * - objects with getParticipants()/participants
     */
    private static Set<UUID> extractParticipantUuids(Object battle) {
        Set<UUID> out = new HashSet<>();

        // Try: battle.getActors() -> Collection<...>
        for (String mName : new String[]{ "getActors", "getParticipants", "actors", "participants" }) {
            try {
                // Names are tried in array order as public no-arg methods; the first Collection
                // that yields at least one UUID ends the search, and an empty yield falls through
                // to the next name.
                Method m = battle.getClass().getMethod(mName);
                Object actorsObj = m.invoke(battle);
                if (!(actorsObj instanceof Collection<?> actors)) continue;

                for (Object actor : actors) {
                    UUID id = tryExtractUuidFromActor(actor);
                    if (id != null) out.add(id);
                }

                if (!out.isEmpty()) return out;
            } catch (Throwable ignored) {}
        }

        // Try: battle.actors / battle.participants fields
        for (String fName : new String[]{ "actors", "participants" }) {
            try {
                // Declared fields are tried only when no method produced a UUID.
                Field f = battle.getClass().getDeclaredField(fName);
                f.setAccessible(true);
                Object actorsObj = f.get(battle);
                if (!(actorsObj instanceof Collection<?> actors)) continue;

                for (Object actor : actors) {
                    UUID id = tryExtractUuidFromActor(actor);
                    if (id != null) out.add(id);
                }

                if (!out.isEmpty()) return out;
            } catch (Throwable ignored) {}
        }

        // Empty when no shape matched or no actor gave a UUID.
        return out;
    }

    private static UUID tryExtractUuidFromActor(Object actor) {
        if (actor == null) return null;

        // actor.getUuid()
        try {
            // Tried in order: getUuid returning a UUID, then getEntity, then a declared entity
            // field, the last two giving the UUID of the entity they return; null if none work.
            Method m = actor.getClass().getMethod("getUuid");
            Object res = m.invoke(actor);
            if (res instanceof UUID u) return u;
        } catch (Throwable ignored) {}

        // actor.getEntity() -> class_1297
        try {
            Method m = actor.getClass().getMethod("getEntity");
            Object res = m.invoke(actor);
            if (res instanceof class_1297 e) return e.method_5667();
        } catch (Throwable ignored) {}

        // actor.entity field
        try {
            Field f = actor.getClass().getDeclaredField("entity");
            f.setAccessible(true);
            Object res = f.get(actor);
            if (res instanceof class_1297 e) return e.method_5667();
        } catch (Throwable ignored) {}

        return null;
    }
}
