/*
 * Ends a dungeon run when its legendary is beaten, either by fainting or, where a capture event
 * bus can be found, by being captured. init subscribes onPokemonFainted to the faint event and
 * reflectively subscribes onPokemonCapturedReflect to capture-like buses in CobblemonEvents. A
 * faint is tied to a run when the fainting entity's block position lies inside that run's padded
 * instance box, while a capture is tied to the capturing player's own run. Both paths share the
 * ActiveRun counters and finishing flag with DungeonInstanceManager and hand the ending to its
 * finishWithDelay, and reflective lookups swallow their failures and skip.
 */
package org.zenvotix.dungeon;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokemonFaintedEvent;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Supports BOTH:
 *  A) legendary fainted inside a dungeon instance -> schedule finish with a delay of 10
 *  B) capture-as-victory -> schedule finish with a delay of 10
 */
public class DungeonLegendaryKillTracker {

    /**
     * Guards init so repeated calls do not subscribe the handlers again, which would deliver each
     * faint twice and double every count.
     */
    private static boolean INIT = false;

    public static void init() {
        if (INIT) return;
        INIT = true;

        CobblemonEvents.POKEMON_FAINTED.subscribe(DungeonLegendaryKillTracker::onPokemonFainted);
        System.out.println("[Zenvotix/DungeonLegendaryKillTracker] Subscribed to CobblemonEvents.POKEMON_FAINTED");

        // capture-as-victory (best-effort)
        subscribeCapturedBestEffort();
    }

    /**
     * Handles every faint event; only a Pokémon that is not player-owned, whose entity is in the
     * dungeon dimension inside some run's box, affects that run, and a run already marked
     * finishing is left untouched.
     */
    private static void onPokemonFainted(PokemonFaintedEvent event) {
        var pokemon = event.getPokemon();
        if (pokemon == null) return;

        PokemonEntity pe = null;
        // A failing getEntity is treated like a missing entity, so faints with no entity in the
        // world are ignored.
        try { pe = pokemon.getEntity(); } catch (Throwable ignored) {}
        if (pe == null) return;

        var world = pe.method_37908();
        if (!(world instanceof class_3218 sw)) return;
        if (!isDungeonLevel(sw)) return;

        // Ownership is checked before the run lookup, so a player's own party Pokémon fainting
        // inside the dungeon never counts as a KO.
        if (isPlayerOwned(pokemon)) return;

        // The run is found by position rather than by player, so a KO counts toward whichever
        // run's box contains the spot, whoever caused it.
        class_2338 faintPos = pe.method_24515();
        DungeonInstanceManager.ActiveRun run = findRunForPosition(sw, faintPos);
        if (run == null) return;

        DungeonDef def = DungeonConfig.get(run.dungeonId);
        if (def == null) return;

        if (run.finishing) return; // already finishing/finished

        boolean isLegend = false;
        try {
            // Only entities carrying the zenvotix_dungeon_legendary tag count as the legendary. A
            // failed tag read counts as a normal KO.
            isLegend = pe.method_5752().contains(DungeonRestrictions.TAG_DUNGEON_LEGENDARY);
        } catch (Throwable ignored) {}

        if (isLegend) {
            // The legendary count rises even when the owner is offline, but the finish is
            // scheduled only when the lookup of run.owner returns a player.
            run.legendaryDefeatedCount++;

            class_3222 owner = sw.method_8503().method_3760().method_14602(run.owner);
            if (owner != null) {
                // schedule victory reward+teleport after a delay of 10
                DungeonInstanceManager.finishWithDelay(sw.method_8503(), owner, DungeonInstanceManager.DEFAULT_FINISH_DELAY_SECONDS);
            }
            return;
        }

        run.defeatedPokemon++;

        // A progress message goes to the owner on every fifth KO, e.g. at 5, 10 and 15, and only
        // for dungeons with a positive legendaryKillsRequired, which is shown as the target.
        if (def.legendaryKillsRequired > 0 && (run.defeatedPokemon % 5) == 0) {
            class_3222 owner = sw.method_8503().method_3760().method_14602(run.owner);
            if (owner != null) {
                owner.method_43496(class_2561.method_43470(
                        "§7Dungeon KOs: §e" + run.defeatedPokemon + "§7/§e" + def.legendaryKillsRequired
                ));
            }
        }
    }

