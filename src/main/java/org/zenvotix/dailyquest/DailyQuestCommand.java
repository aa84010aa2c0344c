/*
 * Registers the /dailyquest command tree with Brigadier through Fabric's registration callback.
 * Each branch only parses its arguments and hands them to DailyQuestManager. The bare town form
 * and the claim form act on the player returned by the source's method_9207. The open form instead
 * acts on a named player, so it can open the menu for someone other than the caller.
 */
package org.zenvotix.dailyquest;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class DailyQuestCommand {
    private DailyQuestCommand() {}

    /**
     * The callback passes in the dispatcher that Fabric builds, and the private overload attaches
     * the whole tree to it, so nothing here touches a dispatcher directly.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> register(dispatcher));
    }

    private static void register(CommandDispatcher<class_2168> dispatcher) {
        // Every branch below hangs off this single literal, and the finished tree is added to the
        // dispatcher only at the end.
        LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("dailyquest");

        // /dailyquest <town>
        root.then(class_2170.method_9244("town", StringArgumentType.word())
                .executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    String town = StringArgumentType.getString(ctx, "town");
                    DailyQuestManager.openMenu(ctx.getSource().method_9211(), p, town);
                    // Brigadier takes the returned int as the result count, and every branch
                    // returns 1 whatever the manager call did.
                    return 1;
                })
        );

        // /dailyquest open <player> <town>
        root.then(class_2170.method_9247("open")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                        .then(class_2170.method_9244("town", StringArgumentType.word())
                                .executes(ctx -> {
                                    class_3222 target = class_2186.method_9315(ctx, "player");
                                    String town = StringArgumentType.getString(ctx, "town");
                                    DailyQuestManager.openMenu(ctx.getSource().method_9211(), target, town);
                                    return 1;
                                })
                        )
                )
        );

        // /dailyquest claim <town> <slot>
        root.then(class_2170.method_9247("claim")
                .then(class_2170.method_9244("town", StringArgumentType.word())
                        .then(class_2170.method_9244("slot", IntegerArgumentType.integer(0, 64))
                                .executes(ctx -> {
                                    class_3222 p = ctx.getSource().method_9207();
                                    String town = StringArgumentType.getString(ctx, "town");
                                    int slot = IntegerArgumentType.getInteger(ctx, "slot");
                                    DailyQuestManager.claim(ctx.getSource().method_9211(), p, town, slot);
                                    return 1;
                                })
                        )
                )
        );

        // OP: reload
        root.then(class_2170.method_9247("reload")
                .requires(src -> src.method_9259(2))
                .executes(ctx -> {
                    DailyQuestManager.reloadNow();
                    ctx.getSource().method_9226(() -> class_2561.method_43470("DailyQuest cache reloaded."), false);
                    return 1;
                })
        );

        dispatcher.register(root);
    }
}
