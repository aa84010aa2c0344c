/*
 * Sets up the dungeon dimension and keeps it in shape while the server runs. init registers two
 * hooks: on server start, ensureDatapackExistsInWorld writes a small datapack (pack metadata, a
 * flat all-air dimension definition and a readme) into the world's datapacks folder, and at the
 * end of each tick onServerTick runs a scan every 40 ticks. The scan finds the dungeon level,
 * turns the rule shown as DoMobSpawning off and makes Cobblemon mobs persistent. Instance indices
 * come from DungeonInstanceAllocationState stored on the overworld, and computeBasePos turns an
 * index into a spaced grid origin. sendDimStatus reports the same pieces to a command source.
 */
package org.zenvotix.dungeon;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Creates the zenvotix:dungeons dimension through a world datapack, keeps mob spawning off and
 * Cobblemon mobs persistent in it, and maps instance indices to grid positions.
 */
public class DungeonDimensionManager {
    public static final String MODID = "zenvotix";

    /**
     * Must match the datapack path data/zenvotix/dimension/dungeons.json written below. Changing
     * only one of them leaves the dimension unloaded.
     */
    public static final class_2960 DUNGEON_DIMENSION_ID = class_2960.method_60655(MODID, "dungeons");
    /**
     * Lookups with this key through method_3847 return null while the dimension is not loaded, and
     * both sendDimStatus and onServerTick check for that.
     */
    public static final class_5321<class_1937> DUNGEON_LEVEL_KEY =
            class_5321.method_29179(class_7924.field_41223, DUNGEON_DIMENSION_ID);

    /**
     * Name of the pack folder created under the world's datapacks directory.
     */
    private static final String DATAPACK_FOLDER_NAME = "zenvotix_dungeons";
    /**
     * The dungeon level is checked on every 40th server tick rather than every tick.
     */
    private static final int PERSIST_SCAN_EVERY_TICKS = 40;

    /**
     * Shared by every call to onServerTick and never reset.
     */
    private static int tickCounter = 0;
    /**
     * Set when the missing-dimension warning is printed and cleared once the level is found, so
     * each new outage logs a single line.
     */
    private static boolean warnedMissingDimension = false;
    /**
     * Distance in blocks between neighbouring instance origins on both the X and Z axes.
     */
    private static final int GRID_SPACING = 256;
    /**
     * Y coordinate of every instance origin returned by computeBasePos.
     */
    private static final int BASE_Y = 80;

    /**
     * Each call registers both handlers again, so this must run exactly once, before the server
     * starts.
     */
    public static void init() {
        ServerLifecycleEvents.SERVER_STARTING.register(DungeonDimensionManager::ensureDatapackExistsInWorld);
        ServerTickEvents.END_SERVER_TICK.register(DungeonDimensionManager::onServerTick);
    }

    /**
     * Returns 1 without recording anything when there is no server or overworld. Otherwise it
     * takes the next index from the overworld's allocation state, which advances that counter.
     */
    public static int allocateInstanceIndex(MinecraftServer server, UUID playerId) {
        if (server == null) return 1;
        class_3218 overworld = server.method_30002();
        if (overworld == null) return 1;

        DungeonInstanceAllocationState state = DungeonInstanceAllocationState.get(overworld);
        return state.allocate(playerId);
    }

    // No-op: instance indices are not recycled.
    public static void releaseInstanceIndex(MinecraftServer server, UUID playerId) {
    }

    // No-op: instance indices are not recycled.
    public static void releaseInstanceIndex(UUID playerId) {
    }

    /**
     * Lays indices out row by row, 32 per row, with values below 1 clamped to 1. For example,
     * index 1 gives (0, 80, 0), index 32 gives gx 31 and so (7936, 80, 0), and index 33 wraps to
     * gx 0, gz 1 and so (0, 80, 256).
     */
    public static class_2338 computeBasePos(int index) {
        int idx = Math.max(1, index);

        int cols = 32;
        int gx = (idx - 1) % cols;
        int gz = (idx - 1) / cols;

        int x = gx * GRID_SPACING;
        int z = gz * GRID_SPACING;

        return new class_2338(x, BASE_Y, z);
    }

