/*
 * Runs at most one music concert per world around a spawned stand. The aconcert command creates
 * the stand and a Concert, stores the Concert in RUNNING keyed by world, and starts the sound. On
 * every server tick, tickAll advances each Concert: it animates the stand, emits particles and
 * replays the sound to nearby players every 160 ticks. A concert whose stand can no longer be
 * found is cleaned up and dropped. A stop command, server shutdown or a failed tick all end in
 * stopAndCleanup, which stops the sound for players in range, removes the stand and releases the
 * chunk.
 */
package org.zenvotix.feature;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1531;
import net.minecraft.class_1923;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2232;
import net.minecraft.class_2338;
import net.minecraft.class_2379;
import net.minecraft.class_2398;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.server.MinecraftServer;

/**
 * Koncerty v ArmorStandech, spustění muziky v dojmu rádiusu a animace.
 * /aconcert start <sound_id> <radius> - Spustí koncert s přehrávaným zvukem a radius je jeho vzdálenost od hráče.
 * /aconcert stop - ukončí konecrt
 */
public final class ConcertArmorStandFeature {
    private ConcertArmorStandFeature() {}

    /**
     * One concert per world. start refuses a second one in the same world until stop, shutdown or
     * a failed tick removes the entry.
     */
    private static final Map<class_3218, Concert> RUNNING = new HashMap<>();

