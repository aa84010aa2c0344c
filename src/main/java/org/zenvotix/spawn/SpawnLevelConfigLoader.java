/*
 * Keeps one process-wide SpawnLevelConfig in sync with a JSON file. init resolves the path,
 * creates the folders and writes defaults when the file is absent, get returns the current
 * instance, and reload reads the file again. Failures are printed and never thrown.
 */
package org.zenvotix.spawn;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public final class SpawnLevelConfigLoader {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static SpawnLevelConfig CURRENT = new SpawnLevelConfig();
    private static Path FILE;

    private SpawnLevelConfigLoader() {}

    public static void init(MinecraftServer server) {
        FILE = server.method_3758("config/zenvotix/spawns.json");
        try {
            Files.createDirectories(FILE.getParent());
            if (Files.notExists(FILE)) {
                // CURRENT is still the fresh default instance at this point, so the written file
                // holds the field initializer values.
                save(CURRENT); // write defaults
            } else {
                load();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static SpawnLevelConfig get() { return CURRENT; }

    public static boolean reload(MinecraftServer server) {
        if (FILE == null) init(server);
        return load();
    }

    private static boolean load() {
        try (BufferedReader r = Files.newBufferedReader(FILE)) {
            SpawnLevelConfig cfg = GSON.fromJson(r, SpawnLevelConfig.class);
            // An empty file parses to null and resets to defaults. A read or parse error keeps the
            // previous CURRENT and returns false.
            if (cfg != null) CURRENT = cfg; else CURRENT = new SpawnLevelConfig();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void save(SpawnLevelConfig cfg) {
        try (BufferedWriter w = Files.newBufferedWriter(FILE)) {
            GSON.toJson(cfg, w);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
