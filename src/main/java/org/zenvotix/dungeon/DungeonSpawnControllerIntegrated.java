package org.zenvotix.dungeon;

import java.lang.reflect.Method;
import java.util.Locale;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_5819;

/**
 * Integrated Cobblemon spawn controller for dungeon control:
 * - Ensures legendaries ONLY appear after quota is met.
 * - Applies random level within dungeon range [minL, maxL].
 */
public class DungeonSpawnControllerIntegrated {
    private static final String LOG_PREFIX = "[DungeonSpawn] ";

    // Spawns whose dungeon run could not be resolved yet (re-checked on later ticks)
    private static class PendingSpawn {
         final long createdAtMs;
        PendingSpawn(long createdAtMs) {
            this.createdAtMs = createdAtMs;
        }
    }
    // Tick counter used to throttle pending checks
    private static int tick = 0;
    private static final long PENDING_MAX_AGE_MS = 2000; // ~2s protection window
    private static final int PENDING_PROCESS_EVERY_TICKS = 2; // 10 times/sec (less lag)

    // UUID -> pending spawn awaiting a dungeon run
    private static final java.util.Map<java.util.UUID, PendingSpawn> PENDING = new java.util.HashMap<>();

    public static void register() {
        try {
            Class<?> events = Class.forName("com.cobblemon.mod.common.api.events.CobblemonEvents");
            Object spawnEvent = events.getField("POKEMON_ENTITY_SPAWN").get(null);

            Method subscribe = spawnEvent.getClass().getMethod("subscribe", java.util.function.Consumer.class);
            // Errors are caught per event so that one failing spawn does not escape into
            // Cobblemon's event dispatch.
            subscribe.invoke(spawnEvent, (java.util.function.Consumer<Object>) (Object event) -> {
                try { onPokemonSpawn(event); }
                catch (Throwable t) { System.out.println(LOG_PREFIX + "Spawn handling error:"); t.printStackTrace(); }
            });

            try {
                ServerTickEvents.END_SERVER_TICK.register((net.minecraft.server.MinecraftServer server) -> {
                    // Tick errors are swallowed without logging, so a broken pending pass fails
                    // silently every run.
                    try { onTick(server); } catch (Throwable ignored) {}
                });
            } catch (Throwable ignored) {}

            // This is printed even when tick registration failed in the inner try.
            System.out.println(LOG_PREFIX + "Registered (filters spawns in zenvotix:dungeons) + ho-oh token fix");
        } catch (Throwable t) {
            System.out.println(LOG_PREFIX + "Failed to register Cobblemon event");
            t.printStackTrace();
        }
    }