    /**
     * Builds one colour-coded, multi-line report. The allocation lookup and the rule read each
     * have their own try block, so a failure in either still leaves the rest of the report. Any
     * other failure is sent as an error message instead.
     */
    public static void sendDimStatus(class_2168 src) {
        try {
            MinecraftServer server = src.method_9211();
            class_3218 dl = server.method_3847(DUNGEON_LEVEL_KEY);
            class_3218 ow = server.method_30002();

            StringBuilder sb = new StringBuilder();
            sb.append("§aDungeon dim status:\n");
            sb.append(" §7- ID: §e").append(DUNGEON_DIMENSION_ID).append("\n");
            sb.append(" §7- Loaded: ").append(dl != null ? "§aYES" : "§cNO").append("\n");

            if (ow != null) {
                try {
                    DungeonInstanceAllocationState st = DungeonInstanceAllocationState.get(ow);
                    sb.append(" §7- NextIndex: §e").append(st.getNextIndex()).append("\n");
                } catch (Throwable t) {
                    sb.append(" §7- AllocState: §cERR ").append(t.getMessage()).append("\n");
                }
            } else {
                sb.append(" §7- Overworld: §cNULL\n");
            }

            if (dl != null) {
                boolean spawn = true;
                // Defaults to true, so a failed read is shown as TRUE, the state the scan tries to
                // prevent.
                try { spawn = dl.method_8450().method_8355(class_1928.field_19390); } catch (Throwable ignored) {}
                sb.append(" §7- DoMobSpawning: ").append(spawn ? "§cTRUE" : "§aFALSE").append("\n");
            }

            src.method_9226(() -> class_2561.method_43470(sb.toString()), false);
        } catch (Throwable t) {
            src.method_9213(class_2561.method_43470("§cDimstatus failed: " + t.getMessage()));
        }
    }

