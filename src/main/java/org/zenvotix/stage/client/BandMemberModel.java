/*
 * Poses each band member every frame from the entity's animation key. method_17087 first zeroes
 * the rotations of every part, then adds a slow bob, then hands off either to the idle pose or to
 * one of the two song methods, chosen by the key's prefix. Each song method turns age into a beat
 * phase from its tempo and derives sine waves at several multiples of the beat. Its switch on the
 * full key then writes a pose for one instrument. All steps write the same inherited part fields
 * in order within one call, so later steps overwrite or add to earlier ones.
 */
package org.zenvotix.stage.client;

import net.minecraft.class_572;
import net.minecraft.class_630;

import org.zenvotix.stage.BandMemberEntity;

public class BandMemberModel extends class_572<BandMemberEntity> {

    /**
     * Tempos in beats per minute. Dividing by 60 gives beats per second, so 120 yields 2 and 138
     * yields 2.3.
     */
    private static final float SONG1_BPM = 120.0f;
    private static final float SONG2_BPM = 138.0f;

    public BandMemberModel(class_630 root) {
        super(root);
    }

    /**
     * Passes zero for limbSwing and limbSwingAmount to the parent, so those inputs stay fixed
     * whatever the entity does; only ageInTicks and the two head angles reach it as given.
     */
    @Override
    public void method_17087(BandMemberEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.method_17087(entity, 0.0f, 0.0f, ageInTicks, netHeadYaw, headPitch);

        // Reset všech těl do neutral pozice
        this.field_3391.field_3654 = 0.0f;   // body pitch
        this.field_3391.field_3675 = 0.0f;   // body yaw
        this.field_3391.field_3674 = 0.0f;   // body roll

        // Head angles arrive in degrees and are converted to radians; for example, headPitch 90
        // becomes about 1.571.
        this.field_3398.field_3654 = headPitch * ((float) Math.PI / 180.0f);
        this.field_3398.field_3675 = netHeadYaw * ((float) Math.PI / 180.0f);
        this.field_3398.field_3674 = 0.0f;   // head roll

        this.field_3401.field_3654  = 0.0f;  // right arm pitch
        this.field_3401.field_3675  = 0.0f;  // right arm yaw
        this.field_3401.field_3674  = 0.0f;  // right arm roll

        this.field_27433.field_3654 = 0.0f;  // left arm pitch
        this.field_27433.field_3675 = 0.0f;  // left arm yaw
        this.field_27433.field_3674 = 0.0f;  // left arm roll

        this.field_3392.field_3654 = 0.0f;   // right leg pitch
        this.field_3392.field_3675 = 0.0f;   // right leg yaw
        this.field_3392.field_3674 = 0.0f;   // right leg roll

        this.field_3397.field_3654 = 0.0f;   // left leg pitch
        this.field_3397.field_3675 = 0.0f;   // left leg yaw
        this.field_3397.field_3674 = 0.0f;   // left leg roll

        // Základní "life-like" bobbing
        float bob = (float) Math.sin(ageInTicks * 0.05F) * 0.05F;
        // bob spans ±0.05 with a period of 2π/0.05, about 126 ticks, so the body gets at most
        // ±0.015 and the head ±0.01. Song cases that assign field_3391.field_3654 outright discard
        // the body share.
        this.field_3391.field_3654 += bob * 0.3F;
        this.field_3398.field_3654 += bob * 0.2F;

        // Any key that is neither band_idle nor prefixed song1_ or song2_ falls through to the
        // idle pose at the end.
        String anim = entity.getCurrentAnimationKey();

        if ("band_idle".equals(anim)) {
            applyIdlePose(ageInTicks);
            return;
        }

        // Song methods work in seconds at 20 ticks per second, so ageInTicks 30 gives 1.5.
        float seconds = ageInTicks / 20.0f;

        if (anim.startsWith("song1_")) {
            applySong1Pose(anim, seconds);
        } else if (anim.startsWith("song2_")) {
            applySong2Pose(anim, seconds);
        } else {
            applyIdlePose(ageInTicks);
        }
    }

