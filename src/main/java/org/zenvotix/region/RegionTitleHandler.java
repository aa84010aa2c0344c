package org.zenvotix.region;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;

/**
 * Title announcements for region transitions.
 *
 * - Uses a single string key per player (dimension + most-specific region name).
 * - Never sends a title unless the key changes (transition).
 */
public class RegionTitleHandler {

    private final RegionResolver resolver = new RegionResolver();

    /** Last observed region identity per player as: dimKey + "|" + regionName, or "" when outside any region. */
    private final Map<UUID, String> lastRegion = new ConcurrentHashMap<>();

    /** Register one region definition (called during rebuild). */
    public void registerRegion(RegionEntry entry) {
        resolver.register(entry);
    }

    public void unregisterRegion(String name, class_5321<class_1937> dim) {
        resolver.unregister(name, dim);
    }

    public void clear(class_5321<class_1937> dim) {
        resolver.clear(dim);
    }

    /**
     * Clearing lastRegion as well makes every player's next evaluation a transition, so titles can
     * show again.
     */
    public void clearAll() {
        resolver.clearAll();
        lastRegion.clear();
    }

    /**
     * Call once per player per tick (or per tick-group of players).
     * Triggers actions only if the player's most-specific region CHANGED.
     */
    public void onPlayerTick(class_3222 player) {
        if (player == null) return;
        class_3218 level = player.method_51469();
        if (level == null) return;

        class_5321<class_1937> dim = level.method_27983();
        class_2338 pos = player.method_24515();

        RegionEntry region = resolver.getMostSpecificRegionAt(pos, dim);
        // The dimension id is part of the key, so same-named regions in different dimensions still
        // count as a transition. Example: "minecraft:the_nether|spawn".
        String key = (region == null) ? "" : (dim.method_29177() + "|" + region.name);

        String last = lastRegion.get(player.method_5667());
        if (Objects.equals(last, key)) return;     // NOTHING TO DO
        // The key is stored before any title is sent. A region with no title, or with
        // showTitleOnEnter off, still becomes current and suppresses repeats. Leaving all regions
        // stores "", so re-entering shows the title again.
        lastRegion.put(player.method_5667(), key);

        // Only send our own title if the region opts in.
        if (region != null && region.showTitleOnEnter) {
            String title = region.displayTitle();
            if (title != null && !title.isBlank()) {
                sendVanillaTitle(player, title);
            }
        }
    }

    /** Sends a vanilla title via the silent "title" command. */
    private void sendVanillaTitle(class_3222 player, String text) {
        if (player.method_5682() == null) return;
        // Quotes and backslashes are escaped so the title cannot close the JSON string early. No
        // other characters are escaped.
        String json = "{\"text\":\"" + escapeJson(text) + "\",\"color\":\"yellow\",\"bold\":true}";
        String cmd = "title " + player.method_5477().getString() + " title " + json;
        // Runs as the silent server source: /title needs permission level 2, which players lack.
        player.method_5682().method_3734().method_44252(player.method_5682().method_3739().method_9217(), cmd);
    }

    private static String escapeJson(String s) {
        StringBuilder out = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') out.append('\\');
            out.append(c);
        }
        return out.toString();
    }
}
