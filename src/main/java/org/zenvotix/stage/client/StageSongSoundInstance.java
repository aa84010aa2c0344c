package org.zenvotix.stage.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_746;

import org.zenvotix.stage.StageSong;

/**
 * Only one instance plays at a time. CURRENT holds it, and start and stopCurrent stop it before it
 * is replaced or cleared.
 */
@Environment(EnvType.CLIENT)
public class StageSongSoundInstance extends class_1101 {

    // Jen jedna písnička v jeden moment
    private static StageSongSoundInstance CURRENT = null;

    /**
     * Zastaví aktuální (pokud běží) a zahraje novou.
     */
    public static void start(StageSong song, class_2338 center) {
        class_310 mc = class_310.method_1551();

        // Without a loaded world this returns before stopping anything, so a song already playing
        // keeps playing.
        if (mc.field_1687 == null) return;

        // zastav aktuální píseň, pokud běží
        stopCurrentInternal();

        // vytvoř novou
        CURRENT = new StageSongSoundInstance(song);
        mc.method_1483().method_4873(CURRENT);
    }

    /**
     * Zastaví aktuálně běžící píseň (pokud nějaká běží).
     */
    public static void stopCurrent() {
        stopCurrentInternal();
    }

    private static void stopCurrentInternal() {
        if (CURRENT != null) {
            // Stopping sets the flag and mutes the instance. A stopped instance never resumes, and
            // a later start creates a new one.
            CURRENT.markStopped();
            CURRENT = null;
        }
    }

    // Pozice "reproduktorů" ve 3D
    private static final class_2338 SPEAKER_LEFT  = new class_2338(-112, 70, -408);
    private static final class_2338 SPEAKER_RIGHT = new class_2338(-136, 70, -409);

    // Prostorové konstanty
    private static final double FULL_VOLUME_DISTANCE = 50.0;
    private static final double MAX_DISTANCE         = 180.0;

    private final class_310 mc = class_310.method_1551();
    private final StageSong song;
    private boolean stopped = false;

    /**
     * The sound starts at the left speaker's block center at full volume until the first tick
     * moves it.
     */
    public StageSongSoundInstance(StageSong song) {
        super(resolveSound(song), class_3419.field_15247, class_1113.method_43221());

        this.song = song;

        // Loopovaná dudnající kapela
        this.field_5446 = true;
        this.field_5451 = 0;

        // Výchozí pozice = levý reproduktor
        this.field_5439 = SPEAKER_LEFT.method_10263() + 0.5;
        this.field_5450 = SPEAKER_LEFT.method_10264() + 0.5;
        this.field_5449 = SPEAKER_LEFT.method_10260() + 0.5;

        this.field_5442 = 1.0F;
        this.field_5441 = 1.0F;
    }

    /** Nastavíme flag, že se má instance ukončit */
    public void markStopped() {
        this.stopped = true;
        this.field_5442 = 0.0F;
    }

    @Override
    public boolean method_26273() {
        // Hraje, dokud nebylo požádáno o zastavení
        return !stopped;
    }

    @Override
    public void method_16896() {
        // Stopped instances skip every update, so volume stays 0.
        if (stopped) {
            return;
        }

        class_746 player = this.mc.field_1724;
        // If the player is missing, removed or in a different world than the loaded one, the song
        // stops for good rather than pausing.
        if (player == null || player.method_31481()) {
            markStopped();
            return;
        }

        if (this.mc.field_1687 == null || this.mc.field_1687 != player.method_37908()) {
            markStopped();
            return;
        }

        double px = player.method_23317();
        double py = player.method_23318();
        double pz = player.method_23321();

        // Vyber nejbližší reproduktor
        DistanceInfo leftInfo  = distanceToSpeaker(px, py, pz, SPEAKER_LEFT);
        DistanceInfo rightInfo = distanceToSpeaker(px, py, pz, SPEAKER_RIGHT);

        // The speaker is picked by weighted distance, and a tie goes to the left one. The source
        // jumps to the nearer speaker every tick.
        DistanceInfo nearest = leftInfo.effectiveDistance <= rightInfo.effectiveDistance
                ? leftInfo : rightInfo;

        // Reproduktor jako zdroj zvuku
        this.field_5439 = nearest.pos.method_10263() + 0.5;
        this.field_5450 = nearest.pos.method_10264() + 0.5;
        this.field_5449 = nearest.pos.method_10260() + 0.5;

        double dist = nearest.effectiveDistance;

        // --- 1) Základní hlasitost podle vzdálenosti ---
        float baseVolume;
        // Volume falls off linearly from 50 to 180 blocks. At an effective distance of 115, t =
        // 65/130 = 0.5, so base volume is 0.5.
        if (dist <= FULL_VOLUME_DISTANCE) {
            baseVolume = 1.0F;
        } else if (dist >= MAX_DISTANCE) {
            baseVolume = 0.0F;
        } else {
            double t = (dist - FULL_VOLUME_DISTANCE) / (MAX_DISTANCE - FULL_VOLUME_DISTANCE);
            if (t < 0.0) t = 0.0;
            if (t > 1.0) t = 1.0;
            baseVolume = (float) (1.0 - t); // 1 → 0
        }

        // --- 2) Výraznější vertikální útlum ---
        // -10..10 = plný volume
        // 10..20  = lineární pokles na 0.5
        // >20     = konstantní 0.5
        float verticalMul = computeVerticalMultiplier(nearest.rawDy);

        // --- 3) Směrový útlum ---
        float directionalMul = computeDirectionalMultiplier(nearest.rawDx, nearest.rawDz);

        // --- 4) Výsledná hlasitost ---
        float finalVolume = baseVolume * verticalMul * directionalMul;

        // Each factor already lies within 0..1. For example, effective distance 115, 15 blocks up
        // and straight toward +X gives 0.5 × 0.75 × 0.5 = 0.1875.
        if (finalVolume < 0.0F) finalVolume = 0.0F;
        if (finalVolume > 1.0F) finalVolume = 1.0F;

        this.field_5442 = finalVolume;
    }

