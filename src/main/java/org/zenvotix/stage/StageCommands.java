/*
 * Registers the /stage command tree and routes each subcommand to the band manager and the
 * networking helper. Payload types are registered before the tree is built, and only sources
 * passing method_9259(2) can use it. Each subcommand takes the calling player from method_9207 and
 * returns 1. songA and songB start the nearby band first and then tell clients within the song's
 * radius to play; stop sends a not-playing state before removing the band, and despawn removes it
 * without notifying clients.
 */
package org.zenvotix.stage;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3222;

public final class StageCommands {

    private StageCommands() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        StageNetworking.registerTypesOnce();
        dispatcher.register(class_2170.method_9247("stage")
                .requires(src -> src.method_9259(2))

                .then(class_2170.method_9247("gui")
                        .executes(ctx -> {
                            class_3222 player = ctx.getSource().method_9207();
                            StageNetworking.sendOpenGui(player);
                            return 1;
                        })
                )

                .then(class_2170.method_9247("spawn")
                        .executes(ctx -> {
                            class_3222 player = ctx.getSource().method_9207();
                            StageBandManager.spawnBand(player);
                            return 1;
                        })
                )

                .then(class_2170.method_9247("despawn")
                        .executes(ctx -> {
                            class_3222 player = ctx.getSource().method_9207();
                            StageBandManager.stopSongs(player);
                            return 1;
                        })
                )

                .then(class_2170.method_9247("songA")
                        .executes(ctx -> {
                            class_3222 player = ctx.getSource().method_9207();
                            StageBandManager.playSongA(player);
                            // Clients within 120 blocks, the SONG_A radius, receive the playing
                            // state centred on the caller's block.
                            double radius = StageSong.SONG_A.radius();
                            StageNetworking.broadcastSongStateAround(player, StageSong.SONG_A, true, radius);
                            return 1;
                        })
                )

                .then(class_2170.method_9247("songB")
                        .executes(ctx -> {
                            class_3222 player = ctx.getSource().method_9207();
                            StageBandManager.playSongB(player);
                            double radius = StageSong.SONG_B.radius();
                            StageNetworking.broadcastSongStateAround(player, StageSong.SONG_B, true, radius);
                            return 1;
                        })
                )

                .then(class_2170.method_9247("stop")
                        .executes(ctx -> {
                            class_3222 player = ctx.getSource().method_9207();
                            // Stop uses the larger of the two radii so it reaches every client
                            // that either song could have reached; both are 120.
                            double maxRadius = Math.max(
                                    StageSong.SONG_A.radius(),
                                    StageSong.SONG_B.radius()
                            );

                            // The stop packet carries SONG_A's id with playing false whichever
                            // song was started, and it is sent before the members are removed.
                            StageNetworking.broadcastSongStateAround(player, StageSong.SONG_A, false, maxRadius);
                            StageBandManager.stopSongs(player);
                            return 1;
                        })
                )
        );
    }
}
