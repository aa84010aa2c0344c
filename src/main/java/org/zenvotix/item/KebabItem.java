/*
 * Defines a kebab food that starts eating only when the player can take more food, with a 32-tick
 * eat time and stronger values than the burger.
 */
package org.zenvotix.item;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_4174;

public class KebabItem extends class_1792 {

    /**
     * Nutrition 10 and saturation modifier 1.0, the highest of the food items here.
     */
    private static final class_4174 FOOD = new class_4174.class_4175()
            .method_19238(10)
            .method_19237(1.0f)
            .method_19242();

    public KebabItem(class_1792.class_1793 props) {
        super(props.method_19265(FOOD));
    }

    @Override public class_1839 method_7853(class_1799 stack) { return class_1839.field_8950; }
    @Override public int method_7881(class_1799 stack, class_1309 user) { return 32; }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        if (!player.method_7332(false)) return class_1271.method_22431(player.method_5998(hand)); // a full player cannot start eating this food, as in vanilla
        // Marks the hand as in use, so eating continues each tick until the 32 ticks finish.
        player.method_6019(hand);
        return class_1271.method_29237(player.method_5998(hand), level.method_8608());
    }
}
