/*
 * Defines an always-edible item with no food value; finishing it grants two four-minute effects
 * and, outside creative mode, consumes one item.
 */
package org.zenvotix.item;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_4174;

public class MadmonqItem extends class_1792 {

    /**
     * 4 minutes × 60 seconds × 20 ticks = 4800 ticks.
     */
    private static final int FOUR_MIN = 4 * 60 * 20;

    private static final class_4174 FOOD = new class_4174.class_4175()
            .method_19238(0).method_19237(0f)
            .method_19240()                 // můžeš jíst i na plný hlad
            .method_19242();

    public MadmonqItem(class_1792.class_1793 props) {
        super(props.method_19265(FOOD));
    }

    @Override public class_1839 method_7853(class_1799 stack) { return class_1839.field_8950; }
    @Override public int method_7881(class_1799 stack, class_1309 user) { return 24; }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        // Unlike the other foods there is no hunger check, matching FOOD's setting that allows
        // eating when full.
        player.method_6019(hand);
        return class_1271.method_29237(player.method_5998(hand), level.method_8608());
    }

    @Override
    public class_1799 method_7861(class_1799 stack, class_1937 level, class_1309 entity) {
        if (entity instanceof class_1657 player) {
            // Amplifier 2 is level III; the three true flags mark the effect ambient and show its
            // particles and icon.
            player.method_6092(new class_1293(class_1294.field_5904, FOUR_MIN, 2, true, true, true));
            player.method_6092(new class_1293(class_1294.field_5925, FOUR_MIN, 0, true, true, true));
            // Creative players keep the item; otherwise one is removed and the reduced stack is
            // returned as the held item.
            if (!player.method_31549().field_7477) stack.method_7934(1);
        }
        return stack;
    }
}