    // ===== pomocné struktury a výpočty =====

    private static class DistanceInfo {
        final class_2338 pos;
        final double effectiveDistance;
        final double rawDx;
        final double rawDy;
        final double rawDz;

        DistanceInfo(class_2338 pos, double effectiveDistance,
                     double rawDx, double rawDy, double rawDz) {
            this.pos = pos;
            this.effectiveDistance = effectiveDistance;
            this.rawDx = rawDx;
            this.rawDy = rawDy;
            this.rawDz = rawDz;
        }
    }

    /**
     * Effective distance weights height by 0.7, so a listener 10 blocks straight above counts as 7
     * blocks away. Raw offsets are kept so the vertical and directional factors use unweighted
     * values.
     */
    private static DistanceInfo distanceToSpeaker(double px, double py, double pz, class_2338 speaker) {
        double sx = speaker.method_10263() + 0.5;
        double sy = speaker.method_10264() + 0.5;
        double sz = speaker.method_10260() + 0.5;

        double dx = px - sx;
        double dy = py - sy;
        double dz = pz - sz;

        // vertikální offset méně důležitý z hlediska délky
        double weightedDy = dy * 0.7;

        double dist = Math.sqrt(dx * dx + weightedDy * weightedDy + dz * dz);

        return new DistanceInfo(speaker, dist, dx, dy, dz);
    }

    /**
     * Vertikální útlum se silnějším efektem:
     * - do ±10 bloků plný volume (1.0)
     * - mezi 10 a 20 bloky lineárně klesá z 1.0 na 0.5
     * - přes 20 bloků výš nebo níž konstantně 0.5
     */
    private static float computeVerticalMultiplier(double dy) {
        double ady = Math.abs(dy);

        // bez výraznějšího efektu pod 10 bloky
        if (ady <= 10.0) {
            return 1.0F;
        }

        // od 20 bloků dál je to už "na druhém patře" - výrazně ztlumeno
        if (ady >= 20.0) {
            return 0.5F;
        }

        // mezi 10 a 20 pokles z 1.0 na 0.5
        double t = (ady - 10.0) / 10.0; // 0..1
        double mul = 1.0 - 0.5 * t;     // 1.0..0.5
        return (float) mul;
    }

    /**
     * Směrový útlum v rovině XZ:
     * - posluchač ve směru -X od reproduktoru = plná hlasitost (1.0)
     * - posluchač ve směru +X od reproduktoru = 0.5
     */
    private static float computeDirectionalMultiplier(double dx, double dz) {
        double len = Math.sqrt(dx * dx + dz * dz);
        // A listener directly above or below the speaker has no horizontal direction. Returning
        // full volume avoids dividing by zero.
        if (len < 0.0001) return 1.0F;

        double nx = dx / len;
        double nz = dz / len;

        // kosinus úhlu mezi směrem k posluchači a osou -X
        double cos = -1.0 * nx + 0.0 * nz;
        if (cos > 1.0) cos = 1.0;
        if (cos < -1.0) cos = -1.0;

        // mapuj do multiplieru 0.5..1.0
        double mul = 0.75 + 0.25 * cos;

        if (mul < 0.5) mul = 0.5;
        if (mul > 1.0) mul = 1.0;

        return (float) mul;
    }

    private static class_3414 resolveSound(StageSong song) {
        return class_3414.method_47908(song.soundEventId());
    }
}
