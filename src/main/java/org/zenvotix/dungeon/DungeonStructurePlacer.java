/*
 * Places a stored structure template into a server level at a given origin. It looks the template
 * up by id through the level's template manager, then loads every chunk the template's footprint
 * touches. It then places the template with no rotation or mirroring, using a random seeded from
 * the caller's value. It returns true only when placement reports success. A missing template, a
 * false result or an exception is logged to stderr and yields false.
 */
package org.zenvotix.dungeon;

import java.util.Optional;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2382;
import net.minecraft.class_3218;
import net.minecraft.class_3485;
import net.minecraft.class_3499;

/**
 * Vloží strukturu (template ze StructureTemplateManageru) do světa pro DungeonInstance.
 */
public class DungeonStructurePlacer {

    public static boolean placeStructure(class_3218 level,
                                         net.minecraft.class_2960 templateId,
                                         class_2338 origin,
                                         long seed) {
        try {
            // 1) Najít template přes manager
            class_3485 mgr = level.method_14183();
            Optional<class_3499> opt = mgr.method_15094(templateId);
            if (opt.isEmpty()) {
                System.err.println("[Zenvotix/Dungeon] Template nenalezen: " + templateId
                        + " (ov\u011b\u0159: /place template " + templateId + ")");
                return false;
            }
            class_3499 template = opt.get();

            // 2) Preloadneme chunky v ploše templatu.
            class_2382 sizeVec = template.method_15160();
            // The size vector is copied into a block position so preloadChunks can read its x and
            // z extents.
            class_2338 size = new class_2338(sizeVec.method_10263(), sizeVec.method_10264(), sizeVec.method_10260());
            preloadChunks(level, origin, size);

            // Placement settings: bez rotace a zrcadlení
            net.minecraft.class_3492 settings = new net.minecraft.class_3492()
                    .method_15123(net.minecraft.class_2470.field_11467)
                    .method_15125(net.minecraft.class_2415.field_11302)
                    .method_15133(false);

            // Seeded from the caller's value, so random choices during placement follow the same
            // sequence for the same seed.
            net.minecraft.class_5819 random = net.minecraft.class_5819.method_43049(seed);

            // placeInWorld flags: 2 = notify clients
            boolean ok = template.method_15172(level, origin, origin, settings, random, 2);
            if (!ok) {
                System.err.println("[Zenvotix/Dungeon] Template placeInWorld() vr\u00e1til false pro: " + templateId);
            }
            return ok;
        } catch (Exception e) {
            System.err.println("[Zenvotix/Dungeon] Chyba p\u0159i place template " + templateId + ": " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Converts the corners to chunk coordinates and requests every chunk in the inclusive
     * rectangle; height is ignored. The max corner is origin + size, one past the last block. So
     * origin x 0 with size 16 covers chunks 0 and 1.
     */
    private static void preloadChunks(class_3218 level, class_2338 origin, class_2338 size) {
        int minX = origin.method_10263();
        int minZ = origin.method_10260();
        int maxX = origin.method_10263() + size.method_10263();
        int maxZ = origin.method_10260() + size.method_10260();

        class_1923 cMin = new class_1923(new class_2338(minX, 0, minZ));
        class_1923 cMax = new class_1923(new class_2338(maxX, 0, maxZ));

        for (int cx = cMin.field_9181; cx <= cMax.field_9181; cx++) {
            for (int cz = cMin.field_9180; cz <= cMax.field_9180; cz++) {
                level.method_8497(cx, cz);
            }
        }
    }
}
