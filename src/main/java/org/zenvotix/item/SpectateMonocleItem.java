/*
 * An item that, used by a player on another player, runs a "spectateBattle" command for the target
 * when the target is in an active Cobblemon battle. Whether the target is in a battle is found by
 * reflection: the battles are read from BattleRegistry.INSTANCE through getBattles() or one of
 * several field names, then each battle's participant UUIDs are read from actor getters or fields.
 * Each lookup step swallows its own errors and moves to the next option, so a failed lookup means
 * "not in battle".
 */
package org.zenvotix.item;

import com.cobblemon.mod.common.battles.BattleRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Has no state of its own and only overrides the use-on-entity hook.
 */
public class SpectateMonocleItem extends class_1792 {
    public SpectateMonocleItem(class_1792.class_1793 props) { super(props); }

    @Override
    public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 entity, class_1268 hand) {
        // Only a class_3222 user can use it; anything else passes the interaction on.
        if (!(user instanceof class_3222 viewer)) return class_1269.field_5811;
        if (!(entity instanceof class_3222 target)) {
            viewer.method_7353(class_2561.method_43470("\u00a7cMonokl funguje jen na hr\u00e1\u010de."), true);
            return class_1269.field_5812;
        }
        // Checked after the type checks, so a wrong target gets its message before this check.
        if (viewer.method_37908().field_9236) return class_1269.field_5812;

        // Matches the target's method_5667() UUID against participant UUIDs from every battle.
        if (!isEntityInAnyCobblemonBattle(target.method_5667())) {
            viewer.method_7353(class_2561.method_43470("\u00a7eTenhle hr\u00e1\u010d zrovna nebojuje."), true);
            return class_1269.field_5812;
        }

        // Calls method_7906(this, 20) on the viewer's method_7357() before the command, so it
        // applies even if the command fails.
        viewer.method_7357().method_7906(this, 20);

        try {
            // příkaz pro sledování battle
            String cmd = "spectateBattle " + target.method_7334().getName();
            viewer.method_5682().method_3734().method_44252(viewer.method_5671().method_9217(), cmd);
            viewer.method_7353(class_2561.method_43470("\u00a7aSleduje\u0161 battle hr\u00e1\u010de \u00a7f" + target.method_7334().getName() + "\u00a7a."), true);
        } catch (Throwable t) {
            // Any failure is shown by exception class name, and the use still counts as handled.
            viewer.method_7353(class_2561.method_43470("\u00a7cSpectate selhalo: " + t.getClass().getSimpleName()), true);
        }

        return class_1269.field_5812;
    }

    private static boolean isEntityInAnyCobblemonBattle(UUID entityId) {
        Collection<?> battles = getBattlesViaReflection();
        // When no battle collection can be found, the target counts as not in a battle.
        if (battles == null || battles.isEmpty()) return false;

        for (Object battle : battles) {
            if (battle == null) continue;
            Set<UUID> participants = extractParticipantUuids(battle);
            // Returns at the first battle that lists the UUID; a battle whose participants cannot
            // be read gives an empty set and matches nothing.
            if (participants.contains(entityId)) return true;
        }
        return false;
    }

    /** Zkusí vrátit Collection battle údajů (např. getBattles() nebo pole battles). */
    private static Collection<?> getBattlesViaReflection() {
        Object registry = BattleRegistry.INSTANCE;

        // 1) zkus metodu typu getBattles()
        try {
            // A Map result is read through its values.
            Method m = registry.getClass().getMethod("getBattles");
            Object res = m.invoke(registry);
            if (res instanceof Collection<?> c) return c;
            if (res instanceof Map<?, ?> map) return map.values();
        } catch (Throwable ignored) {}

        // 2) zkus pole (nejčastější názvy)
        for (String fieldName : new String[]{"battles", "activeBattles", "battleMap", "battleById"}) {
            // Field names are tried in this order; getDeclaredField looks only at the registry's
            // own class.
            try {
                Field f = registry.getClass().getDeclaredField(fieldName);
                f.setAccessible(true);
                Object res = f.get(registry);
                if (res instanceof Collection<?> c) return c;
                if (res instanceof Map<?, ?> map) return map.values();
            } catch (Throwable ignored) {}
        }

        // Null means no accessor gave a collection or map.
        return null;
    }

    /** Posbírá UUID účastníků battle; když accessor chybí, vrátí prázdnou množinu. */
    private static Set<UUID> extractParticipantUuids(Object battle) {
        Set<UUID> out = new HashSet<>();

        // cesty k účastníkům: getActors() -> Collection<Actor>, Actor#getUuid() nebo Actor#getEntity()
        for (String mName : new String[]{"getActors", "getParticipants", "actors", "participants"}) {
            // All four names are tried as public no-arg methods, including "actors" and
            // "participants".
            try {
                Method m = battle.getClass().getMethod(mName);
                Object actorsObj = m.invoke(battle);
                if (!(actorsObj instanceof Collection<?> actors)) continue;

                for (Object actor : actors) {
                    UUID id = tryExtractUuidFromActor(actor);
                    if (id != null) out.add(id);
                }
                // The first accessor that yields at least one UUID wins; one yielding none lets
                // the next be tried, with out still empty.
                if (!out.isEmpty()) return out;
            } catch (Throwable ignored) {}
        }

        // Jinak zkus pole "actors" / "participants"
        for (String fName : new String[]{"actors", "participants"}) {
            try {
                // Same fallback using declared fields of the battle's own class.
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

        // Reaching here gives an empty set, which makes the contains check false.
        return out;
    }

    private static UUID tryExtractUuidFromActor(Object actor) {
        if (actor == null) return null;

        // přímo getUuid():UUID
        try {
            // Tried in order: a getUuid() returning a UUID, then the UUID of getEntity(), then the
            // UUID of a declared "entity" field.
            Method m = actor.getClass().getMethod("getUuid");
            Object res = m.invoke(actor);
            if (res instanceof UUID u) return u;
        } catch (Throwable ignored) {}

        // getEntity():Entity -> UUID entity
        try {
            Method m = actor.getClass().getMethod("getEntity");
            Object res = m.invoke(actor);
            if (res instanceof class_1297 e) return e.method_5667();
        } catch (Throwable ignored) {}

        // pole entity
        try {
            Field f = actor.getClass().getDeclaredField("entity");
            f.setAccessible(true);
            Object res = f.get(actor);
            if (res instanceof class_1297 e) return e.method_5667();
        } catch (Throwable ignored) {}

        // Null tells the caller to skip this actor.
        return null;
    }
}
