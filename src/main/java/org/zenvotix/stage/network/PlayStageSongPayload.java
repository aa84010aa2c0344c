/*
 * Sends a song id, a class_2338 center and a playing flag across the network under the
 * zenvotix:play_stage_song id. A hand-written codec writes and reads those three fields in a fixed
 * order.
 */
package org.zenvotix.stage.network;

import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record PlayStageSongPayload(String songId, class_2338 center, boolean playing) implements class_8710 {
    public static final class_2960 ID = class_2960.method_60655("zenvotix", "play_stage_song");
    public static final class_8710.class_9154<PlayStageSongPayload> TYPE = new class_8710.class_9154<>(ID);

    /**
     * decode reads the string, then the center, then the boolean, which is the same order encode
     * writes them; changing one side without the other would misread every field after the change.
     */
    public static final class_9139<class_2540, PlayStageSongPayload> CODEC = new class_9139<>() {
        @Override
        public PlayStageSongPayload decode(class_2540 buf) {
            String songId = buf.method_19772();
            class_2338 center = buf.method_10811();
            boolean playing = buf.readBoolean();
            return new PlayStageSongPayload(songId, center, playing);
        }

        @Override
        public void encode(class_2540 buf, PlayStageSongPayload payload) {
            buf.method_10814(payload.songId());
            buf.method_10807(payload.center());
            buf.method_52964(payload.playing());
        }
    };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        // Returns the shared TYPE instance, so every payload of this record reports the same id.
        return TYPE;
    }
}
