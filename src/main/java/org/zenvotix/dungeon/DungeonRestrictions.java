/*
 * Enforces dungeon rules for server players in a dungeon run. Four player event hooks deny block
 * breaking, placing blocks, interacting with blocks outside the lootr namespace, and a fixed set
 * of item uses. A tick hook sweeps every run's area every 20 ticks, using the run's DungeonDef to
 * build the box, the allowed species set and the level range. The sweep removes non-Cobblemon mobs
 * and wild Pokémon outside the pool or range, and exempts the configured legendary once the run's
 * defeat count reaches the threshold, recording and announcing it through the run's fields. Each
 * call to init registers another full set of handlers.
 */
package org.zenvotix.dungeon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1742;
import net.minecraft.class_1747;
import net.minecraft.class_1755;
import net.minecraft.class_1774;
import net.minecraft.class_1778;
import net.minecraft.class_1786;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1808;
import net.minecraft.class_1826;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Dungeon mob restriction: allow ONLY configured pokemonPool species in dungeon.
 * <p>
 * Legendary species is allowed only after legendaryKillsRequired is reached and marked so it won't be cleared.
 */
public class DungeonRestrictions {

    private static final int SWEEP_EVERY_TICKS = 20;
    /**
     * Static counter for all server ticks; the sweep runs only when it is a multiple of
     * SWEEP_EVERY_TICKS, so on ticks 20, 40, 60 and so on.
     */
    private static int tick = 0;

    // Tags
    public static final String TAG_DUNGEON_LEGENDARY = "zenvotix_dungeon_legendary";
    /**
     * Set on a qualifying legendary together with TAG_DUNGEON_LEGENDARY; the sweep tests only the
     * legendary tag, which exempts the entity from every later check.
     */
    public static final String TAG_DUNGEON_ACTIVE    = "zenvotix_dungeon_active";

