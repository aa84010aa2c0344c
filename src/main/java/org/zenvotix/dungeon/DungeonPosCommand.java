/*
 * Registers an op-only command that prints the caller's block position relative to the base
 * position of their current dungeon run, as a JSON point. Registration goes through the Fabric
 * command callback, so init has to run before the server builds its command tree.
 */
package org.zenvotix.dungeon;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * /dungeonpos: vypíše pozici hráče v dungeon-local souřadnicích (od basePos jeho runu),
 * jako JSON bod pro entrance/spawns/lootPoints/legendarySpawn v configu.
 */
public class DungeonPosCommand {

    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
    }

    private static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("dungeonpos")
                .requires(src -> src.method_9259(2))
                .executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    DungeonInstanceManager.ActiveRun run = DungeonInstanceManager.getRun(p);
                    // A player with no run, or a run whose basePos is unset, gets an error and
                    // result 0, because the offsets would have no origin.
                    if (run == null || run.basePos == null) {
                        ctx.getSource().method_9213(class_2561.method_43470("§cNejsi v dungeonu."));
                        return 0;
                    }
                    class_2338 pos = p.method_24515();
                    // Each axis is the player's block coordinate minus basePos. A player at x 105
                    // in a run based at x 100 gets "x":5, and a negative offset prints with its
                    // minus sign.
                    String json = "{\"x\":" + (pos.method_10263() - run.basePos.method_10263())
                            + ",\"y\":" + (pos.method_10264() - run.basePos.method_10264())
                            + ",\"z\":" + (pos.method_10260() - run.basePos.method_10260()) + "}";
                    ctx.getSource().method_9226(() -> class_2561.method_43470("§aDungeon pos §e" + run.dungeonId + "§a: §f" + json), false);
                    return 1;
                }));
    }
}
