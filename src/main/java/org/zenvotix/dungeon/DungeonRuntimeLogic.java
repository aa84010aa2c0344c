/*
 * Runs a dungeon instance on the server: it spawns Pokémon waves through a server command, counts
 * the living ones, and places tagged loot item entities either at fixed loot points or on ground
 * near a player. Every public method measures the instance with the same padded box, built from
 * the base corner and the definition's X/Z size, so counting, spawn limits and loot clearing all
 * see one volume. Species and item ids both come from the same weighted picker. Both loot methods
 * first remove earlier tagged loot in the box, so only the newest set of drops stays in the world.
 */
package org.zenvotix.dungeon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public class DungeonRuntimeLogic {
    /**
     * Added to every dropped loot entity; clearing matches on it, so other item entities in the
     * box are left alone.
     */
    private static final String TAG_DUNGEON_LOOT = "zenvotix_dungeon_loot";

    public static int countAlivePokemonInInstance(class_3218 level, class_2338 base, DungeonDef def) {
        // A size of 0 or less falls back to 128, the same fallback every caller of instanceAabb
        // uses, so all boxes match.
        int sizeX = def.instanceSizeX > 0 ? def.instanceSizeX : 128;
        int sizeZ = def.instanceSizeZ > 0 ? def.instanceSizeZ : 128;

        class_238 box = instanceAabb(level, base, sizeX, sizeZ);

        int count = 0;
        // Collects every entity in the box and counts only Pokémon that are alive and not marked
        // removed.
        for (class_1297 e : level.method_8333(null, box, ent -> true)) {
            if (e instanceof PokemonEntity pe) {
                if (pe.method_5805() && !pe.method_31481()) count++;
            }
        }
        return count;
    }

    /**
     * Spawns one wave:
     * - counts alive pokemon inside the instance AABB
     * - only spawns up to (maxAlive - currentAlive)
     */
    public static void spawnWave(MinecraftServer server, class_3218 level, class_2338 base, DungeonDef def, DungeonInstanceManager.ActiveRun run) {
        if (def.spawns == null || def.spawns.isEmpty()) return;
        if (def.pokemonPool == null || def.pokemonPool.isEmpty()) return;

        int alive = countAlivePokemonInInstance(level, base, def);
        if (alive >= def.maxAlivePokemon) return;

        // Example: maxAlivePokemon 8, 5 alive, spawnPerWave 4 gives min(4, 3) = 3 spawns; a
        // spawnPerWave of 0 or less spawns nothing.
        int canSpawn = Math.min(def.spawnPerWave, def.maxAlivePokemon - alive);
        if (canSpawn <= 0) return;

        class_5819 rng = level.method_8409();

        for (int i = 0; i < canSpawn; i++) {
            // Each spawn picks a point uniformly, so several Pokémon in one wave can share a
            // point.
            DungeonDef.Point sp = def.spawns.get(rng.method_43048(def.spawns.size()));
            class_2338 pos = base.method_10069(sp.x, sp.y, sp.z);

            String species = pickWeighted(def.pokemonPool, rng);
            // A pool whose weights sum to 0 or less yields null, and that slot is skipped, not
            // retried.
            if (species == null || species.isBlank()) continue;

            // roll a per-wave level from the scaled (or explicit) range
            int[] range = DungeonLevelScaling.getLevelRange(server, run, def);

            int minLv = range[0];
            int maxLv = range[1];
            // Inclusive roll: range 10–15 gives 10 plus a random value below 6, so 10 to 15.
            int lv = (minLv == maxLv) ? minLv : (minLv + rng.method_43048((maxLv - minLv) + 1));

            // Centres the spawn on the block (+0.5) and lifts it slightly off the floor (+0.1);
            // the rolled level is passed as lvl=.
            String cmd = "execute in " + DungeonDimensionManager.DUNGEON_DIMENSION_ID
                    + " run spawnpokemonat "
                    + (pos.method_10263() + 0.5) + " " + (pos.method_10264() + 0.1) + " " + (pos.method_10260() + 0.5)
                    + " " + species
                    + " lvl=" + lv;

            // Runs with the server's command source rather than any player's.
            server.method_3734().method_44252(server.method_3739().method_9217(), cmd);
        }

        // Keep defaults consistent in dungeon world (no despawn)
        DungeonDimensionManager.enforceCobblemonPersistence(level);
    }

    /**
     * Loot: despawn all items previously spawned by Dungeony in the instance AABB (tag TAG_DUNGEON_LOOT),
     * then respawn once from lootPool.
     */
    public static void respawnLoot(class_3218 level, class_2338 base, DungeonDef def, long seed) {
        if (def.lootPoints == null || def.lootPoints.isEmpty()) return;
        if (def.lootPool == null || def.lootPool.isEmpty()) return;

        // Mixes the caller's seed with a value from the level, so a fixed seed alone does not fix
        // the rolls.
        class_5819 rng = class_5819.method_43049(seed ^ level.method_8510());

        // despawn old Dungeony loot in this instance only
        clearTaggedLootInInstance(level, base, def);

        for (DungeonDef.Point lp : def.lootPoints) {
            class_2338 pos = base.method_10069(lp.x, lp.y, lp.z);

            class_1799 stack = pickLootStack(def, rng);
            // An empty stack leaves that loot point without a drop.
            if (stack == null || stack.method_7960()) continue;

            // Drops at the block centre, 0.8 above its floor.
            class_1542 drop = new class_1542(level, pos.method_10263() + 0.5, pos.method_10264() + 0.8, pos.method_10260() + 0.5, stack);
            drop.method_35190();
            drop.method_5780(TAG_DUNGEON_LOOT);
            level.method_8649(drop);
        }
    }

    /**
     * Kill/Level loot: spawn item(s) near player within the instance volume (AABB), not into the whole dimension.
     * We keep the tag so the loot can be cleared later.
     */
    public static void respawnLootAroundPlayer(class_3218 level, class_3222 player, class_2338 base, DungeonDef def, long seed) {
        if (player == null) return;
        if (def.lootPool == null || def.lootPool.isEmpty()) return;

        // Also mixes in the high bits of the player's UUID, so different players get different
        // rolls from the same seed.
        class_5819 rng = class_5819.method_43049(seed
                ^ level.method_8510()
                ^ player.method_5667().getMostSignificantBits());

        // Clear previously spawned Dungeony loot in this instance to keep it tidy
        clearTaggedLootInInstance(level, base, def);

        // How many items to drop
        int dropCount = 3;
        if (def.lootPoints != null && !def.lootPoints.isEmpty()) {
            // One drop per configured loot point, at least 1; with no loot points it drops 3.
            dropCount = Math.max(1, def.lootPoints.size());
        }

        // Drop radius around the player (clamped)
        int radius = 10;
        if (def.radiusBlocks > 0) {
            // Example: radiusBlocks 48 gives 8; 120 gives 20, clamped to 14; 12 gives 2, raised to
            // 6.
            radius = Math.min(14, Math.max(6, def.radiusBlocks / 6));
        }

        int sizeX = def.instanceSizeX > 0 ? def.instanceSizeX : 128;
        int sizeZ = def.instanceSizeZ > 0 ? def.instanceSizeZ : 128;
        class_238 instanceBox = instanceAabb(level, base, sizeX, sizeZ);

        for (int i = 0; i < dropCount; i++) {
            class_1799 stack = pickLootStack(def, rng);
            if (stack == null || stack.method_7960()) continue;

            class_2338 place = findRandomGroundNearPlayer(level, player, instanceBox, radius, rng);
            // With no ground found, the item drops at the player's own block.
            if (place == null) place = player.method_24515();

            class_1542 drop = new class_1542(level,
                    place.method_10263() + 0.5,
                    place.method_10264() + 0.9,
                    place.method_10260() + 0.5,
                    stack);

            drop.method_35190();
            drop.method_5780(TAG_DUNGEON_LOOT);
            level.method_8649(drop);
        }
    }

    private static class_1799 pickLootStack(DungeonDef def, class_5819 rng) {
        String itemId = pickWeighted(def.lootPool, rng);
        // Null, blank or unparsable ids and unknown items all return the empty stack, which
        // callers skip.
        if (itemId == null || itemId.isBlank()) return class_1799.field_8037;

        class_2960 rid = class_2960.method_12829(itemId);
        if (rid == null) return class_1799.field_8037;

        class_1792 item = class_7923.field_41178.method_17966(rid).orElse(null);
        if (item == null) return class_1799.field_8037;

        int amount = def.lootAmountMin;
        // Example: min 2, max 5 rolls 2 to 5; if max equals min, is below it or is 0 or less, min
        // is used, and the final count is at least 1.
        if (def.lootAmountMax >= def.lootAmountMin && def.lootAmountMax > 0 && def.lootAmountMax != def.lootAmountMin) {
            amount = def.lootAmountMin + rng.method_43048((def.lootAmountMax - def.lootAmountMin) + 1);
        }
        return new class_1799(item, Math.max(1, amount));
    }

    private static void clearTaggedLootInInstance(class_3218 level, class_2338 base, DungeonDef def) {
        int sizeX = def.instanceSizeX > 0 ? def.instanceSizeX : 128;
        int sizeZ = def.instanceSizeZ > 0 ? def.instanceSizeZ : 128;
        class_238 box = instanceAabb(level, base, sizeX, sizeZ);

        // Despawn all Dungeony loot items in this instance (by tag)
        for (class_1297 e : level.method_8333(null, box, ent -> ent instanceof class_1542)) {
            if (!(e instanceof class_1542 it)) continue;
            try {
                if (it.method_5752().contains(TAG_DUNGEON_LOOT)) {
                    // Removes the entity from the world.
                    it.method_31472();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    private static class_2338 findRandomGroundNearPlayer(class_3218 level, class_3222 player, class_238 instanceBox, int radius, class_5819 rng) {
        class_2338 origin = player.method_24515();

        // Try a few random columns, then pick first valid ground+air spot
        for (int attempt = 0; attempt < 24; attempt++) {
            // Offsets range over -radius to +radius inclusive: radius 10 gives 21 values each way.
            int dx = rng.method_43048(radius * 2 + 1) - radius;
            int dz = rng.method_43048(radius * 2 + 1) - radius;

            // avoid spawning directly on player tile
            if (Math.abs(dx) <= 1 && Math.abs(dz) <= 1) continue;

            int x = origin.method_10263() + dx;
            int z = origin.method_10260() + dz;

            // stay inside the instance volume
            if (!instanceBox.method_1008(x + 0.5, origin.method_10264() + 0.5, z + 0.5)) continue;

            // Scan downward until we find solid ground with air above
            int yStart = origin.method_10264() + 2;
            // Scans 13 heights, from two above the player down to ten below, and returns the
            // highest match in that column.
            for (int y = yStart; y >= origin.method_10264() - 10; y--) {
                class_2338 pos = new class_2338(x, y, z);
                class_2338 below = pos.method_10074();

                class_2680 st = level.method_8320(pos);
                class_2680 bst = level.method_8320(below);

                boolean airHere = st.method_26215();
                // Counts as ground when the block below is not air, holds no fluid and has a
                // non-empty collision shape.
                boolean solidBelow = !bst.method_26215()
                        && bst.method_26227().method_15769()
                        && !bst.method_26220(level, below).method_1110();

                if (airHere && solidBelow) {
                    return pos; // stand position
                }
            }
        }

        // Null after 24 failed attempts; the caller then uses the player's position.
        return null;
    }

    private static String pickWeighted(List<DungeonDef.WeightedId> pool, class_5819 rng) {
        int total = 0;
        // Negative weights count as 0, so such ids are never picked.
        for (DungeonDef.WeightedId w : pool) total += Math.max(0, w.weight);
        if (total <= 0) return null;

        // Example: weights 3, 0, 5 give total 8; rolls 0–2 pick the first id and 3–7 the third.
        int roll = rng.method_43048(total);
        int acc = 0;
        for (DungeonDef.WeightedId w : pool) {
            acc += Math.max(0, w.weight);
            if (roll < acc) return w.id;
        }
        return pool.get(pool.size() - 1).id;
    }

    private static class_238 instanceAabb(class_3218 level, class_2338 base, int sizeX, int sizeZ) {
        // Example: base x 1000 with sizeX 128 spans x 988 to 1140; y runs 16 below to 160 above
        // base, clipped to the world's height limits.
        int pad = 12;
        int minX = base.method_10263() - pad;
        int minY = Math.max(level.method_31607(), base.method_10264() - 16);
        int minZ = base.method_10260() - pad;
        int maxX = base.method_10263() + sizeX + pad;
        int maxY = Math.min(level.method_31600() - 1, base.method_10264() + 160);
        int maxZ = base.method_10260() + sizeZ + pad;

        // The +1 makes the box cover the last block on each axis.
        return new class_238(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1);
    }
}