    // ======================= IDLE POSE =======================

    private void applyIdlePose(float ageInTicks) {
        // sway spans ±0.05 over about 78.5 ticks (2π/0.08). Body yaw adds to the reset value,
        // while the arms are assigned mirrored: at sway 0.05, field_3401 gets -0.15 and
        // field_27433 gets -0.25.
        float sway = (float) Math.sin(ageInTicks * 0.08F) * 0.05F;

        this.field_3391.field_3675 += sway * 0.4F;

        this.field_3401.field_3654 = -0.20F + sway; // pravá
        this.field_27433.field_3654 = -0.20F - sway; // levá

        // Both legs use the same wave, but the second is offset by half a cycle, so the two have
        // opposite signs within ±0.05.
        this.field_3392.field_3654 = 0.05F * (float) Math.sin(ageInTicks * 0.15F);
        this.field_3397.field_3654 = 0.05F * (float) Math.sin(ageInTicks * 0.15F + Math.PI);
    }

    // ======================= SONG 1 =======================

    private void applySong1Pose(String anim, float seconds) {
        // At 120 BPM the phase advances 2 per second. For example, ageInTicks 5 gives seconds 0.25
        // and beatPhase 0.5, so mainBeat sin(π)=0, halfBeat sin(π/2)=1, quarterBeat sin(2π)=0 and
        // subBeat sin(π/4)≈0.707.
        float beatPhase = seconds * (SONG1_BPM / 60.0f);

        // mainBeat makes one sine cycle per beat (0.5 s here), halfBeat one per two beats,
        // quarterBeat two per beat and subBeat one per four beats. All stay within -1..1.
        float mainBeat   = (float) Math.sin(beatPhase * (2.0F * (float) Math.PI));
        float halfBeat   = (float) Math.sin(beatPhase * (float) Math.PI);
        float quarterBeat = (float) Math.sin(beatPhase * (4.0F * (float) Math.PI));
        float subBeat    = (float) Math.sin(beatPhase * ((float) Math.PI * 0.5F));

        // Each case assigns its rotations outright, replacing the reset and bob values of the
        // parts it names. The head is untouched here, so it keeps the head angles plus bob.
        switch (anim) {
            // With the example above, body yaw becomes 0.05, field_3401 roll 0.10, field_27433
            // pitch -0.40 and field_3392 pitch about 0.177.
            case "song1_singer" -> {
                this.field_3391.field_3675 = 0.05F * halfBeat;
                this.field_3391.field_3654 = 0.10F * mainBeat;

                this.field_3401.field_3654 = -1.40F;
                this.field_3401.field_3675 =  0.20F;
                this.field_3401.field_3674 =  0.10F * halfBeat;

                this.field_27433.field_3654 = -0.40F + 0.60F * mainBeat;
                this.field_27433.field_3675 = -0.30F;
                this.field_27433.field_3674 =  0.20F * mainBeat;

                this.field_3392.field_3654 =  0.25F * subBeat;
                this.field_3397.field_3654 = -0.25F * subBeat;
            }

            case "song1_guitar" -> {
                this.field_3391.field_3675 = 0.15F * halfBeat;
                this.field_3391.field_3654 = 0.05F;

                this.field_27433.field_3654 = -1.10F;
                this.field_27433.field_3675 = -0.60F;
                this.field_27433.field_3674 = -0.20F;

                // One full swing of field_3401 pitch per beat, between -1.60 and 0.40.
                this.field_3401.field_3654 = -0.60F - 1.00F * mainBeat;
                this.field_3401.field_3675 =  0.60F;
                this.field_3401.field_3674 =  0.40F * halfBeat;

                this.field_3392.field_3654 = 0.30F * subBeat;
                this.field_3397.field_3654 = 0.15F * subBeat;
            }

            case "song1_bass" -> {
                this.field_3391.field_3675 = 0.10F * halfBeat;
                this.field_3391.field_3654 = -0.05F;

                this.field_27433.field_3654 = -1.00F;
                this.field_27433.field_3675 = -0.50F;
                this.field_27433.field_3674 = -0.10F;

                this.field_3401.field_3654 = -0.80F - 0.40F * mainBeat;
                this.field_3401.field_3675 =  0.40F;
                this.field_3401.field_3674 =  0.15F * mainBeat;

                this.field_3392.field_3654 = 0.15F * subBeat;
                this.field_3397.field_3654 = 0.10F * subBeat;
            }

            case "song1_drums" -> {
                this.field_3391.field_3654 = 0.05F * halfBeat;

                // The two arm pitches mirror each other around -1.80, ranging from -2.70 to -0.90,
                // so one rises as the other falls. The rolls mirror the same way at quarterBeat's
                // faster rate.
                this.field_3401.field_3654 = -1.80F + 0.90F * mainBeat;
                this.field_3401.field_3675 =  0.30F;
                this.field_3401.field_3674 =  0.20F * quarterBeat;

                this.field_27433.field_3654 = -1.80F - 0.90F * mainBeat;
                this.field_27433.field_3675 = -0.30F;
                this.field_27433.field_3674 = -0.20F * quarterBeat;

                this.field_3392.field_3654 = 0.40F * subBeat;
                // sin(beatPhase·π) is the same wave as halfBeat, so field_3397 cycles twice as
                // fast as field_3392, which follows subBeat.
                this.field_3397.field_3654 = 0.20F * (float) Math.sin(beatPhase * (float) Math.PI);
            }

            case "song1_keyboard" -> {
                this.field_3391.field_3654 = -0.15F;
                this.field_3391.field_3675 = 0.05F * halfBeat;

                // The keyboard arms mirror each other around -1.10 by ±0.20, and both legs follow
                // subBeat identically.
                this.field_3401.field_3654 = -1.10F + 0.20F * quarterBeat;
                this.field_3401.field_3675 =  0.50F;
                this.field_3401.field_3674 =  0.15F * mainBeat;

                this.field_27433.field_3654 = -1.10F - 0.20F * quarterBeat;
                this.field_27433.field_3675 = -0.50F;
                this.field_27433.field_3674 = -0.15F * mainBeat;

                this.field_3392.field_3654 = 0.15F * subBeat;
                this.field_3397.field_3654 = 0.15F * subBeat;
            }

            // Unknown song1_ keys get the idle pose; seconds are multiplied back into ticks
            // because applyIdlePose takes ticks.
            default -> applyIdlePose(seconds * 20.0f);
        }
    }