    public static void init() {
        // --- Block BREAKING ---
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            // Returning false from the BEFORE event cancels the break; players outside a dungeon
            // are not affected.
            if (player instanceof class_3222 sp && DungeonInstanceManager.isInDungeon(sp)) {
                sp.method_7353(class_2561.method_43470("§cV dungeonu nelze ničit bloky."), true);
                return false;
            }
            return true;
        });

        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> {
            // Left-clicking a block is refused as well, so the attempt is stopped from its first
            // hit and not only at the break.
            if (player instanceof class_3222 sp && DungeonInstanceManager.isInDungeon(sp)) {
                sp.method_7353(class_2561.method_43470("§cV dungeonu nelze ničit bloky."), true);
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });

        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (player instanceof class_3222 sp) {
                if (!DungeonInstanceManager.isInDungeon(sp)) return class_1269.field_5811;

                class_2338 pos = hitResult.method_17777();
                class_2680 state = world.method_8320(pos);

                // Allow opening lootr containers

                class_1799 held = sp.method_5998(hand);
                // BlockItem
                boolean isPlacing = !held.method_7960() && held.method_7909() instanceof class_1747;
                // Checked before the Lootr test, so clicking a Lootr container while holding a
                // class_1747 item is still refused.
                if (isPlacing) {
                    sp.method_7353(class_2561.method_43470("§cV dungeonu nelze pokládat bloky."), true);
                    return class_1269.field_5814;
                }
// Compatible Lootr detection (by block registry id)

                if (isLootrBlock(state)) return class_1269.field_5811;

                sp.method_7353(class_2561.method_43470("§cV dungeonu nelze interagovat s bloky."), true);
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });

        UseItemCallback.EVENT.register((player, world, hand) -> {
            if (player instanceof class_3222 sp) {
                if (!DungeonInstanceManager.isInDungeon(sp)) return class_1271.method_22430(player.method_5998(hand));
                class_1799 stack = player.method_5998(hand);
                // An empty hand passes, so other handlers and normal behaviour continue.
                if (stack.method_7960()) return class_1271.method_22430(stack);

                class_1792 item = stack.method_7909();
                // Block a fixed set of item types, including block placing
                if (item instanceof class_1826
                        || item instanceof class_1755
                        || item instanceof class_1786
                        || item instanceof class_1778
                        || item instanceof class_1774
                        || item instanceof class_1742
                        || item instanceof class_1808
                        || item instanceof class_1747) {
                    sp.method_7353(class_2561.method_43470("§cV dungeonu nelze používat tento item."), true);
                    // The stack goes back unchanged with the refusing result, so nothing is
                    // consumed.
                    return class_1271.method_22431(stack);
                }
                return class_1271.method_22430(stack);
            }
            return class_1271.method_22430(player.method_5998(hand));
        });

        ServerTickEvents.END_SERVER_TICK.register(DungeonRestrictions::onServerTick);
    }

    /**
     * Matches on the namespace of the block's registry id; any error counts as not Lootr, so the
     * interaction is then refused.
     */
    private static boolean isLootrBlock(class_2680 state) {
        try {
            class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
            return id != null && "lootr".equals(id.method_12836());
        } catch (Throwable ignored) {
            return false;
        }
    }

    // --- Entity sweep: block out-of-pool mobs, but keep ONLY legendary after condition ---
    private static void onServerTick(MinecraftServer server) {
        tick++;
        if (tick % SWEEP_EVERY_TICKS != 0) return;

        class_3218 dl = server.method_3847(DungeonDimensionManager.DUNGEON_LEVEL_KEY);
        // With no dungeon level loaded there is nothing to sweep.
        if (dl == null) return;

        // Each player in a run is handled separately; entities that lie in several players' boxes
        // are checked once for each such player in the same tick.
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!DungeonInstanceManager.isInDungeon(p)) continue;
            DungeonInstanceManager.ActiveRun run = DungeonInstanceManager.getRun(p);
            if (run == null) continue;

            DungeonDef def = DungeonConfig.get(run.dungeonId);
            if (def == null) continue;

            // Non-positive instance sizes fall back to 128 blocks.
            int sizeX = def.instanceSizeX > 0 ? def.instanceSizeX : 128;
            int sizeZ = def.instanceSizeZ > 0 ? def.instanceSizeZ : 128;
            class_238 box = instanceAabb(dl, run.basePos, sizeX, sizeZ);

            // Allowed species (pool) as normalized tokens
            java.util.Set<String> allowed = new java.util.HashSet<>();
            // Pool ids are normalized the same way as live species names, so a config id
            // cobblemon:Mr-Mime matches a runtime name mr_mime; blank tokens are not added.
            if (def.pokemonPool != null) {
                for (DungeonDef.WeightedId w : def.pokemonPool) {
                    if (w == null || w.id == null) continue;
                    String norm = normalizeSpeciesToken(w.id);
                    if (!norm.isBlank()) allowed.add(norm);
                }
            }

            // Both ends of the level range are inclusive in the okLevel test below.
            int[] range = DungeonLevelScaling.getLevelRange(server, run, def);
            int minLv = range[0];
            int maxLv = range[1];

            String legendaryToken = normalizeSpeciesToken(def.legendarySpecies);
            // At least 1, and because the legendary test also requires legendaryKillsRequired > 0,
            // it equals that value wherever it is used.
            int thresholdKos = Math.max(1, def.legendaryKillsRequired);

            // The predicate accepts every entity in the box; only the kinds handled below are
            // changed, and non-mob entities are left alone.
            for (class_1297 e : dl.method_8333(null, box, ent -> true)) {
                // Ignore players / items
                if (e instanceof class_3222 || e instanceof net.minecraft.class_1542) continue;

                // Mobs that are not Cobblemon entities are removed.
                if (e instanceof class_1308 mob && !(e instanceof PokemonEntity)) {
                    // Every mob that is not a PokemonEntity is removed on each sweep, whatever
                    // spawned it.
                    mob.method_31472();
                    continue;
                }

                // Allowed mobs stay.
                if (e instanceof class_1308) {
                    // Never despawn players' Pokémon summons in dungeon
                    if (e instanceof PokemonEntity pe) {
                        // Dungeon legendary: never despawn
                        if (pe.method_5752().contains(TAG_DUNGEON_LEGENDARY)) {
                            // A tagged legendary skips the ownership, pool and level checks, and
                            // method_5971 is applied again on every sweep, as at tagging.
                            try { pe.method_5971(); } catch (Throwable ignored) {}
                        } else if (!isPlayerOwned(pe)) {
                            // pool restriction for wild Pokémon
                            com.cobblemon.mod.common.pokemon.Pokemon poke = pe.getPokemon();
                            if (poke == null) {
                                // Player-owned Pokémon are never touched; a wild entity without a
                                // Pokemon object is removed.
                                pe.method_31472();
                            } else {
                                // An unreadable species gives an empty token, which matches
                                // neither the pool nor the legendary, so that entity is removed
                                // below.
                                final String speciesToken = normalizeSpeciesToken(extractSpeciesName(poke));
                                final int level = extractLevel(poke);

                                // Legendary handling
                                if (!legendaryToken.isBlank() && speciesToken.equals(legendaryToken)
                                        && def.legendaryKillsRequired > 0
                                        && run.defeatedPokemon >= thresholdKos
                                        && run.legendaryDefeatedCount == 0) {
                                    // allow spawn (mark + never despawn)
                                    try {
                                        // Reached only with a non-blank legendary token equal to
                                        // this species, positive legendaryKillsRequired,
                                        // defeatedPokemon at or above it and no legendary defeated
                                        // yet in this run. Example: with 10 required, a matching
                                        // entity at 9 defeats falls through to the pool check, and
                                        // at 10 it is tagged regardless of level.
                                        pe.method_5780(TAG_DUNGEON_ACTIVE);
                                        pe.method_5780(TAG_DUNGEON_LEGENDARY);
                                        pe.method_5971();
                                    } catch (Throwable ignored) {}
                                    // Only the first qualifying entity is recorded; later ones are
                                    // still tagged and kept.
                                    if (run.legendaryEntityUuid == null) {
                                        run.legendaryEntityUuid = pe.method_5667();
                                    }
                                    if (!run.legendaryAnnounced) {
                                        // Set before the notifications, so the bossbar, message
                                        // and sounds happen once per run even if one of those
                                        // calls throws.
                                        run.legendaryAnnounced = true;
                                        // show legendary bossbar
                                        try {
                                            DungeonBossbarManager.onLegendarySpawned(p);
                                        } catch (Throwable ignored) {}
                                        try { p.method_43496(class_2561.method_43470("§dLegenda se probudila! §f(" + def.legendarySpecies + ")")); } catch (Throwable ignored) {}
                                        // dramatic legendary spawn sound
                                        try { p.method_17356(net.minecraft.class_3417.field_14671, net.minecraft.class_3419.field_15248, 0.8f, 1.1f); } catch (Throwable ignored) {}
                                        try { p.method_17356(net.minecraft.class_3417.field_14627, net.minecraft.class_3419.field_15248, 0.6f, 0.9f); } catch (Throwable ignored) {}
                                    }
                                    // The legendary skips the pool and level checks below.
                                    continue;
                                }

                                // Normal allowed species (pool)
                                boolean okLevel = (level >= minLv && level <= maxLv);
                                // An empty pool rejects every wild Pokémon, so only a qualifying
                                // legendary survives. Example: with range 20 to 30, a pool species
                                // at level 30 stays and one at level 31 is removed.
                                boolean okSpecies = (!allowed.isEmpty() && allowed.contains(speciesToken));
                                if (okSpecies && okLevel) continue;

                                // Disallowed species despawns
                                pe.method_31472();
                            }
                        }
                    }
                    continue;
                }
            }
        }
    }

    /**
     * Counts as owned when any owner-like accessor found by reflection answers: a getOwnerUUID
     * result must be a UUID, the others need only be non-null. Missing or throwing accessors are
     * skipped, and if none answers, the Pokémon is treated as wild and goes through the pool
     * check.
     */
    private static boolean isPlayerOwned(PokemonEntity pe) {
        try {
            com.cobblemon.mod.common.pokemon.Pokemon p = pe.getPokemon();
            if (p == null) return false;
            // Prefer owner id if present
            try {
                Object o = p.getClass().getMethod("getOwnerUUID").invoke(p);
                if (o instanceof java.util.UUID) return true;
            } catch (Throwable ignored) {}
            try {
                Object o = p.getClass().getMethod("getOwner").invoke(p);
                if (o != null) return true;
            } catch (Throwable ignored) {}
            try {
                // fallback: other owner/trainer accessors
                for (String m : new String[]{"getOriginalOwnerUUID","getOriginalTrainer","getOriginalTrainerUUID","getCaughtBy"}) {
                    try {
                        Object o = p.getClass().getMethod(m).invoke(p);
                        if (o != null) return true;
                    } catch (Throwable ignored) {}
                }
            } catch (Throwable ignored) {}
            return false;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // --- Helpers ---
    private static String extractSpeciesName(com.cobblemon.mod.common.pokemon.Pokemon p) {
        // Tries getResourceIdentifier, getIdentifier and getName in that order, then the species'
        // toString; any failure before that yields an empty string.
        try {
            Object sp = p.getSpecies();
            if (sp != null) {
                // Try resource identifier (often namespaced like cobblemon:dialga)
                try {
                    Object rid = sp.getClass().getMethod("getResourceIdentifier").invoke(sp);
                    if (rid != null) return String.valueOf(rid);
                } catch (Throwable ignored) {}
                // Try identifier / name
                try {
                    Object id = sp.getClass().getMethod("getIdentifier").invoke(sp);
                    if (id != null) return String.valueOf(id);
                } catch (Throwable ignored) {}
                try {
                    Object name = sp.getClass().getMethod("getName").invoke(sp);
                    if (name != null) return String.valueOf(name);
                } catch (Throwable ignored) {}
                return String.valueOf(sp);
            }
        } catch (Throwable ignored) {}
        return "";
    }

    /**
     * Falls back to level 1 when neither accessor returns a Number, so such a Pokémon is removed
     * whenever the range starts above 1.
     */
    private static int extractLevel(com.cobblemon.mod.common.pokemon.Pokemon p) {
        try {
            Object lv = p.getClass().getMethod("getLevel").invoke(p);
            if (lv instanceof Number n) return n.intValue();
        } catch (Throwable ignored) {}
        try {
            Object lv = p.getClass().getMethod("getLevelValue").invoke(p);
            if (lv instanceof Number n) return n.intValue();
        } catch (Throwable ignored) {}
        return 1;
    }

    /**
     * Example: " Cobblemon:Ho-Oh " trims and lowercases to cobblemon:ho-oh, loses the namespace to
     * ho-oh and ends as ho_oh; "Mr. Mime" drops the dot and space to mrmime.
     */
    private static String normalizeSpeciesToken(String raw) {
        if (raw == null) return "";
        String s = raw.trim().toLowerCase(java.util.Locale.ROOT);
        // strip namespace
        int colon = s.indexOf(':');
        // A colon at the very end is not stripped here; the character filter below drops it, so
        // pool: becomes pool.
        if (colon >= 0 && colon + 1 < s.length()) s = s.substring(colon + 1);
        // normalize separators
        s = s.replace('-', '_');
        // keep only [a-z0-9_]
        StringBuilder out = new StringBuilder();
        boolean lastUnderscore = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9');
            if (ok) {
                out.append(c);
                lastUnderscore = false;
            } else if (c == '_') {
                // Runs of underscores collapse to one, and dropped characters between them do not
                // break the run: a__b and a_ _b both give a_b.
                if (!lastUnderscore) {
                    out.append('_');
                    lastUnderscore = true;
                }
            }
        }
        // trim underscores
        int start = 0;
        int end = out.length();
        while (start < end && out.charAt(start) == '_') start++;
        while (end > start && out.charAt(end - 1) == '_') end--;
        // Leading and trailing underscores are cut, so _abc_ gives abc, and input made only of
        // symbols gives an empty token.
        return out.substring(start, end);
    }

    /**
     * Example: base (1000, 64, 2000) with size 128 and pad 12 spans x 988 to 1140, z 1988 to 2140
     * and y 48 to 224 before clamping to the level's height limits.
     */
    private static class_238 instanceAabb(class_3218 level, class_2338 base, int sizeX, int sizeZ) {
        // Instance horizontal size plus padding; vertically from 16 below to 160 above the base,
        // clamped to the level's height limits.
        int pad = 12;
        int minX = base.method_10263() - pad;
        int minY = Math.max(level.method_31607(), base.method_10264() - 16);
        int minZ = base.method_10260() - pad;

        int maxX = base.method_10263() + sizeX + pad;
        int maxY = Math.min(level.method_31600() - 1, base.method_10264() + 160);
        int maxZ = base.method_10260() + sizeZ + pad;

        // Each maximum gets +1 so entities anywhere in the block column at the maximum coordinates
        // fall inside the box.
        return new class_238(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1);
    }
}