    // =========================================================================
    // capture-as-victory
    // =========================================================================

    private static void subscribeCapturedBestEffort() {
        // Each successful trySubscribeField call adds 1, so subscribed counts how many buses now
        // deliver to onPokemonCapturedReflect.
        try {
            int subscribed = 0;

            subscribed += trySubscribeField("POKEMON_CAPTURED");
            subscribed += trySubscribeField("POKEMON_CAUGHT");
            subscribed += trySubscribeField("POKEMON_CAPTURE");

            // The name scan runs only if none of the three known names worked; it can subscribe
            // several buses, so one capture may reach the handler more than once.
            if (subscribed == 0) {
                for (var f : CobblemonEvents.class.getFields()) {
                    String n = f.getName().toUpperCase(Locale.ROOT);
                    if (n.contains("CAPTURE") || n.contains("CAUGHT")) {
                        subscribed += trySubscribeField(f.getName());
                    }
                }
            }

            if (subscribed == 0) {
                System.out.println("[Zenvotix/DungeonLegendaryKillTracker] No capture event bus found in CobblemonEvents (ok).");
            }
        } catch (Throwable t) {
            // A failure while probing only logs; the faint-based path stays active either way.
            System.out.println("[Zenvotix/DungeonLegendaryKillTracker] subscribeCapturedBestEffort error (ok): "
                    + t.getClass().getSimpleName() + ": " + t.getMessage());
        }
    }

