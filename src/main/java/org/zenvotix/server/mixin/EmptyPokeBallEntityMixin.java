package org.zenvotix.server.mixin;

import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import java.lang.reflect.Method;
import java.util.Random;

import net.minecraft.class_1297;
import net.minecraft.class_1676;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3857;
import net.minecraft.class_7923;

import org.zenvotix.dungeon.DungeonCatchRules;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hard catch modifier: intercepts the boolean returned by {@code calculateCatch(...)},
 * {@code tryCatch(...)} or {@code tryCapture(...)} on {@code EmptyPokeBallEntity}
 * and lets the dungeon catch rules override it.
 */
@Mixin(value = EmptyPokeBallEntity.class, remap = false)
public abstract class EmptyPokeBallEntityMixin {

    // Several candidate method names are targeted; with require = 0 the ones that
    // don't exist are simply skipped (no crash).
    @Inject(method = "calculateCatch", at = @At("RETURN"), cancellable = true, require = 0, remap = false)
    private void zenvotix$calculateCatchDungeonRules(PokemonEntity pokemon, CallbackInfoReturnable<Boolean> cir) {
        applyDungeonRules(cir);
    }

    @Inject(method = "tryCatch", at = @At("RETURN"), cancellable = true, require = 0, remap = false)
    private void zenvotix$tryCatchDungeonRules(PokemonEntity pokemon, CallbackInfoReturnable<Boolean> cir) {
        applyDungeonRules(cir);
    }

    @Inject(method = "tryCapture", at = @At("RETURN"), cancellable = true, require = 0, remap = false)
    private void zenvotix$tryCaptureDungeonRules(PokemonEntity pokemon, CallbackInfoReturnable<Boolean> cir) {
        applyDungeonRules(cir);
    }

    /**
     * The dungeon rules see only throws whose owner is a server player and whose ball item id
     * resolves. Any other throw keeps the original result.
     */
    private void applyDungeonRules(CallbackInfoReturnable<Boolean> cir) {
        // Any exception, including one from DungeonCatchRules, leaves the original result in
        // place.
        try {
            // The mixin is merged into EmptyPokeBallEntity, so this cast yields the ball entity
            // itself.
            class_1297 self = (class_1297)(Object)this;

            class_1297 owner = null;
            if (self instanceof class_1676 proj) {
                owner = proj.method_24921();
            }
            if (!(owner instanceof class_3222 sp)) return;

            // Determine ball item id from the thrown entity.
            class_2960 ballId = getBallItemId(self);
            if (ballId == null) return;

            // A null return value counts as a failed catch. The RNG below seeds from the ball
            // UUID's low bits XOR world time, so evaluating the same ball twice in one tick draws
            // the same numbers.
            boolean vanillaResult = Boolean.TRUE.equals(cir.getReturnValue());

            // Hard-catch RNG = deterministic per ball + world time.
            Random rng = new Random(self.method_5667().getLeastSignificantBits() ^ self.method_37908().method_8510());

            // null means the rules leave the original result unchanged.
            Boolean forced = DungeonCatchRules.decideDungeonCatch(sp, ballId, vanillaResult, rng, self);
            if (forced == null) return;

            cir.setReturnValue(forced);
        } catch (Throwable ignored) {
            // never crash server due to mixin issues
        }
    }

    /**
     * Tries multiple ways to fetch the ball item id without hard dependency on one API.
     */
    private static class_2960 getBallItemId(class_1297 pokeBallEntity) {
        // Thrown item entities expose their stack directly.
        try {
            // The first source giving a non-empty stack wins. Empty stacks fall through to the
            // reflective lookups.
            if (pokeBallEntity instanceof class_3857 tip) {
                class_1799 st = tip.method_7495();
                if (st != null && !st.method_7960()) {
                    return class_7923.field_41178.method_10221(st.method_7909());
                }
            }
        } catch (Throwable ignored) {}

        // Fallback: reflection (just call getItem()/getStack() if present)
        try {
            // getMethod finds public methods only, including inherited ones.
            Method m = pokeBallEntity.getClass().getMethod("getItem");
            Object res = m.invoke(pokeBallEntity);
            if (res instanceof class_1799 st && !st.method_7960()) {
                return class_7923.field_41178.method_10221(st.method_7909());
            }
        } catch (Throwable ignored) {}

        try {
            Method m = pokeBallEntity.getClass().getMethod("getStack");
            Object res = m.invoke(pokeBallEntity);
            if (res instanceof class_1799 st && !st.method_7960()) {
                return class_7923.field_41178.method_10221(st.method_7909());
            }
        } catch (Throwable ignored) {}

        // null makes applyDungeonRules leave the catch result unchanged.
        return null;
    }
}
