/*
 * Spawns and controls the band entities. spawnBand places five members at fixed world coordinates,
 * while spawnBandAt lays them out relative to a centre block and a direction. Both create members
 * through spawnMember, which assigns the role and resets the song state before adding the entity.
 * playSongA, playSongB and stopSongs act only on what getNearbyBand finds in a box around the
 * player, so members spawned elsewhere are left alone.
 */
package org.zenvotix.stage;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.zenvotix.ModEntities;

public class StageBandManager {

    // Kapela na pevných stage souřadnicích
    public static void spawnBand(class_3222 player) {
        class_3218 level = player.method_51469();

        // All five members get the same facing, so their yaw comes from field_11039 whichever way
        // the player looks.
        class_2350 facing = class_2350.field_11039;

        // These fractional coordinates are used as given, because the double overload of
        // spawnMember adds no half-block offset.
        spawnMember(level, -107.7, 67.0, -409.5, facing, BandMemberEntity.BandRole.SINGER);
        spawnMember(level, -94.45, 67.5, -409.5, facing, BandMemberEntity.BandRole.DRUMS);
        spawnMember(level, -97.0, 67.0, -404.0, facing, BandMemberEntity.BandRole.GUITAR);
        spawnMember(level, -97.0, 67.0, -413.0, facing, BandMemberEntity.BandRole.BASS);
        spawnMember(level, -97.0, 67.0, -409.0, facing, BandMemberEntity.BandRole.KEYBOARD);

        player.method_43496(class_2561.method_43470("[Stage] Kapela spawnuta na pevné stage souřadnice."));
    }

    /**
     * Postaví kapelu kolem center podle facing.
     */
    public static void spawnBandAt(class_3218 level, class_2338 center, class_2350 facing) {
        // The public overload passes no target and false, so no chat message is sent.
        spawnBandAt(level, center, facing, null, false);
    }

    private static void spawnBandAt(class_3218 level, class_2338 center, class_2350 facing, class_3222 messageTarget, boolean sendMessage) {

        // Zpěvák uprostřed, kytara vpravo, bass vlevo, bicí vzadu, keys vpravo vzadu
        class_2350 left = facing.method_10160();
        class_2350 right = facing.method_10170();

        class_2338 singerPos = center;                       // uprostřed
        class_2338 guitarPos = center.method_10079(right, 2);    // 2 bloky doprava
        class_2338 bassPos   = center.method_10079(left, 2);     // 2 bloky doleva
        class_2338 drumsPos  = center.method_10079(facing.method_10153(), 2); // 2 bloky dozadu
        class_2338 keysPos   = center.method_10079(right, 3).method_10079(facing.method_10153(), 1); // 3 doprava, 1 dozadu

        spawnMember(level, singerPos, facing, BandMemberEntity.BandRole.SINGER);
        spawnMember(level, guitarPos, facing, BandMemberEntity.BandRole.GUITAR);
        spawnMember(level, bassPos, facing, BandMemberEntity.BandRole.BASS);
        spawnMember(level, drumsPos, facing, BandMemberEntity.BandRole.DRUMS);
        spawnMember(level, keysPos, facing, BandMemberEntity.BandRole.KEYBOARD);

        if (sendMessage && messageTarget != null) {
            messageTarget.method_43496(class_2561.method_43470("[Stage] Kapela spawnuta."));
        }
    }

    private static void spawnMember(class_3218 level, class_2338 pos, class_2350 facing, BandMemberEntity.BandRole role) {
        // A null result from method_5883 skips this member silently, so fewer than five members
        // may appear.
        BandMemberEntity entity = ModEntities.BAND_MEMBER.method_5883(level);
        if (entity == null) return;

        // Adding 0.5 centres the member on the block: pos (-108, 67, -410) becomes (-107.5, 67.0,
        // -409.5).
        double x = pos.method_10263() + 0.5;
        double y = pos.method_10264(); // feet Y
        double z = pos.method_10260() + 0.5;

        // Yaw comes from facing.method_10144() and pitch is 0; the role is set and stopPlaying
        // clears the song and flag before method_8649 adds the entity, so it starts out idle.
        entity.method_5808(x, y, z, facing.method_10144(), 0.0f);
        entity.setRole(role);
        entity.stopPlaying();
        level.method_8649(entity);
    }

    private static void spawnMember(class_3218 level, double x, double y, double z, class_2350 facing, BandMemberEntity.BandRole role) {
        BandMemberEntity entity = ModEntities.BAND_MEMBER.method_5883(level);
        if (entity == null) return;

        entity.method_5808(x, y, z, facing.method_10144(), 0.0f);
        entity.setRole(role);
        entity.stopPlaying();
        level.method_8649(entity);
    }

    public static void playSongA(class_3222 player) {
        List<BandMemberEntity> band = getNearbyBand(player);
        // Each member found gets song 1, and the message reports the count even when it is zero.
        for (BandMemberEntity e : band) {
            e.startSong(1);
        }
        player.method_43496(class_2561.method_43470("[Stage] Song A – nalezeno " + band.size() + " členů kapely, pouštím song 1."));
    }

    public static void playSongB(class_3222 player) {
        List<BandMemberEntity> band = getNearbyBand(player);
        for (BandMemberEntity e : band) {
            e.startSong(2);
        }
        player.method_43496(class_2561.method_43470("[Stage] Song B – nalezeno " + band.size() + " členů kapely, pouštím song 2."));
    }

    public static void stopSongs(class_3222 player) {
        List<BandMemberEntity> band = getNearbyBand(player);
        int count = 0;
        for (BandMemberEntity e : band) {
            // Each member is removed through method_31472 instead of stopPlaying, and the count
            // reports how many were removed.
            e.method_31472();
            count++;
        }
        player.method_43496(class_2561.method_43470("[Stage] Stop – despawnuto " + count + " členů kapely."));
    }

    private static List<BandMemberEntity> getNearbyBand(class_3222 player) {
        class_3218 level = player.method_51469();
        // The box reaches 30 blocks each way horizontally and 10 vertically: for a player at (0,
        // 70, 0) it runs from (-30, 60, -30) to (30, 80, 30), so it is square, not round.
        double r = 30.0;
        class_238 box = new class_238(
                player.method_23317() - r, player.method_23318() - 10.0, player.method_23321() - r,
                player.method_23317() + r, player.method_23318() + 10.0, player.method_23321() + r
        );
        return level.method_18467(BandMemberEntity.class, box);
    }
}
