/*
 * Loads dungeon definitions from *.json files in the zenvotix/dungeons config folder into an
 * in-memory registry and answers lookups by id. reloadAll rebuilds two static maps: DUNGEONS,
 * keyed by each definition's id, and ALIASES, which maps trimmed lower-case keys (file stem and
 * id) back to that id. get and resolveDefId read both maps, trying the exact id first and aliases
 * second. Nothing is loaded until reloadAll has been called.
 */
package org.zenvotix.dungeon;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

public class DungeonConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Holds definitions with applyDefaults already applied, keyed by their exact, case-sensitive
     * id.
     */
    private static final Map<String, DungeonDef> DUNGEONS = new ConcurrentHashMap<>();
    // normalized alias -> canonical dungeon id
    private static final Map<String, String> ALIASES = new ConcurrentHashMap<>();

    /**
     * Returns a read-only view over the live map, so a later reload changes what a caller holding
     * it sees.
     */
    public static Map<String, DungeonDef> getAll() {
        return Collections.unmodifiableMap(DUNGEONS);
    }

    public static DungeonDef get(String id) {
        if (id == null) return null;

        // 1) přímá shoda
        DungeonDef direct = DUNGEONS.get(id);
        if (direct != null) return direct;

        // 2) fallback na alias (id / file name stem / lower-case)
        String norm = normalizeKey(id);
        // Example: id "Crypt" in file crypt_v2.json is found by "Crypt" directly, and by " CRYPT "
        // or "Crypt_V2" through this alias map.
        String realId = ALIASES.get(norm);
        if (realId == null) return null;

        return DUNGEONS.get(realId);
    }

    /**
     * Resolve user input (canonical id or config file stem) to canonical dungeon id used by {@link DungeonDef#id}.
     * Returns null if not found.
     */
    public static String resolveDefId(String input) {
        if (input == null) return null;
        // Uses the same order as get but returns the canonical id rather than the definition. As a
        // last step it scans all ids with a case-insensitive comparison.
        if (DUNGEONS.containsKey(input)) return input;

        // try alias resolution
        String norm = normalizeKey(input);
        String realId = ALIASES.get(norm);
        if (realId != null && DUNGEONS.containsKey(realId)) return realId;

        // fallback: case-insensitive match against canonical ids
        for (String id : DUNGEONS.keySet()) {
            if (id.equalsIgnoreCase(input)) return id;
        }
        return null;
    }

    public static void reloadAll() {
        // Clearing first means definitions whose files were removed, or no longer parse, vanish
        // after a reload.
        DUNGEONS.clear();
        ALIASES.clear();

        Path dir = FabricLoader.getInstance().getConfigDir().resolve("zenvotix").resolve("dungeons");
        try {
            // A failure here is ignored; listing the folder below then reports its own
            // IOException.
            Files.createDirectories(dir);
        } catch (IOException ignored) {}

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.json")) {
            for (Path p : stream) {
                String fileStem = getFileStem(p);
                try (Reader r = Files.newBufferedReader(p)) {
                    DungeonDef def = GSON.fromJson(r, DungeonDef.class);
                    // Files that parse to null or lack a non-blank id are skipped without a log
                    // line. When two files share an id, whichever the directory stream yields last
                    // keeps the slot.
                    if (def == null || def.id == null || def.id.isBlank()) continue;
                    def.applyDefaults();

                    // canonical key
                    DUNGEONS.put(def.id, def);

                    // alias: file name stem (file name without extension)
                    if (fileStem != null && !fileStem.isBlank()) {
                        // A file stem shared with another definition's alias is overwritten the
                        // same way, last file wins.
                        ALIASES.put(normalizeKey(fileStem), def.id);
                    }
                    // alias: id itself (normalized)
                    ALIASES.put(normalizeKey(def.id), def.id);
                } catch (JsonSyntaxException | IOException ex) {
                    // One bad file is logged and skipped, and the loop goes on with the rest.
                    System.err.println("[Zenvotix/DungeonConfig] Nejde načíst " + p + ": " + ex.getMessage());
                }
            }
        } catch (IOException ex) {
            System.err.println("[Zenvotix/DungeonConfig] Nejde projít config dir: " + ex.getMessage());
        }

        // Pokud nic není, vytvoř example
        if (DUNGEONS.isEmpty()) {
            Path example = dir.resolve("example.json");
            try {
                Files.writeString(example, GSON.toJson(DungeonDef.example()),
                        StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
                System.out.println("[Zenvotix/DungeonConfig] Vytvořen example dungeon JSON: " + example);
                // Reload again so example is loaded + aliases created
                reloadAll();
            } catch (IOException ignored) {}
        }

        System.out.println("[Zenvotix/DungeonConfig] Načteno dungeonů: " + DUNGEONS.size());
    }

    private static String getFileStem(Path p) {
        if (p == null) return null;
        String name = p.getFileName().toString();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name with only a leading dot whole: ".json" stays ".json", while
        // "a.b.json" gives "a.b".
        if (dot > 0) return name.substring(0, dot);
        return name;
    }

    private static String normalizeKey(String s) {
        // Locale.ROOT keeps lower-casing the same in every locale; null maps to the empty key.
        if (s == null) return "";
        return s.trim().toLowerCase(Locale.ROOT);
    }
}