    private static void onTick(net.minecraft.server.MinecraftServer server) {
        // CPU mitigation: throttle
        tick++;
        // The check still works after the int counter overflows, because a negative odd value
        // gives -1, which is also non-zero; with the value 2 it runs every second tick.
        if ((tick % PENDING_PROCESS_EVERY_TICKS) != 0) return;
        if (PENDING.isEmpty()) return;

        class_3218 dungeonLevel = server.method_3847(DungeonDimensionManager.DUNGEON_LEVEL_KEY);
        if (dungeonLevel == null) return;

        long now = System.currentTimeMillis();

        var it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            PendingSpawn p = e.getValue();
            class_1297 ent = dungeonLevel.method_14190(e.getKey());
            // The lookup only searches the dungeon level, so an entity that left it is dropped
            // here too.
            if (ent == null) { it.remove(); continue; } // missed/despawned
            if (ent.method_31481() || !ent.method_5805()) { it.remove(); continue; }

            // Give the entity a moment to finish initialization.
            long age = now - p.createdAtMs;
            // Entries younger than 50 ms are skipped. At the processing rate of about 100 ms, that
            // means at most one skipped pass.
            if (age < 50) continue;

            // Only apply if inside a dungeon instance AABB; otherwise drop the pending entry after a while.
            DungeonInstanceManager.ActiveRun run = findRunForPosition(dungeonLevel, ent.method_24515());
            if (run == null) {
                // If it's not in a dungeon, remove once the protection window has passed
                if (age >= PENDING_MAX_AGE_MS) { try { ent.method_31472(); } catch (Throwable ignored) {} it.remove(); }
                continue;
            }

            DungeonDef def = DungeonConfig.get(run.dungeonId);
            if (def == null) { try { ent.method_31472(); } catch (Throwable ignored) {} it.remove(); continue; }

            // Only mutate if this is a natural wild spawn
            Object pokemonObj = null;
            try { pokemonObj = tryCall(ent, "getPokemon"); } catch (Throwable ignored) {}
            // Owned Pokémon leave the queue untouched.
            if (pokemonObj != null && !isNaturalWild(pokemonObj)) { it.remove(); continue; }

            // Enforce species/legendary rules
            java.util.Set<String> allowed = buildAllowedSet(def, run);
            if (allowed.isEmpty()) { try { ent.method_31472(); } catch (Throwable ignored) {} it.remove(); continue; }

            // A missing Pokémon object yields the token "unknown", which only passes if the pool
            // lists that id.
            String species = normalizeSpeciesToken(extractSpeciesName(pokemonObj));
            boolean okSpecies = allowed.contains(species);
            if (!okSpecies) { try { ent.method_31472(); } catch (Throwable ignored) {} it.remove(); continue; }

            // Level correction (no kill/respawn)
            int[] range = DungeonLevelScaling.getLevelRange(server, run, def);
            int minL = range[0], maxL = range[1];
            // An unreadable level reads as 1, which forces a correction unless 1 is inside the
            // range.
            int lvl = extractLevel(pokemonObj);
            boolean okLevel = (lvl >= minL && lvl <= maxL);

            if (!okLevel) {
                int target = pickRandomLevel(dungeonLevel.method_8409(), minL, maxL);
                // The spawn event has already finished by now, so only the Pokémon and entity
                // setters are tried.
                applyLevelBestEffort(null, pokemonObj, ent, target);
            }

            it.remove();
        }
    }

    /**
     * Reflection-based handler for Cobblemon spawn events.
     * Cancels and discards the spawn if the species is not allowed, and corrects out-of-range levels.
     */
    private static void onPokemonSpawn(Object event) throws Exception {
        // Common accessors
        Object entityObj = tryCall(event, "getEntity");
        if (!(entityObj instanceof class_1297 ent)) 
		return;
        if (!(ent.method_37908() instanceof class_3218 sl)) 
		return;
        if (!isDungeonDimension(sl)) 
		return;

        // Only process natural wild spawns - skip player-owned Pokemon
        Object pokemonObj = tryCall(ent, "getPokemon");
        // The entity's own Pokémon is tried first, and the event's Pokémon is used only if that
        // gives null.
        if (pokemonObj == null) 
		pokemonObj = tryCall(event, "getPokemon");
        if (pokemonObj != null && !isNaturalWild(pokemonObj)) return;  // Skip owned Pokémon


        DungeonInstanceManager.ActiveRun run = findRunForPosition(sl, ent.method_24515());
        // If no run contains the position yet, defer and re-check shortly.
        if (run == null) {
            // putIfAbsent keeps the first timestamp, so repeated events for the same entity do not
            // extend the 2s window.
            PENDING.putIfAbsent(ent.method_5667(), new PendingSpawn(System.currentTimeMillis()));
            return;
        }
        // If we can resolve a run immediately, remove any stale pending entry.
        PENDING.remove(ent.method_5667());

        DungeonDef def = DungeonConfig.get(run.dungeonId);

        // Invalid dungeon => discard (cheap)
        if (def == null) {
            cancelAndDiscard(event, ent);
            return;
        }

        // Build allowed set = base pool + legendary (only if quota met)
        java.util.Set<String> allowed = buildAllowedSet(def, run);

        // Invalid dungeon/config => discard (cheap)
        if (allowed.isEmpty()) {
            cancelAndDiscard(event, ent);
            return;
        }

        String species = normalizeSpeciesToken(extractSpeciesName(pokemonObj));
        boolean okSpecies = allowed.contains(species);

        if (!okSpecies) {
            cancelAndDiscard(event, ent);
            return;
        }

        int[] range = DungeonLevelScaling.getLevelRange(sl.method_8503(), run, def);
        int minL = range[0], maxL = range[1];

        int lvl = extractLevel(pokemonObj);

        boolean okLevel = (lvl >= minL && lvl <= maxL);

        if (!okLevel) {
            int target = pickRandomLevel(sl.method_8409(), minL, maxL);
            // Fix level without removing the entity (best effort, no-op if not supported)
            applyLevelBestEffort(event, pokemonObj, ent, target);
        }
    }

    private static boolean isDungeonDimension(class_3218 sl) {
        class_5321<class_1937> key = sl.method_27983();
        // Dimensions are compared by the string form of their identifiers.
        return key != null && java.util.Objects.equals(key.method_29177().toString(), DungeonDimensionManager.DUNGEON_DIMENSION_ID.toString());
    }

    /**
     * Finds an actively-running dungeon instance whose AABB contains the given position.
     */
    private static DungeonInstanceManager.ActiveRun findRunForPosition(class_3218 sl, class_2338 pos) {
        // Runs are found through online players, so a run with no player currently in it matches
        // no position. When several players share a run, the first one hit returns it.
        for (class_3222 p : sl.method_8503().method_3760().method_14571()) {
            if (!DungeonInstanceManager.isInDungeon(p)) continue;
            DungeonInstanceManager.ActiveRun run = DungeonInstanceManager.getRun(p);
            if (run == null) continue;
            DungeonDef def = DungeonConfig.get(run.dungeonId);
            if (def == null) continue;
            // A size of 0 or less in the config falls back to 128 blocks.
            class_238 box = instanceAabb(sl, run.basePos, def.instanceSizeX > 0 ? def.instanceSizeX : 128, def.instanceSizeZ > 0 ? def.instanceSizeZ : 128);
            if (box.method_1008(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5)) return run;
        }
        return null;
    }

    private static class_238 instanceAabb(class_3218 level, class_2338 base, int sizeX, int sizeZ) {
        int pad = 12;
        int minX = base.method_10263() - pad;
        // The Y range is base-16 to base+160, clamped to the level's bounds; X and Z get 12 blocks
        // of padding each side.
        int minY = Math.max(level.method_31607(), base.method_10264() - 16);
        int minZ = base.method_10260() - pad;
        int maxX = base.method_10263() + sizeX + pad;
        int maxY = Math.min(level.method_31600() - 1, base.method_10264() + 160);
        int maxZ = base.method_10260() + sizeZ + pad;
        // The max corners get +1 so that the last block's centre (+0.5) still lies inside. With
        // base x 0 and size 128, X runs -12..141, the box ends at 142, and block 141 is tested at
        // 141.5.
        return new class_238(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1);
    }

    private static java.util.Set<String> buildAllowedSet(DungeonDef def, DungeonInstanceManager.ActiveRun run) {
        java.util.Set<String> allowed = new java.util.HashSet<>();

        if (def.pokemonPool != null) {
            for (DungeonDef.WeightedId w : def.pokemonPool) {
                if (w == null || w.id == null) continue;
                String tok = normalizeSpeciesToken(w.id);
                if (!tok.isBlank()) allowed.add(tok);
            }
        }

        // Legendary allowed only once the kill quota is met
        try {
            int req = Math.max(0, def.legendaryKillsRequired);
            // The legendary is only ever added when the requirement is above zero. A configured
            // requirement of 0 or less therefore keeps the legendary out entirely.
            if (req > 0 && def.legendarySpecies != null && !def.legendarySpecies.isBlank()) {
                if (run != null && run.defeatedPokemon >= req) {
                    String leg = normalizeSpeciesToken(def.legendarySpecies);
                    if (!leg.isBlank()) allowed.add(leg);
                }
            }
        } catch (Throwable ignored) {}

        return allowed;
    }

    private static int pickRandomLevel(class_5819 rnd, int min, int max) {
        if (min == max) return min;
        // The bound includes max: min 5, max 10 gives bound 6, so offsets 0..5 yield levels 5..10.
        return min + rnd.method_43048((max - min) + 1);
    }

    private static boolean isNaturalWild(Object pokemonObj) {
        // Try common methods; if anything fails, assume wild.
        try {
            Object playerOwned = tryCall(pokemonObj, "isPlayerOwned");
            if (playerOwned instanceof Boolean b && b) return false;
            // A null owner id, including one caused by the method being absent, falls through to
            // "wild"; any owner signal at all marks the Pokémon as owned.
            Object ownerId = tryCall(pokemonObj, "getOwnerUUID");
            if (ownerId != null) return false;
        } catch (Throwable ignored) {}
        return true;
    }

    private static void applyLevelBestEffort(Object event, Object pokemonObj, class_1297 ent, int level) {
        // The targets are tried in order: event, then Pokémon, then entity. The first successful
        // setLevel stops the chain, and a failed entity call is silent.
        boolean applied = false;

        // 1) Event: setLevel(int)
        if (event != null) {
            try {
                Method m = event.getClass().getMethod("setLevel", int.class);
                m.invoke(event, level);
                applied = true;
            } catch (Throwable ignored) {}
        }

        // 2) Pokemon: setLevel(int), only if the event did not take it
        if (!applied && pokemonObj != null) {
            try {
                Method m = pokemonObj.getClass().getMethod("setLevel", int.class);
                m.invoke(pokemonObj, level);
                applied = true;
            } catch (Throwable ignored) {}
        }

        // 3) Entity: setLevel(int) as last resort
        if (!applied) {
            try {
                Method m = ent.getClass().getMethod("setLevel", int.class);
                m.invoke(ent, level);
            } catch (Throwable ignored) {}
        }
    }

    private static void cancelAndDiscard(Object event, class_1297 ent) {
        // Try event.setCanceled(true)
        try {
            Method m = event.getClass().getMethod("setCanceled", boolean.class);
            m.invoke(event, true);
        } catch (Throwable ignored) {}

        // Some event types use cancel()
        try {
            Method m = event.getClass().getMethod("cancel");
            m.invoke(event);
        } catch (Throwable ignored) {}

        // Hard kill as fallback
        try { ent.method_31472(); } catch (Throwable ignored) {}
    }

    private static String extractSpeciesName(Object pokemonObj) {
        if (pokemonObj == null) return "unknown";

        try {
            Object species = tryCall(pokemonObj, "getSpecies");
            if (species != null) {

                // Prefer resource identifier like "cobblemon:ho_oh"
                try {
                    Object ident = tryCall(species, "getResourceIdentifier");
                    // The identifier is preferred because normalization strips its namespace.
                    // Display names fall back through the same filter, which removes spaces and
                    // dots.
                    if (ident != null) return String.valueOf(ident);
                } catch (Throwable ignored) {}

                // fallback: display name
                try {
                    Object nameObj = tryCall(species, "getName");
                    if (nameObj != null) return String.valueOf(nameObj);
                } catch (Throwable ignored) {}

                return String.valueOf(species);
            }
        } catch (Throwable ignored) {}

        return "unknown";
    }


    private static int extractLevel(Object pokemonObj) {
        if (pokemonObj == null) return 1;
        try {
            Object lvl = tryCall(pokemonObj, "getLevel");
            if (lvl instanceof Number n) return n.intValue();
        } catch (Throwable ignored) {}
        try {
            Object lvl = tryCall(pokemonObj, "level");
            if (lvl instanceof Number n) return n.intValue();
        } catch (Throwable ignored) {}
        return 1;
    }

    /**
     * This returns the result of the first public method with this name and argument count that
     * invokes without throwing. It returns null both when no method matches and when every match
     * throws, so callers cannot tell "absent" from "returned null".
     */
    private static Object tryCall(Object target, String name, Object... args) throws Exception {
        if (target == null) return null;
        try {
            // Try every public method with the same name and parameter count until one invokes successfully
            for (Method m : target.getClass().getMethods()) {
                if (!m.getName().equals(name)) continue;
                if (m.getParameterCount() != args.length) continue;
                try {
                    return m.invoke(target, args);
                } catch (Throwable ignored) {
                    // Not invokable with these arguments; try the next candidate.
                }
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String normalizeSpeciesToken(String s) {
        if (s == null) return "";
        String x = s.trim().toLowerCase(Locale.ROOT);

        // if formatted like "cobblemon:ho_oh", keep only "ho_oh"
        int idx = x.indexOf(':');
        // This cuts at the first colon and only when text follows it. "Cobblemon:Ho-Oh" becomes
        // "ho_oh", while "abc:" keeps its text and loses the colon in the filter below. Pool ids
        // and live species pass through the same steps so they compare equal.
        if (idx >= 0 && idx + 1 < x.length()) x = x.substring(idx + 1);

        // normalize separators
        x = x.replace('-', '_');

        // strip weird chars except a-z0-9_
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < x.length(); i++) {
            char c = x.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_') out.append(c);
        }
        return out.toString();
    }
}
