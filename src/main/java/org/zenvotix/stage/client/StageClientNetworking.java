/*
 * Client receivers for two server payloads: one opens StageControlScreen, the other starts or
 * stops the stage song. init registers the payload types first because both receivers are keyed by
 * those types.
 */
package org.zenvotix.stage.client;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;

import org.zenvotix.stage.StageNetworking;
import org.zenvotix.stage.StageSong;
import org.zenvotix.stage.network.OpenStageGuiPayload;
import org.zenvotix.stage.network.PlayStageSongPayload;

public final class StageClientNetworking {
    private StageClientNetworking() {}

    public static void init() {
        // zaregistruj packet typy (jen jednou)
        StageNetworking.registerTypesOnce();

        // =========================
        //  A) OpenGUI packet
        // =========================
        ClientPlayNetworking.registerGlobalReceiver(OpenStageGuiPayload.TYPE, (payload, context) -> {
            context.client().execute(() -> {
                class_310 mc = context.client();
                mc.method_1507(new StageControlScreen());
            });
        });

        // =========================
        //  B) Play song packet
        // =========================
        ClientPlayNetworking.registerGlobalReceiver(PlayStageSongPayload.TYPE, (payload, context) -> {
            // The song is resolved from its id at receipt, before the work is queued.
            StageSong song = StageSong.fromId(payload.songId());

            context.client().execute(() -> {
                // When playing is true, start runs; it returns early when field_1687 is null and
                // otherwise stops the previous song first. When false, the current song only
                // stops.
                if (payload.playing()) {
                    StageSongSoundInstance.start(song, payload.center());
                } else {
                    StageSongSoundInstance.stopCurrent();
                }
            });
        });
    }
}
