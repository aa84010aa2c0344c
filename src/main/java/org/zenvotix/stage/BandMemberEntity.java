/*
 * Defines a stage band member entity whose role, song index and playing flag live in three tracked
 * keys, with defaults set in method_5693, while its songTick counter is a plain field. startSong
 * and stopPlaying write those keys and reset songTick, and method_5773 advances songTick while a
 * song runs. getCurrentAnimationKey combines the song and role into a string key. method_5652 and
 * method_5749 copy all four values to and from a tag under fixed names.
 */
package org.zenvotix.stage;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1314;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

public class BandMemberEntity extends class_1314 {

    public enum BandRole {
        SINGER,
        GUITAR,
        BASS,
        DRUMS,
        KEYBOARD
    }

    /**
     * Role is stored as the enum ordinal, so reordering BandRole changes what saved or synced
     * numbers mean.
     */
    private static final class_2940<Integer> DATA_ROLE =
            class_2945.method_12791(BandMemberEntity.class, class_2943.field_13327);

    private static final class_2940<Integer> DATA_SONG =
            class_2945.method_12791(BandMemberEntity.class, class_2943.field_13327);

    private static final class_2940<Boolean> DATA_PLAYING =
            class_2945.method_12791(BandMemberEntity.class, class_2943.field_13323);

    /**
     * Counts calls to method_5773 since the current song started; it is not a tracked key, so only
     * the side where field_9236 is false advances it, and it is saved under SongTick.
     */
    private int songTick = 0;

    public BandMemberEntity(class_1299<? extends BandMemberEntity> type, class_1937 level) {
        super(type, level);
        this.method_5971();
    }

    /**
     * Builds the attribute set from class_1308.method_26828 with three values overridden: 20.0,
     * 0.0 and 1.0.
     */
    public static class_5132.class_5133 createAttributes() {
        return class_1308.method_26828()
                .method_26868(class_5134.field_23716, 20.0)
                .method_26868(class_5134.field_23719, 0.0)
                .method_26868(class_5134.field_23718, 1.0);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // Defaults are role ordinal 0 (SINGER), song 0 and not playing, which
        // getCurrentAnimationKey maps to band_idle.
        builder.method_56912(DATA_ROLE, BandRole.SINGER.ordinal());
        builder.method_56912(DATA_SONG, 0);
        builder.method_56912(DATA_PLAYING, false);
    }

    @Override
    protected void method_5959() {
        this.field_6201.method_6277(1, new class_1361(this, class_1657.class, 6.0f));
        this.field_6201.method_6277(2, new class_1376(this));
    }

    @Override
    public void method_5773() {
        super.method_5773();

        // Counting is skipped when field_9236 is true; a running song increments the counter on
        // each call, and a stop or song 0 resets it to 0, so getSongTick starts again from 0 for
        // the next song.
        if (!this.method_37908().field_9236) {
            if (isPlaying() && getCurrentSong() > 0) {
                songTick++;
            } else {
                songTick = 0;
            }
        }
    }

    public int getSongTick() {
        return songTick;
    }

    public void setRole(BandRole role) {
        this.field_6011.method_12778(DATA_ROLE, role.ordinal());
    }

    /**
     * Falls back to SINGER when the stored ordinal is out of range, for example a value of 7 read
     * back from a tag.
     */
    public BandRole getRole() {
        int idx = this.field_6011.method_12789(DATA_ROLE);
        BandRole[] values = BandRole.values();
        if (idx < 0 || idx >= values.length) {
            return BandRole.SINGER;
        }
        return values[idx];
    }

    public void startSong(int songIndex) {
        // Clamps to 0..2, so -3 becomes 0 and 5 becomes 2; index 0 also sets the playing flag
        // false, so startSong(0) acts like stopPlaying.
        if (songIndex < 0) songIndex = 0;
        if (songIndex > 2) songIndex = 2;

        this.field_6011.method_12778(DATA_SONG, songIndex);
        this.field_6011.method_12778(DATA_PLAYING, songIndex != 0);
        this.songTick = 0;

        // The debug line goes only to the first listed player whose method_5739 value to this
        // entity is below 10, and only when field_9236 is false; the index is copied into a final
        // local so the lambda can read it.
        if (!this.method_37908().field_9236) {
            int finalSongIndex = songIndex;
            method_37908().method_18456().stream()
                    .filter(p -> p.method_5739(this) < 10.0F)
                    .findFirst()
                    .ifPresent(p -> p.method_43496(
                            class_2561.method_43470("[StageDebug] " + getRole() + " -> song " + finalSongIndex)
                    ));
        }
    }

    public void stopPlaying() {
        this.field_6011.method_12778(DATA_SONG, 0);
        this.field_6011.method_12778(DATA_PLAYING, false);
        this.songTick = 0;
    }

    public int getCurrentSong() {
        return this.field_6011.method_12789(DATA_SONG);
    }

    public boolean isPlaying() {
        return this.field_6011.method_12789(DATA_PLAYING);
    }

    public String getCurrentAnimationKey() {
        // Both conditions are checked because a loaded tag can restore playing true together with
        // song 0.
        if (!isPlaying() || getCurrentSong() == 0) {
            return "band_idle";
        }

        // Song 2 with role DRUMS gives song2_drums; a song value outside 0..2, which only a loaded
        // tag can set, gives a key such as idle_bass.
        String songPrefix = switch (getCurrentSong()) {
            case 1 -> "song1";
            case 2 -> "song2";
            default -> "idle";
        };

        String rolePart = switch (getRole()) {
            case SINGER -> "singer";
            case GUITAR -> "guitar";
            case BASS -> "bass";
            case DRUMS -> "drums";
            case KEYBOARD -> "keyboard";
        };

        return songPrefix + "_" + rolePart;
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        // These key names must match the ones read back in method_5749.
        tag.method_10569("Role", this.field_6011.method_12789(DATA_ROLE));
        tag.method_10569("Song", this.field_6011.method_12789(DATA_SONG));
        tag.method_10556("Playing", this.field_6011.method_12789(DATA_PLAYING));
        tag.method_10569("SongTick", this.songTick);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // Each key is read only if present, so a missing key keeps the value already held, such as
        // the defaults from method_5693; values are stored without clamping, leaving getRole and
        // getCurrentAnimationKey to handle out-of-range numbers.
        if (tag.method_10545("Role")) {
            int roleIdx = tag.method_10550("Role");
            this.field_6011.method_12778(DATA_ROLE, roleIdx);
        }
        if (tag.method_10545("Song")) {
            this.field_6011.method_12778(DATA_SONG, tag.method_10550("Song"));
        }
        if (tag.method_10545("Playing")) {
            this.field_6011.method_12778(DATA_PLAYING, tag.method_10577("Playing"));
        }
        if (tag.method_10545("SongTick")) {
            this.songTick = tag.method_10550("SongTick");
        }
    }

    /**
     * These four overrides replace the inherited behaviour with a constant false or an empty body.
     */
    @Override public boolean method_5810() { return false; }
    @Override protected void method_6087(class_1297 entity) {}
    @Override protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {}
    @Override public boolean method_5643(class_1282 source, float amount) { return false; }
}
