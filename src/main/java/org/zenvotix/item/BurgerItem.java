/*
 * Defines a burger food that starts eating only when the player can take more food, with a 28-tick
 * eat time.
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

public class BurgerItem extends class_1792 {

    /**
     * Built once and shared by every burger: nutrition 7 and saturation modifier 0.7, between the
     * pizza and kebab values.
     */
    private static final class_4174 FOOD = new class_4174.class_4175()
            .method_19238(7)
            .method_19237(0.7f)
            .method_19242();

    public BurgerItem(class_1792.class_1793 props) {
        // Attaches FOOD to the settings handed to the base item, so it is treated as food.
        super(props.method_19265(FOOD));
    }

    @Override public class_1839 method_7853(class_1799 stack) { return class_1839.field_8950; }
    /**
     * 28 ticks, 1.4 seconds at 20 ticks per second.
     */
    @Override public int method_7881(class_1799 stack, class_1309 user) { return 28; }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        if (!player.method_7332(false)) return class_1271.method_22431(player.method_5998(hand)); // a full player cannot start eating this food, as in vanilla
        player.method_6019(hand); // necháme vanilla spotřebu, projde procedurou eat()
        return class_1271.method_29237(player.method_5998(hand), level.method_8608());
    }
}
