/*
 * Stops players from taking a cobblemon:master_ball out of a class_1734 slot by forcing mayPickup
 * to return false, and sends the server player a message.
 */
package org.zenvotix.server.mixin;

import net.minecraft.class_1657;
import net.minecraft.class_1734;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1735.class)
public abstract class ResultSlotMixin {

    private static final class_2960 MASTER_BALL =
            class_2960.method_60655("cobblemon", "master_ball");

    /**
     * Runs at HEAD; returning without setting a value lets the original mayPickup decide.
     */
    @Inject(method = "mayPickup", at = @At("HEAD"), cancellable = true)
    private void zenvotix$blockMasterBallPickup(class_1657 player, CallbackInfoReturnable<Boolean> cir) {
        // Any exception is swallowed, which also leaves the original result in place.
        try {
            // Targeted: only crafting result slot
            if (!(((Object) this) instanceof class_1734)) return;

            class_1735 self = (class_1735)(Object)this;
            class_1799 stack = self.method_7677();
            if (stack == null || stack.method_7960()) return;

            class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
            if (id == null) return;

            // Any other item id leaves the pickup unchanged.
            if (MASTER_BALL.equals(id)) {
                cir.setReturnValue(false);
                // Only a player of type class_3222 gets the message; other players are blocked
                // without one.
                if (player instanceof class_3222 sp) {
                    sp.method_7353(class_2561.method_43470("\u00a7cCrafting Master Ballu je na serveru zak\u00e1zan\u00fd."), true);
                }
            }
        } catch (Throwable ignored) {
            // never crash menu logic due to a mixin
        }
    }
}