    /**
     * Each file is written only when it is absent, so any existing file, including one edited by
     * hand, is kept as it is. Failures are printed and swallowed, so server start continues
     * without the pack.
     */
    private static void ensureDatapackExistsInWorld(MinecraftServer server) {
        try {
            Path worldRoot = server.method_27050(class_5218.field_24188);
            Path datapacksDir = worldRoot.resolve("datapacks");
            Path packRoot = datapacksDir.resolve(DATAPACK_FOLDER_NAME);

            Files.createDirectories(datapacksDir);
            Files.createDirectories(packRoot);

            Path packMcmeta = packRoot.resolve("pack.mcmeta");
            // Because of this check, an existing pack.mcmeta keeps whatever pack_format it already
            // has.
            if (!Files.exists(packMcmeta)) {
                String mcmeta =
                        "{\n" +
                                "  \"pack\": {\n" +
                                "    \"pack_format\": 26,\n" +
                                "    \"description\": \"Zenvotix Dungeons (auto-generated) - dimension + structures\"\n" +
                                "  }\n" +
                                "}\n";
                writeUtf8(packMcmeta, mcmeta);
            }

            // The namespace folder "zenvotix" and the file name "dungeons" form the dimension id,
            // which must equal DUNGEON_DIMENSION_ID.
            Path dimJson = packRoot.resolve("data").resolve("zenvotix").resolve("dimension").resolve("dungeons.json");
            if (!Files.exists(dimJson)) {
                Files.createDirectories(dimJson.getParent());
                // A flat generator with a single one-block air layer, no features or lakes, and an
                // empty list of structure overrides.
                String dimensionJson =
                        "{\n" +
                                "  \"type\": \"minecraft:overworld\",\n" +
                                "  \"generator\": {\n" +
                                "    \"type\": \"minecraft:flat\",\n" +
                                "    \"settings\": {\n" +
                                "      \"features\": false,\n" +
                                "      \"lakes\": false,\n" +
                                "      \"biome\": \"minecraft:plains\",\n" +
                                "      \"layers\": [\n" +
                                "        { \"block\": \"minecraft:air\", \"height\": 1 }\n" +
                                "      ],\n" +
                                "      \"structure_overrides\": []\n" +
                                "    }\n" +
                                "  }\n" +
                                "}\n";
                writeUtf8(dimJson, dimensionJson);
            }

            // The readme records the dimension id and where structure .nbt files go.
            Path readme = packRoot.resolve("ZENVOTIX_DUNGEONS_README.txt");
            if (!Files.exists(readme)) {
                String txt =
                        "Zenvotix Dungeons datapack (auto-generated)\n\n" +
                                "✅ Dimension:\n" +
                                "- data/zenvotix/dimension/dungeons.json   -> dimension id zenvotix:dungeons\n\n" +
                                "✅ Structures (.nbt):\n" +
                                "- vlož do: data/zenvotix/structures/<name>.nbt\n" +
                                "- používej jako: zenvotix:<name>\n\n" +
                                "Restart serveru je potřeba po prvním vytvoření datapacku.\n";
                writeUtf8(readme, txt);
            }

            // Printed after every successful pass, including when all three files already existed.
            System.out.println("[Zenvotix/DungeonDim] Datapack OK: " + packRoot);
        } catch (Exception e) {
            System.err.println("[Zenvotix/DungeonDim] Nepodařilo se vytvořit datapack: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * CREATE together with TRUNCATE_EXISTING replaces any previous content entirely instead of
     * appending to it.
     */
    private static void writeUtf8(Path path, String content) throws IOException {
        Files.createDirectories(path.getParent());
        Files.writeString(path, content, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }

    /**
     * Steps run in order: count the tick, skip unless it is a multiple of 40, look up the level,
     * warn once if it is missing, force the spawning rule off, then enforce persistence.
     */
    private static void onServerTick(MinecraftServer server) {
        tickCounter++;
        if (tickCounter % PERSIST_SCAN_EVERY_TICKS != 0) return;

        class_3218 dl = server.method_3847(DUNGEON_LEVEL_KEY);
        if (dl == null) {
            if (!warnedMissingDimension) {
                warnedMissingDimension = true;
                System.err.println("[Zenvotix/DungeonDim] Dungeon dimenze není načtená. (zenvotix:dungeons) Zkontroluj datapack a restart.");
            }
            return;
        } else {
            warnedMissingDimension = false;
        }

        // natural mob spawning always off
        try {
            // The rule is set to false on every scan, so a manual change to it is undone within 40
            // ticks.
            dl.method_8450().method_20746(class_1928.field_19390).method_20758(false, server);
        } catch (Throwable ignored) {}

        // keep Cobblemon alive
        enforceCobblemonPersistence(dl);
    }

    /**
     * Walks every entity from method_27909. It keeps only class_1308 instances whose type id is in
     * the cobblemon namespace, skips those for which method_5947 is true, and calls method_5971 on
     * the rest. The return value is how many mobs it changed.
     */
    public static int enforceCobblemonPersistence(class_3218 dungeonLevel) {
        int changed = 0;
        try {
            for (class_1297 e : dungeonLevel.method_27909()) {
                if (!(e instanceof class_1308 mob)) continue;

                // The id is looked up from the entity's type (method_5864) in registry
                // field_41177, and the namespace part of that id is what gets compared.
                class_2960 id = class_7923.field_41177.method_10221(e.method_5864());
                if (id == null) continue;
                if (!"cobblemon".equals(id.method_12836())) continue;

                if (mob.method_5947()) continue;

                mob.method_5971();
                changed++;
            }
        } catch (Throwable ignored) {}
        return changed;
    }
}
