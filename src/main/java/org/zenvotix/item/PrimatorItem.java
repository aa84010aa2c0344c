/*
 * Defines a drinkable item whose effects escalate with how many a player has drunk within a
 * ten-minute window of game time. Each finished drink updates that player's entry in a static map
 * keyed by UUID. The first two drinks grant two effects for four minutes at rising levels. From
 * the third drink on, only nausea is applied, with a growing duration that is capped.
 */
package org.zenvotix.item;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_4174;
import net.minecraft.class_6880;

public class PrimatorItem extends class_1792 {

    private static final int FOUR_MIN_TICKS = 20 * 60 * 4;  // 4800 ticks
    private static final int RESET_WINDOW_TICKS = 20 * 60 * 10; // 12000 ticks (10 min)

    private static final int NAUSEA_CAP_SECONDS = 240; // 4 minuty

    private static final class_4174 BEER_FOOD =
            new class_4174.class_4175()
                    .method_19238(0)
                    .method_19237(0.0f)
                    .method_19240()
                    .method_19242();

    /**
     * Only the server branch reads or writes this map, and no entry is ever removed.
     */
    private static final Map<UUID, BeerState> STATES = new HashMap<>();

    public PrimatorItem(class_1792.class_1793 settings) {
        super(settings.method_19265(BEER_FOOD));
    }

    @Override
    public class_1839 method_7853(class_1799 stack) {
        return class_1839.field_8946;
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 user) {
        // Use lasts 32 ticks before the finish callback below runs.
        return 32;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 player, class_1268 hand) {
        // Spustí pití (animace ruky)
        player.method_6019(hand);
        return class_1271.method_29237(player.method_5998(hand), world.method_8608());
    }

    @Override
    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 entity) {
        if (entity instanceof class_1657 player) {
            if (!world.field_9236) {
                long now = world.method_8510();
                UUID id = player.method_5667();

                BeerState s = STATES.getOrDefault(id, new BeerState());

                // Po 10 minutách bez pití se počítadlo resetuje
                if (s.lastTick <= 0 || (now - s.lastTick) >= RESET_WINDOW_TICKS) {
                    s.count = 0;
                    s.nauseaSec = 0;
                }

                s.count++;

                if (s.count == 1) {
                    give(player, class_1294.field_5926, FOUR_MIN_TICKS, 2);              // úroveň III
                    give(player, class_1294.field_5913, FOUR_MIN_TICKS, 1);              // úroveň II
                } else if (s.count == 2) {
                    give(player, class_1294.field_5926, FOUR_MIN_TICKS, 3);              // úroveň IV
                    give(player, class_1294.field_5913, FOUR_MIN_TICKS, 2);              // úroveň III
                } else {
                    // 3+: nausea, každý další drink přidá o 10 s víc než předchozí, max 4 minuty
                    int incrementSec = 10 * (s.count - 2);
                    // Duration accumulates: drink 3 gives 10 s, drink 4 gives 30, drink 5 gives
                    // 60, drink 6 gives 100, drink 7 gives 150, drink 8 gives 210, and drink 9
                    // reaches the 240 s cap.
                    s.nauseaSec = Math.min(NAUSEA_CAP_SECONDS, s.nauseaSec + incrementSec);
                    // The whole accumulated total is applied each time at 20 ticks per second, so
                    // drink 4 applies 600 ticks.
                    give(player, class_1294.field_5916, s.nauseaSec * 20, 0);
                }

                // Updated on every drink, so the reset window counts from the latest drink, not
                // the first.
                s.lastTick = now;
                STATES.put(id, s);
            }

            // server i client
            if (!player.method_31549().field_7477) {
                stack.method_7934(1);
            }
        }
        return stack;
    }

    private static void give(class_1657 p, class_6880<class_1291> effect, int ticks, int amplifier) {
        p.method_6092(new class_1293(effect, ticks, amplifier, true, true, true));
    }

    private static final class BeerState {
        int count = 0;
        int nauseaSec = 0;
        long lastTick = 0L;
    }


}
