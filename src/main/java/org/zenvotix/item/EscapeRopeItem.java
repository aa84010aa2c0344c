/*
 * Teleports a server-side player to the closest of a fixed list of points, one block above it,
 * then shows the coordinates in the action bar, starts a two-second cooldown and uses up one rope.
 */
package org.zenvotix.item;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class EscapeRopeItem extends class_1792 {

    /**
     * Fixed world coordinates; order matters only for ties, where Stream.min keeps the first
     * listed point.
     */
    private static final List<class_243> TARGETS = Arrays.asList(
            new class_243(-421.3, 244, 675),
            new class_243(113.3, 62, 524.9),
            new class_243(-85.3, 64, -78.4),
            new class_243(-624.0, 63, -70.5),
            new class_243(811.0, 77, 903.7),
            new class_243(1501.0, 63, 1012.3),
            new class_243(-1585.0, 63, 414.0)
            // Přidej další cíle podle potřeby
    );

    public EscapeRopeItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);

        if (!world.field_9236) {
            class_3222 player = (class_3222) user;
            class_243 currentPos = player.method_19538();

            // Ranks points by squared distance, which orders them the same as true distance
            // without a square root; e.g. from (0, 64, 0) the nearest is (-85.3, 64, -78.4) at
            // about 13,423 squared.
            class_243 nearest = TARGETS.stream()
                    .min(Comparator.comparingDouble(p -> p.method_1025(currentPos)))
                    .orElse(null);

            if (nearest != null) {
                double targetX = nearest.field_1352;
                // The player is placed one block above the listed point, e.g. Y 62 becomes 63.
                double targetY = nearest.field_1351 + 1;
                double targetZ = nearest.field_1350;
                player.method_5859(targetX, targetY, targetZ);
                // true sends the text to the action bar above the hotbar instead of the chat.
                player.method_7353(class_2561.method_43470(
                        String.format("Teleport: [%.1f, %.1f, %.1f]", targetX, targetY, targetZ)), true);

                // Cooldown 2 sekundy (40 ticků)
                player.method_7357().method_7906(this, 40);

                // Ubere předmět
                stack.method_7934(1);
            } else {
                user.method_7353(class_2561.method_43470("Nenašel jsem žádný cíl."), true);
            }
        }

        // Returns success on both sides; the flag is true only on the client, where the hand swing
        // is shown.
        return class_1271.method_29237(stack, world.field_9236);
    }
}
