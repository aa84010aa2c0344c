package org.zenvotix.titles;

import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1271;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

/**
 * A right-click with a title token redeems it: the player owns the event title from then on.
 */
public final class TitleTokenHandler {
    private TitleTokenHandler() {}

    public static void register() {
        UseItemCallback.EVENT.register((player, world, hand) -> {
            class_1799 stack = player.method_5998(hand);
            if (world.method_8608() || !(player instanceof class_3222 sp) || !TitleManager.isTitleToken(stack)) {
                return class_1271.method_22430(stack);
            }
            TitleManager.consumeTitleToken(sp, stack);
            return class_1271.method_22427(stack);
        });
    }
}