    // ======================= SONG 2 =======================

    private void applySong2Pose(String anim, float seconds) {
        // At 138 BPM the phase advances 2.3 per second. For example, seconds 1.0 gives beatPhase
        // 2.3, mainBeat ≈ 0.951, halfBeat ≈ 0.809, quarterBeat ≈ -0.588 and subBeat ≈ -0.454.
        float beatPhase = seconds * (SONG2_BPM / 60.0f);

        float mainBeat   = (float) Math.sin(beatPhase * (2.0F * (float) Math.PI));
        float halfBeat   = (float) Math.sin(beatPhase * (float) Math.PI);
        float quarterBeat = (float) Math.sin(beatPhase * (4.0F * (float) Math.PI));
        float subBeat    = (float) Math.sin(beatPhase * ((float) Math.PI * 0.5F));

        switch (anim) {
            case "song2_singer" -> {
                this.field_3391.field_3675 = 0.25F * halfBeat;
                this.field_3391.field_3654 = 0.15F * mainBeat;

                // Added rather than assigned, so the nod rides on the head angle and the bob; at
                // mainBeat 0.951 it adds about 0.238.
                this.field_3398.field_3654 += 0.25F * mainBeat;

                this.field_3401.field_3654 = -1.60F + 0.60F * mainBeat;
                this.field_3401.field_3675 =  0.30F;
                this.field_3401.field_3674 =  0.25F * halfBeat;

                this.field_27433.field_3654 = -0.60F + 0.90F * mainBeat;
                this.field_27433.field_3675 = -0.40F;
                this.field_27433.field_3674 = -0.35F * halfBeat;

                this.field_3392.field_3654 = 0.45F * subBeat;
                this.field_3397.field_3654 = -0.30F * subBeat;
            }

            case "song2_guitar" -> {
                this.field_3391.field_3654 = 0.25F * halfBeat;
                this.field_3391.field_3675 = 0.30F * mainBeat;

                // A larger nod, up to ±0.40 on top of the head angle and bob.
                this.field_3398.field_3654 += 0.40F * mainBeat;

                this.field_27433.field_3654 = -1.20F;
                this.field_27433.field_3675 = -0.70F;
                this.field_27433.field_3674 = -0.20F;

                // The strum range widens to between -2.00 and 0.80, with roll changing at
                // quarterBeat's rate.
                this.field_3401.field_3654 = -0.60F - 1.40F * mainBeat;
                this.field_3401.field_3675 =  0.80F;
                this.field_3401.field_3674 =  0.50F * quarterBeat;

                this.field_3392.field_3654 = 0.55F * subBeat;
                this.field_3397.field_3654 = 0.25F * (float) Math.sin(beatPhase * (float) Math.PI);
            }

            case "song2_bass" -> {
                this.field_3391.field_3675 = 0.40F * mainBeat;
                this.field_3391.field_3654 = -0.10F;

                this.field_27433.field_3654 = -1.00F;
                this.field_27433.field_3675 = -0.60F;
                this.field_27433.field_3674 = -0.15F;

                this.field_3401.field_3654 = -0.90F - 0.50F * mainBeat;
                this.field_3401.field_3675 =  0.50F;
                this.field_3401.field_3674 =  0.25F * halfBeat;

                this.field_3392.field_3654 = 0.25F * subBeat;
                this.field_3397.field_3654 = 0.20F * subBeat;
            }

            case "song2_drums" -> {
                this.field_3391.field_3654 = 0.15F * halfBeat;

                // Mirrored around -2.00 with amplitude 1.30, so the arm pitches span -3.30 to
                // -0.70.
                this.field_3401.field_3654 = -2.00F + 1.30F * mainBeat;
                this.field_3401.field_3675 =  0.35F;
                this.field_3401.field_3674 =  0.40F * quarterBeat;

                this.field_27433.field_3654 = -2.00F - 1.30F * mainBeat;
                this.field_27433.field_3675 = -0.35F;
                this.field_27433.field_3674 = -0.40F * quarterBeat;

                this.field_3392.field_3654 = 0.55F * subBeat;
                this.field_3397.field_3654 = 0.35F * (float) Math.sin(beatPhase * (float) Math.PI);
            }

            case "song2_keyboard" -> {
                this.field_3391.field_3654 = -0.20F;
                this.field_3391.field_3675 = 0.10F * halfBeat;

                this.field_3401.field_3654 = -1.20F + 0.40F * quarterBeat;
                this.field_3401.field_3675 =  0.60F;
                this.field_3401.field_3674 =  0.30F * mainBeat;

                this.field_27433.field_3654 = -1.20F - 0.40F * quarterBeat;
                this.field_27433.field_3675 = -0.60F;
                this.field_27433.field_3674 = -0.30F * mainBeat;

                this.field_3392.field_3654 = 0.25F * subBeat;
                this.field_3397.field_3654 = 0.25F * subBeat;
            }

            // Same fallback as song 1, for unknown song2_ keys.
            default -> applyIdlePose(seconds * 20.0f);
        }
    }
}
