/*
 * Refreshes region titles as players move. At the start of each world tick, every fifth call of a
 * counter shared by all worlds rebuilds the title handler's index for that world's dimension from
 * RegionData, then checks each player there for a region change. The other methods change the same
 * handler directly.
 */
package org.zenvotix.region;

import java.util.Objects;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;

public class RegionEvents {
    private static final RegionTitleHandler TITLE_HANDLER = new RegionTitleHandler();
    private static int tickCounter = 0;

    public static void register() {
        ServerTickEvents.START_WORLD_TICK.register(world -> {
            // Throttle: once every 5 ticks
            tickCounter++;
            // Being static, the counter advances for every world, so which world gets through
            // depends on tick order.
            if (tickCounter % 5 != 0) return;

            RegionData regData = RegionData.get(world);
            if (regData == null) return;

            class_5321<class_1937> dim = world.method_27983();

            // Rebuild only the current dimension's index
            TITLE_HANDLER.clear(dim);
            regData.names().forEach(name -> {
                RegionEntry e = regData.get(name);
                // Entries with a null dimension never match here, so they are never indexed.
                if (e != null && Objects.equals(e.dimension, dim)) {
                    TITLE_HANDLER.registerRegion(e);
                }
            });

            // Evaluate region transitions for each player in this world
            for (class_3222 player : world.method_18456()) {
                TITLE_HANDLER.onPlayerTick(player);
            }
        });
    }

    public static void onRegionEnter(class_3222 player, RegionEntry region) {
        if (player == null || region == null) return;
        // A region added this way lasts only until the next rebuild clears its dimension.
        TITLE_HANDLER.registerRegion(region);
        TITLE_HANDLER.onPlayerTick(player);
    }

    /** Clear all region title definitions. */
    public static void clearAllRegions() {
        TITLE_HANDLER.clearAll();
    }

    /** Remove a single region definition. */
    public static void removeRegion(String name, class_3218 world) {
        if (world == null) return;
        TITLE_HANDLER.unregisterRegion(name, world.method_27983());
    }
}
