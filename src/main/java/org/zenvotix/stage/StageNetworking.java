/*
 * Sends the stage payloads from the server to players: one opens the GUI, the other carries a song
 * id, an emitter block position and a playing flag. The static REGISTERED flag makes payload
 * registration run only once. Every send path calls registerTypesOnce first, so callers need not
 * arrange the order.
 */
package org.zenvotix.stage;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.zenvotix.stage.network.OpenStageGuiPayload;
import org.zenvotix.stage.network.PlayStageSongPayload;

public final class StageNetworking {

    private StageNetworking() {}

    private static boolean REGISTERED = false;

    /** Registrace payload typů (jen jednou). */
    public static void registerTypesOnce() {
        if (REGISTERED) return;
        REGISTERED = true;
        PayloadTypeRegistry.playS2C().register(OpenStageGuiPayload.TYPE, OpenStageGuiPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PlayStageSongPayload.TYPE, PlayStageSongPayload.CODEC);
    }

    public static void sendOpenGui(class_3222 player) {
        registerTypesOnce();
        ServerPlayNetworking.send(player, new OpenStageGuiPayload());
    }

    public static void sendSongState(class_3222 player, StageSong song, class_2338 emitter, boolean playing) {
        registerTypesOnce();
        ServerPlayNetworking.send(player, new PlayStageSongPayload(song.id(), emitter, playing));
    }

    public static void broadcastSongStateAround(class_3222 source, StageSong song, boolean playing, double maxDistance) {
        registerTypesOnce();

        MinecraftServer server = source.field_13995;
        class_2338 center = source.method_24515();
        // Comparing against the squared radius avoids a square root, so a radius of 120 gives
        // 14400.
        double maxDistSq = maxDistance * maxDistance;

        for (class_3222 p : server.method_3760().method_14571()) {
            // Players whose method_37908 is a different object are skipped, however close their
            // coordinates are.
            if (p.method_37908() != source.method_37908()) continue;
            if (p.method_5858(source) <= maxDistSq) {
                sendSongState(p, song, center, playing);
            }
        }
    }
}