    /**
     * Returns 1 if the public static field exists, holds a non-null bus, and that bus's runtime
     * class has a public subscribe(Consumer) that accepts the handler; otherwise returns 0 with
     * the error swallowed.
     */
    private static int trySubscribeField(String fieldName) {
        try {
            var f = CobblemonEvents.class.getField(fieldName);
            Object bus = f.get(null);
            if (bus == null) return 0;

            Method subscribe = bus.getClass().getMethod("subscribe", Consumer.class);
            // The handler is passed as Consumer<Object> so it receives whatever event type the bus
            // emits and reads it reflectively.
            subscribe.invoke(bus, (Consumer<Object>) DungeonLegendaryKillTracker::onPokemonCapturedReflect);

            System.out.println("[Zenvotix/DungeonLegendaryKillTracker] Subscribed to CobblemonEvents." + fieldName);
            return 1;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Unlike the faint path, the run comes from the capturing player rather than a position, and
     * the player's level must be the dungeon dimension; every failure inside is silently dropped.
     */
    private static void onPokemonCapturedReflect(Object event) {
        try {
            Object pl = tryCall(event, "getPlayer");
            if (!(pl instanceof class_3222 player)) return;

            DungeonInstanceManager.ActiveRun run = DungeonInstanceManager.getRun(player);
            if (run == null) return;
            if (run.finishing) return;

            MinecraftServer server = player.method_5682();
            if (server == null) return;

            var world = player.method_37908();
            if (!(world instanceof class_3218 sw)) return;
            if (!isDungeonLevel(sw)) return;

            // Event getters are tried in the order getPokemon, getCapturedPokemon,
            // getCaughtPokemon, and the first non-null result is used.
            Object pokemonObj = tryCall(event, "getPokemon");
            if (pokemonObj == null) {
                pokemonObj = tryCall(event, "getCapturedPokemon");
                if (pokemonObj == null) pokemonObj = tryCall(event, "getCaughtPokemon");
            }
            if (pokemonObj == null) return;

            DungeonDef def = DungeonConfig.get(run.dungeonId);
            if (def == null) return;

            if (!isCapturedDungeonLegendary(run, def, pokemonObj)) return;

            // capture counts as a legendary victory
            run.legendaryDefeatedCount = Math.max(1, run.legendaryDefeatedCount);

            class_3222 owner = server.method_3760().method_14602(run.owner);
            // If the run owner is not online, the capturing player receives the finish instead.
            if (owner == null) owner = player;

            DungeonInstanceManager.finishWithDelay(server, owner, DungeonInstanceManager.DEFAULT_FINISH_DELAY_SECONDS);

        } catch (Throwable ignored) {
        }
    }

    /**
     * Three independent checks run in order, each in its own catch so a failure only moves on to
     * the next: exact entity UUID, then normalized species token, then the legendary tag on the
     * captured Pokémon's entity.
     */
    private static boolean isCapturedDungeonLegendary(DungeonInstanceManager.ActiveRun run, DungeonDef def, Object capturedPokemon) {
        String defLegendToken = normalizeSpeciesToken(def.legendarySpecies);

        // A) exact UUID of the spawned legendary
        try {
            UUID capUuid = tryExtractUuid(capturedPokemon);
            if (capUuid != null && run.legendaryEntityUuid != null && run.legendaryEntityUuid.equals(capUuid)) {
                return true;
            }
        } catch (Throwable ignored) {}

        // B) species id/name token match
        try {
            String species = tryExtractSpeciesId(capturedPokemon);
            String capToken = normalizeSpeciesToken(species);
            // Both tokens must be non-blank, so a dungeon with no legendarySpecies, or a capture
            // whose species can't be read, never matches here.
            if (!defLegendToken.isBlank() && !capToken.isBlank()) {
                if (defLegendToken.equals(capToken)) return true;
            }
        } catch (Throwable ignored) {}

        // C) fallback: reflect to entity tags
        try {
            // Reached only when A and B fail; a captured Pokémon without a PokemonEntity yields
            // false.
            Object ent = tryCall(capturedPokemon, "getEntity");
            if (ent instanceof PokemonEntity pe) {
                return pe.method_5752().contains(DungeonRestrictions.TAG_DUNGEON_LEGENDARY);
            }
        } catch (Throwable ignored) {}

        return false;
    }

    /**
     * Tries the public methods getUuid and getUUID, then the fields uuid, id and uniqueId declared
     * on the object's own class; the first UUID-typed value wins, and anything else gives null.
     */
    private static UUID tryExtractUuid(Object obj) {
        if (obj == null) return null;
        try {
            Method m = obj.getClass().getMethod("getUuid");
            Object r = m.invoke(obj);
            if (r instanceof UUID u) return u;
        } catch (Throwable ignored) {}
        try {
            Method m = obj.getClass().getMethod("getUUID");
            Object r = m.invoke(obj);
            if (r instanceof UUID u) return u;
        } catch (Throwable ignored) {}

        for (String fName : new String[]{"uuid", "id", "uniqueId"}) {
            try {
                var f = obj.getClass().getDeclaredField(fName);
                f.setAccessible(true);
                Object r = f.get(obj);
                if (r instanceof UUID u) return u;
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Prefers the species object's resource identifier, then its identifier, name and finally
     * toString; the direct getters on the Pokémon are tried only when getSpecies yields null or
     * throws.
     */
    private static String tryExtractSpeciesId(Object pokemonObj) {
        if (pokemonObj == null) return null;

        try {
            Object species = tryCall(pokemonObj, "getSpecies");
            if (species != null) {
                Object rid = tryCall(species, "getResourceIdentifier");
                if (rid != null) return rid.toString();

                Object id = tryCall(species, "getIdentifier");
                if (id != null) return id.toString();

                Object name = tryCall(species, "getName");
                if (name != null) return name.toString();

                // Reached with a non-null species whose getters all returned null, so a species
                // object still produces a string.
                return species.toString();
            }
        } catch (Throwable ignored) {}

        for (String mName : new String[]{"getSpeciesId", "getSpeciesIdentifier", "speciesId"}) {
            try {
                Object r = tryCall(pokemonObj, mName);
                if (r == null) continue;
                return r.toString();
            } catch (Throwable ignored) {}
        }

        return null;
    }

    /**
     * Calls a public no-argument method, including inherited ones; a missing method, an exception
     * and a real null return all come back as null.
     */
    private static Object tryCall(Object target, String method) {
        if (target == null || method == null) return null;
        try {
            Method m = target.getClass().getMethod(method);
            return m.invoke(target);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Normalizes "cobblemon:mewtwo", "Mewtwo", "Mewtwo (L70)" => "mewtwo"
     */
    private static String normalizeSpeciesToken(String raw) {
        // Null becomes an empty token, which isCapturedDungeonLegendary treats as never matching.
        if (raw == null) return "";
        String s = raw.trim().toLowerCase(Locale.ROOT);

        int colon = s.indexOf(':');
        // The cut needs at least one character after the colon, so "abc:" stays "abc:" rather than
        // becoming empty.
        if (colon >= 0 && colon < s.length() - 1) s = s.substring(colon + 1);

        int sp = s.indexOf(' ');
        if (sp > 0) s = s.substring(0, sp);

        // Parentheses are stripped last, so "(mewtwo)" with no space becomes "mewtwo".
        s = s.replace(")", "").replace("(", "").trim();
        return s;
    }

    // =========================================================================
    // Dungeon helpers
    // =========================================================================

    private static boolean isDungeonLevel(class_3218 sw) {
        // Compares the string form of the level's identifier with the dungeon dimension id; any
        // exception while reading it counts as not the dungeon.
        try {
            String id = sw.method_27983().method_29177().toString();
            return Objects.equals(id, DungeonDimensionManager.DUNGEON_DIMENSION_ID.toString());
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Finds a run whose region contains the position.
     */
    private static DungeonInstanceManager.ActiveRun findRunForPosition(class_3218 sw, class_2338 pos) {
        // Returns the first run in getAllRuns order whose box contains the point, so overlapping
        // boxes resolve to whichever run comes first; runs without a config are skipped.
        Collection<DungeonInstanceManager.ActiveRun> runs = DungeonInstanceManager.getAllRuns();
        for (DungeonInstanceManager.ActiveRun run : runs) {
            DungeonDef def = DungeonConfig.get(run.dungeonId);
            if (def == null) continue;

            // A non-positive configured size falls back to 128 blocks.
            int sizeX = def.instanceSizeX > 0 ? def.instanceSizeX : 128;
            int sizeZ = def.instanceSizeZ > 0 ? def.instanceSizeZ : 128;

            class_238 box = instanceAabb(sw, run.basePos, sizeX, sizeZ);
            // The block is tested at its centre, e.g. block (5, 70, 5) as the point (5.5, 70.5,
            // 5.5).
            if (box.method_1008(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5)) {
                return run;
            }
        }
        return null;
    }

    /**
     * Pads 12 blocks on X and Z and spans from 16 below to 160 above the base Y, clamped to
     * sw.method_31607() and sw.method_31600() - 1; base (1000, 64, 0) with size 128 gives X
     * 988..1140, Y 48..224 and Z -12..140, and the +1 on each max makes those edges inclusive.
     */
    private static class_238 instanceAabb(class_3218 sw, class_2338 base, int sizeX, int sizeZ) {
        int pad = 12;

        int minX = base.method_10263() - pad;
        int minY = Math.max(sw.method_31607(), base.method_10264() - 16);
        int minZ = base.method_10260() - pad;

        int maxX = base.method_10263() + sizeX + pad;
        int maxY = Math.min(sw.method_31600() - 1, base.method_10264() + 160);
        int maxZ = base.method_10260() + sizeZ + pad;

        return new class_238(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1);
    }

    /**
     * Any probe that returns a value counts as owned: a UUID from getOwnerUUID, or a non-null
     * result from getOwner or the original-trainer getters; a missing method or an exception moves
     * on to the next probe, and false comes only when none answered.
     */
    private static boolean isPlayerOwned(Pokemon p) {
        try {
            try {
                Object o = p.getClass().getMethod("getOwnerUUID").invoke(p);
                if (o instanceof UUID) return true;
            } catch (Throwable ignored) {}

            try {
                Object o = p.getClass().getMethod("getOwner").invoke(p);
                if (o != null) return true;
            } catch (Throwable ignored) {}

            String[] methods = { "getOriginalOwnerUUID", "getOriginalTrainer", "getOriginalTrainerUUID", "getCaughtBy" };
            for (String m : methods) {
                try {
                    Object o = p.getClass().getMethod(m).invoke(p);
                    if (o != null) return true;
                } catch (Throwable ignored) {}
            }

            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