    /**
     * Registers the command, the end-of-tick listener and the shutdown cleanup. Calling it more
     * than once registers each of them again.
     */
    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> register(dispatcher));
        ServerTickEvents.END_SERVER_TICK.register(ConcertArmorStandFeature::tickAll);
        // The stand is saved with its world, so running concerts end, and their stands go, before
        // the save.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Every concert is stopped first, and then the map is emptied so that none is ticked
            // again.
            RUNNING.values().forEach(Concert::stopAndCleanup);
            RUNNING.clear();
        });
    }

    /**
     * start has three forms: with sound and radius, with sound only (radius 32), or bare (the
     * fixed menu music id, radius 32). The argument type limits radius to 4..128, so radius *
     * radius is at most 16384.
     */
    private static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("aconcert")
                .requires(src -> src.method_9259(2))
                .then(class_2170.method_9247("start")
                    .then(class_2170.method_9244("sound", class_2232.method_9441())
                        .then(class_2170.method_9244("radius", IntegerArgumentType.integer(4, 128))
                            .executes(ctx -> start(
                                ctx.getSource(),
                                class_2232.method_9443(ctx, "sound"),
                                IntegerArgumentType.getInteger(ctx, "radius")
                            ))
                        )
                        .executes(ctx -> start(
                            ctx.getSource(),
                            class_2232.method_9443(ctx, "sound"),
                            32
                        ))
                    )
                    .executes(ctx -> start(
                        ctx.getSource(),
                        class_2960.method_60654("minecraft:music.menu"),
                        32
                    ))
                )
                .then(class_2170.method_9247("stop")
                    .executes(ctx -> stop(ctx.getSource()))
                )
        );
    }

    /**
     * Returns 1 on success. Returns 0 after sending an error message when a concert already runs
     * in the source's world or when the stand can't be created.
     */
    private static int start(class_2168 src, class_2960 soundId, int radius) {
        class_3218 level = src.method_9225();

        if (RUNNING.containsKey(level)) {
            src.method_9213(class_2561.method_43470("V tomto světě už koncert běží. Nejprve /aconcert stop."));
            return 0;
        }

        // The stand goes to the middle of the source's block, +0.5 on x and z, so block 10 gives
        // 10.5.
        class_2338 pos = class_2338.method_49638(src.method_9222());
        var stand = class_1299.field_6131.method_5883(level);
        if (stand == null) {
            src.method_9213(class_2561.method_43470("Nepodařilo se vytvořit ArmorStand."));
            return 0;
        }

        stand.method_5875(true);
        stand.method_5684(true);
        stand.method_5648(true);
        stand.method_5665(class_2561.method_43470("§dKoncert"));
        stand.method_5880(true);
        stand.method_36456(src.method_9210().field_1342);
        stand.method_24203(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);

        // The stand is added to the world before the Concert is built. The Concert takes its chunk
        // from the stand's position and later finds the stand through the world by UUID.
        level.method_8649(stand);

        Concert concert = new Concert(level, stand, soundId, radius);
        // The entry is stored before the music starts, so the concert counts as running even when
        // no player is in range yet.
        RUNNING.put(level, concert);
        concert.startOrRestartMusic();

        src.method_9226(() -> class_2561.method_43470("Spuštěn koncert @ %d %d %d • sound=%s • radius=%d"
            .formatted(pos.method_10263(), pos.method_10264(), pos.method_10260(), soundId, radius)), true);
        return 1;
    }

    private static int stop(class_2168 src) {
        class_3218 level = src.method_9225();
        Concert c = RUNNING.remove(level);
        if (c == null) {
            src.method_9213(class_2561.method_43470("V tomto světě neběží žádný koncert."));
            return 0;
        }
        c.stopAndCleanup();
        src.method_9226(() -> class_2561.method_43470("Koncert ukončen."), true);
        return 1;
    }

    /**
     * The iterator's remove lets a finished concert leave the map while the map is being walked.
     * Each concert is cleaned up before its entry is dropped.
     */
    private static void tickAll(MinecraftServer server) {
        Iterator<Map.Entry<class_3218, Concert>> it = RUNNING.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            Concert c = e.getValue();
            if (!c.tick()) {
                c.stopAndCleanup();
                it.remove();
            }
        }
    }

    /**
     * Holds the state of one running concert. It keeps the stand's UUID rather than the entity and
     * looks the stand up on each use, so a stand that has left the world is noticed on the next
     * tick.
     */
    private static final class Concert {
        private final class_3218 level;
        private final UUID npcId;
        /** The stand's chunk, kept loaded while the concert runs so that stopAndCleanup() finds the stand. */
        private final class_1923 chunk;
        /** Whether the concert forced the chunk, so that a chunk forced before stays forced. */
        private final boolean forced;
        private final class_2960 soundId;
        private final int radius;
        /**
         * age drives the particle and music schedule and poseTick drives the animation. Both start
         * at 0 and rise by one per tick.
         */
        private int age;
        private int poseTick;

        Concert(class_3218 level, class_1531 npc, class_2960 soundId, int radius) {
            this.level = level;
            this.npcId = npc.method_5667();
            this.soundId = soundId;
            this.radius = radius;
            this.age = 0;
            this.poseTick = 0;
            // The chunk is read from the stand's position here, so the stand must already be at
            // its final spot when the Concert is built.
            this.chunk = new class_1923(npc.method_24515());
            this.forced = level.method_17988(chunk.field_9181, chunk.field_9180, true);
        }

        /**
         * Null when no entity with this UUID is found or the entity found is not a stand.
         */
        private class_1531 npc() {
            class_1297 e = level.method_14190(npcId);
            return (e instanceof class_1531 as) ? as : null;
        }

        /**
         * @return true = kralujem (běží); false = skončím a cleanup
         */
        boolean tick() {
            class_1531 npc = npc();
            // Returning false makes tickAll call stopAndCleanup and drop the concert.
            if (npc == null || !npc.method_5805()) return false;

            age++;
            poseTick++;

            // basic party pose
            float headPitch = class_3532.method_15374(poseTick * 0.12f) * 12.0f;
            // Head pitch and yaw use different rates and an offset, scaled by 12 and 18, so the
            // two don't move in step.
            float headYaw   = class_3532.method_15374(poseTick * 0.08f + 1.3f) * 18.0f;
            npc.method_6919(new class_2379(headPitch, headYaw, 0));

            // Both arms take the same swing value with opposite signs around -10, so they move
            // against each other. The legs use the same rate, shifted by 1.5707964, and swing
            // around 6.
            float arm = class_3532.method_15374(poseTick * 0.20f) * 30.0f;
            npc.method_6925(new class_2379(-10 + arm, 0, 6));
            npc.method_6910(new class_2379(-10 - arm, 0, -6));
            float leg = class_3532.method_15374(poseTick * 0.20f + 1.5707964f) * 16.0f;
            npc.method_6926(new class_2379(6 + leg, 0, 0));
            npc.method_6909(new class_2379(6 - leg, 0, 0));

            // particles
            if (age % 12 == 0) {
                // On every 12th tick (age 12, 24, ...), two particles appear at a point within 0.6
                // of the stand horizontally and 1.4 to 1.7 above its y.
                var rnd = level.method_8409();
                double x = npc.method_23317() + (rnd.method_43058() - 0.5) * 1.2;
                double y = npc.method_23318() + 1.4 + rnd.method_43058() * 0.3;
                double z = npc.method_23321() + (rnd.method_43058() - 0.5) * 1.2;
                level.method_14199(class_2398.field_11224, x, y, z, 2, 0.0, 0.0, 0.0, 0.0);
            }


            // Every 160 ticks (age 160, 320, ...) the sound is sent again, which also reaches
            // players who came into range since the last play.
            if (age % 160 == 0) {
                startOrRestartMusic();
            }

            return true;
        }

        /**
         * Sends the sound only to players who are within radius at this moment. Squared distance
         * is compared with radius squared, so radius 32 admits players up to 1024 squared units
         * away. Does nothing when the stand or the server is missing.
         */
        void startOrRestartMusic() {
            class_1531 npc = npc();
            if (npc == null) return;

            double x = npc.method_23317();
            double y = npc.method_23318();
            double z = npc.method_23321();


            var server = level.method_8503();
            if (server == null) return;
            var silentSource = server.method_3739().method_9217();

            for (class_3222 p : level.method_18456()) {
                if (p.method_5858(npc) <= radius * radius) {
                    // Builds a playsound command with the record category, the player's name as
                    // target, the stand's coordinates, volume 1, pitch 1 and minimum volume 0.
                    String cmd = "playsound " + soundId + " " + categoryToArgument(class_3419.field_15247) + " " + p.method_5820() + " " + x + " " + y + " " + z + " 1 1 0";
                    server.method_3734().method_44252(silentSource, cmd);
                }
            }
        }

        /**
         * Only players who are within radius right now get a stopsound, and those who walked out
         * of range get none. If the stand can't be found, no stopsound is sent, but the chunk is
         * still released.
         */
        void stopAndCleanup() {
            class_1531 npc = npc();

            var server = level.method_8503();

            if (server != null) {
                var silentSource = server.method_3739().method_9217();
                if (npc != null) {
                    for (class_3222 p : level.method_18456()) {
                        if (p.method_5858(npc) <= radius * radius) {
                            String cmd = "stopsound " + p.method_5820() + " "
                                + categoryToArgument(class_3419.field_15247)
                                + " " + soundId;
                            server.method_3734().method_44252(silentSource, cmd);
                        }
                    }
                }
            }

            if (npc != null) {
                npc.method_31472();
            }
            // The chunk is released last, after the stand has been removed, and only when this
            // concert was the one that forced it.
            if (forced) level.method_17988(chunk.field_9181, chunk.field_9180, false);
        }

        /**
         * Maps each category to the name the sound commands accept. The switch has no default, so
         * it compiles only while it lists every constant of the enum.
         */
        private static String categoryToArgument(class_3419 category) {
            return switch (category) {
                case field_15250 -> "master";
                case field_15253 -> "music";
                case field_15247 -> "record";
                case field_15252 -> "weather";
                case field_15245 -> "block";
                case field_15251 -> "hostile";
                case field_15254 -> "neutral";
                case field_15248 -> "player";
                case field_15256 -> "ambient";
                case field_15246 -> "voice";
            };
        }

    }
}
