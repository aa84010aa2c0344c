/*
 * Strikes lightning at players in one dimension who stand on one specific block inside a fixed
 * box. At the start of each world tick, every player in that world is checked, and a cooldown of
 * 40 ticks per player spaces out the strikes.
 */
package org.zenvotix.feature;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1299;
import net.minecraft.class_1538;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2482;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Blesk, který udeří na hráče, kteří jsou v daném prostoru a zároveň stojí na určitém bloku.
 */
public final class LightningTrap {
    private LightningTrap() {}

    /**
     * The box bounds are inclusive on every axis: x 128..350, y 0..100, z 251..400.
     */
    private static final int MIN_X = 128;
    private static final int MIN_Y = 0;
    private static final int MIN_Z = 251;
    private static final int MAX_X = 350;
    private static final int MAX_Y = 100;
    private static final int MAX_Z = 400;

    private static final int COOLDOWN_TICKS = 40;

    /**
     * Keyed by player UUID. An entry is added on a player's first strike and is never removed, and
     * a cooldown counts down only on ticks when that player is in this world.
     */
    private static final Map<UUID, Integer> COOLDOWNS = new HashMap<>();

    public static void register() {
        ServerTickEvents.START_WORLD_TICK.register(LightningTrap::onWorldTick);
    }

    private static void onWorldTick(class_3218 world) {
        if (!world.method_27983().equals(class_1937.field_25181)) {
            return;
        }

        for (class_3222 p : world.method_18456()) {
            // cooldown decrement
            COOLDOWNS.computeIfPresent(p.method_5667(), (id, cooldown) -> cooldown > 0 ? cooldown - 1 : 0);

            if (!shouldStrike(p)) continue;

            // The decrement runs before this check. After a strike at tick T, the value is 39 at
            // T+1 and reaches 0 at T+40, when the next strike can fire.
            int cd = COOLDOWNS.getOrDefault(p.method_5667(), 0);
            if (cd > 0) continue;

            strike(world, p);
            // The cooldown is set even when the bolt could not be created.
            COOLDOWNS.put(p.method_5667(), COOLDOWN_TICKS);
        }
    }

    private static boolean shouldStrike(class_3222 p) {
        double x = p.method_23317();
        double y = p.method_23318();
        double z = p.method_23321();

        if (x < MIN_X || x > MAX_X) return false;
        if (y < MIN_Y || y > MAX_Y) return false;
        if (z < MIN_Z || z > MAX_Z) return false;

        // Sampling 0.01 below the feet picks the block under a player who stands exactly on its
        // top face, not the block the feet are in.
        class_2338 feetPos = class_2338.method_49637(p.method_23317(), p.method_23318() - 0.01, p.method_23321());
        class_2680 below = p.method_37908().method_8320(feetPos);
        class_2248 block = below.method_26204();

        return block == class_2246.field_10107 && !(block instanceof class_2482);
    }

    private static void strike(class_3218 world, class_3222 p) {
        class_1538 bolt = class_1299.field_6112.method_5883(world);
        if (bolt != null) {
            bolt.method_24203(p.method_23317(), p.method_23318(), p.method_23321());
            world.method_8649(bolt);
        }
    }
}
