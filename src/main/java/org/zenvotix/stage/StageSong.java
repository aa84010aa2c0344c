/*
 * Lists the two concert songs, each with a string id sent in payloads and a radius of 120 that
 * selects which players receive the song state.
 */
package org.zenvotix.stage;

import net.minecraft.class_2960;

public enum StageSong {
    SONG_A("concert.song_a", 120.0),
    SONG_B("concert.song_b", 120.0);

    private final String id;
    private final double radius;

    StageSong(String id, double radius) {
        this.id = id;
        this.radius = radius;
    }

    public String id() {
        return id;
    }

    public double radius() {
        return radius;
    }

    /**
     * The id is paired with the namespace "zenvotix".
     */
    public class_2960 soundEventId() {
        return class_2960.method_60655("zenvotix", id);
    }

    /**
     * Unknown ids, including null, fall back to SONG_A, so concert.song_c returns SONG_A and
     * callers never get null.
     */
    public static StageSong fromId(String id) {
        for (var s : values()) {
            if (s.id.equals(id)) return s;
        }
        return SONG_A;
    }
}
