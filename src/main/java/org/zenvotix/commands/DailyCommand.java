/*
 * Registers /daily, which sends the executing player a payload that opens the daily gacha screen
 * on their client.
 */
package org.zenvotix.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2170;

import org.zenvotix.net.DailyGachaNet;

/**
 * Registruje základní /daily — otevře denní gacha okno pro daného hráče.
 */
public final class DailyCommand {
    private DailyCommand() {}

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> register(dispatcher));
    }

    private static void register(CommandDispatcher<class_2168> d) {
        d.register(
                class_2170.method_9247("daily").executes(ctx -> {
                    var src = ctx.getSource();
                    // Takes the player from the command source. Unlike the other commands here,
                    // /daily has no requires check, so any player can run it.
                    var player = src.method_9207();
                    ServerPlayNetworking.send(player, new DailyGachaNet.OpenScreenPayload());
                    return 1;
                })
        );
    }
}
