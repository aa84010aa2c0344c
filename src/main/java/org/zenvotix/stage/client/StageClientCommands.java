/*
 * Adds a client-side stagegui command that opens StageControlScreen. init hooks register into the
 * client command registration event, so nothing is added until init has run.
 */
package org.zenvotix.stage.client;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_310;

public class StageClientCommands {

    public static void init() {
        ClientCommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess) -> register(dispatcher)
        );
    }

    private static void register(CommandDispatcher<FabricClientCommandSource> dispatcher) {

        dispatcher.register(
            ClientCommandManager.literal("stagegui")
                .executes(ctx -> {
                    class_310 mc = class_310.method_1551();
                    // Opened on the next tick: the chat screen closes itself after its command has run.
                    mc.method_18858(() -> mc.method_1507(new StageControlScreen()));
                    // Returning 1 reports success to Brigadier; no failure path exists here.
                    return 1;
                })
        );
    }
}
