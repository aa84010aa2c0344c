/*
 * Implements /rtp, which moves a player in their current level to a random point around the world
 * border center. The distance normally lies between MIN_RADIUS and MAX_RADIUS and shrinks for
 * small borders. findOrPrepareSafePosition makes up to MAX_ATTEMPTS tries, and each skips points
 * outside the border. It then asks computeSafeY for a natural standing spot and, failing that, has
 * prepareGlassPlatform place glass below and clear air for feet and head. The result is a feet
 * position, and rtp teleports to the center of that block.
 */
package org.zenvotix.commands;

import com.mojang.brigadier.CommandDispatcher;

import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2784;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3610;

/**
 * /rtp teleports a player to a random safe location within the world border.
 */
public final class RtpCommand {
    /**
     * Distances in blocks from the border center. findOrPrepareSafePosition lowers both when the
     * border is too small to hold them.
     */
    private static final int MIN_RADIUS = 16000;
    private static final int MAX_RADIUS = 24000;
    /**
     * A new attempt is used only when the point is outside the border, or when neither a natural
     * spot nor a platform worked out.
     */
    private static final int MAX_ATTEMPTS = 20;
    private static final int MAX_SCAN_DOWN = 64; // how many blocks to scan down for ground

    private RtpCommand() {
    }

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> register(dispatcher));
    }

    /**
     * The bare /rtp has no requires, so any player may use it on themselves; only the
     * player-argument branch needs level 2.
     */
    private static void register(CommandDispatcher<class_2168> dispatcher) {
        // /rtp (self, any op level 0)
        dispatcher.register(
                class_2170.method_9247("rtp")
                        .executes(ctx -> {
                            class_3222 self = ctx.getSource().method_9207();
                            return rtp(ctx.getSource(), self);
                        })
                        // /rtp <player> (op level 2)
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .requires(src -> src.method_9259(2))
                                .executes(ctx -> {
                                    class_3222 target = class_2186.method_9315(ctx, "player");
                                    return rtp(ctx.getSource(), target);
                                }))
        );
    }

    /**
     * The search and the teleport both use the player's own level, so the player never changes
     * dimension.
     */
    private static int rtp(class_2168 source, class_3222 player) {
        class_3218 level = player.method_51469();

        // Try to find a safe spot or prepare a small safe platform
        class_2338 chosen = findOrPrepareSafePosition(level);
        if (chosen == null) {
            source.method_9213(class_2561.method_43470("Nepodařilo se najít ani připravit bezpečné místo pro RTP."));
            return 0;
        }

        // Adding 0.5 centers the player on the block. Y is the feet block, so the player stands on
        // top of the block below it.
        double x = chosen.method_10263() + 0.5;
        double y = chosen.method_10264();
        double z = chosen.method_10260() + 0.5;

        // Teleport and reset fall distance
        player.method_14251(level, x, y, z, player.method_36454(), player.method_36455());
        // Clearing fall distance keeps any fall built up before the teleport from causing damage
        // on landing.
        player.field_6017 = 0.0F;

        // Feedback
        if (source.method_44023() == player) {
            source.method_9226(() -> class_2561.method_43470(String.format("Teleportováno na X: %d, Y: %d, Z: %d",
                    chosen.method_10263(), chosen.method_10264(), chosen.method_10260())), true);
        } else {
            // When the target is someone else, the caller gets a line naming them, and the moved
            // player is sent a separate notice.
            source.method_9226(() -> class_2561.method_43470(String.format("Hráč %s teleportován na X: %d, Y: %d, Z: %d",
                    player.method_7334().getName(), chosen.method_10263(), chosen.method_10264(), chosen.method_10260())), true);
            player.method_7353(class_2561.method_43470("Byl jsi náhodně teleportován!"), false);
        }

        return 1;
    }

    private static class_2338 findOrPrepareSafePosition(class_3218 level) {
        // World border center and approximate radius
        class_2784 border = level.method_8621();
        int centerX = class_3532.method_15357(border.method_11964());
        int centerZ = class_3532.method_15357(border.method_11980());
        // Half the border's diameter. Example: a diameter of 60000 gives 30000, so maxR =
        // min(24000, max(256, 29984)) = 24000 and minR = 16000. A diameter of 1000 gives 500, so
        // maxR and minR are both 484 and every point lies at radius 484.
        int borderRadius = (int) (border.method_11965() / 2.0);

        // keep candidates inside the border
        int maxR = Math.min(MAX_RADIUS, Math.max(256, borderRadius - 16));
        // a small border may not reach the minimum radius
        int minR = Math.min(MIN_RADIUS, maxR);

        ThreadLocalRandom rng = ThreadLocalRandom.current();

        for (int attempt = 0; attempt < MAX_ATTEMPTS; attempt++) {
            double angle = rng.nextDouble(0.0, Math.PI * 2.0);
            // nextInt's upper bound is exclusive, so maxR + 1 makes maxR reachable; when minR
            // equals maxR this still yields that single value.
            int r = rng.nextInt(minR, maxR + 1);
            // Polar coordinates are rounded to the nearest block; angle 0 with r 16000 gives x =
            // centerX + 16000 and z = centerZ.
            int x = centerX + (int) Math.round(Math.cos(angle) * r);
            int z = centerZ + (int) Math.round(Math.sin(angle) * r);

            // Ensure the coordinates are inside the world border
            if (!border.method_11952(new class_2338(x, 0, z))) continue;

            // A natural spot is preferred. The world is only changed when the scanned part of the
            // column has no standing place.
            Integer safeY = computeSafeY(level, x, z);
            if (safeY != null) return new class_2338(x, safeY, z);

            // prepare small glass platform
            class_2338 prepared = prepareGlassPlatform(level, x, z);
            if (prepared != null) return prepared;
        }

        return null;
    }

    /**
     * Scans down from the heightmap top, clamped to bottom+1 through top-2, over at most
     * MAX_SCAN_DOWN + 1 heights. It returns the first y where the block below is safe ground and
     * the feet and head blocks have empty collision shapes and no fluid. Example: startY 70 scans
     * from 70 down to 6, or down to minY if that is higher.
     */
    private static Integer computeSafeY(class_3218 level, int x, int z) {
        int minY = level.method_31607() + 1;
        int maxY = level.method_31600() - 2;
        int startY = level.method_8624(class_2902.class_2903.field_13203, x, z);
        if (startY < minY) startY = minY;
        if (startY > maxY) startY = maxY;

        int limit = Math.max(minY, startY - MAX_SCAN_DOWN);
        for (int y = startY; y >= limit; y--) {
            class_2338 feet = new class_2338(x, y, z);
            class_2338 head = feet.method_10084();
            class_2338 below = feet.method_10074();

            if (isSafeGround(level, below) && isEmpty(level, feet) && isEmpty(level, head)
                    && level.method_8316(feet).method_15769() && level.method_8316(head).method_15769()) {
                return y;
            }
        }
        return null;
    }

    /**
     * Picks a single y and forces it to be standable. The block below becomes glass unless it is
     * already solid and fluid-free, and the feet and head blocks become air unless already empty
     * and fluid-free. The final check is the same test computeSafeY uses. A solid but hazardous
     * block below, such as cactus, is kept, so the check fails and null is returned after the air
     * blocks may already have been placed.
     */
    private static class_2338 prepareGlassPlatform(class_3218 level, int x, int z) {
        int minY = level.method_31607() + 2;
        int maxY = level.method_31600() - 2;

        // One above the heightmap surface, so the feet start just over the top block; minY of
        // bottom+2 keeps the block below at least one above the bottom.
        int base = level.method_8624(class_2902.class_2903.field_13202, x, z) + 1;
        int y = class_3532.method_15340(base, minY, maxY);

        class_2338 feet = new class_2338(x, y, z);
        class_2338 head = feet.method_10084();
        class_2338 below = feet.method_10074();

        if (!isSolid(level, below) || !level.method_8316(below).method_15769()) {
            level.method_8501(below, class_2246.field_10033.method_9564()); // glass
        }

        if (!isEmpty(level, feet) || !level.method_8316(feet).method_15769()) {
            level.method_8501(feet, class_2246.field_10124.method_9564()); // air
        }

        if (!isEmpty(level, head) || !level.method_8316(head).method_15769()) {
            level.method_8501(head, class_2246.field_10124.method_9564()); // air
        }

        if (isSafeGround(level, below) && isEmpty(level, feet) && isEmpty(level, head)
                && level.method_8316(feet).method_15769() && level.method_8316(head).method_15769()) {
            return feet;
        }

        return null;
    }

    /**
     * Ground must be free of fluid, have a non-empty collision shape and not be one of the listed
     * blocks. A waterlogged solid block therefore fails on the fluid check.
     */
    private static boolean isSafeGround(class_1937 level, class_2338 pos) {
        class_2680 state = level.method_8320(pos);
        class_3610 fluid = level.method_8316(pos);
        if (!fluid.method_15769()) return false;
        if (!isSolid(level, pos)) return false;

        // reject hazardous blocks
        class_2248 b = state.method_26204();
        if (b == class_2246.field_10092) return false;
        if (b == class_2246.field_10029) return false; // cactus
        if (b == class_2246.field_10036 || b == class_2246.field_22089) return false; // fire / soul fire
        if (b == class_2246.field_17350 || b == class_2246.field_23860) return false; // campfires
        if (b == class_2246.field_27879) return false; // powder snow
        if (b == class_2246.field_16999) return false; // berry bush
        if (b == class_2246.field_10027 || b == class_2246.field_10613 || b == class_2246.field_10316) return false;

        return true;
    }

    /**
     * Solid here means any non-empty collision shape, so partial blocks such as slabs count;
     * isEmpty is the exact negation of this test.
     */
    private static boolean isSolid(class_1937 level, class_2338 pos) {
        return !level.method_8320(pos).method_26220(level, pos).method_1110();
    }

    private static boolean isEmpty(class_1937 level, class_2338 pos) {
        return level.method_8320(pos).method_26220(level, pos).method_1110();
    }
}
