package org.zenvotix.titles;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * /titles: the player's available titles, choosing the active one and clearing it.
 * /givetitle <player> <titleId> <count>: an admin (or the event shop, as the server) gives a player an event title.
 */
public final class TitlesCommand {
    private TitlesCommand() {}

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> {
            dispatcher.register(class_2170.method_9247("titles")
                    .executes(ctx -> {
                        class_3222 player = ctx.getSource().method_9207();
                        // The gym count has no public source here; the LuckPerms groups decide the rank.
                        StringBuilder sb = new StringBuilder("§6Tvoje tituly:");
                        for (TitleManager.TitleDef t : TitleManager.getAvailableTitles(player, 0)) {
                            sb.append("\n§7- §f").append(t.id()).append(" §7(").append(t.displayName()).append("§7)");
                        }
                        player.method_7353(class_2561.method_43470(sb.toString()), false);
                        return 1;
                    })
                    .then(class_2170.method_9247("set")
                            .then(class_2170.method_9244("titleId", StringArgumentType.word())
                                    .executes(ctx -> {
                                        TitleManager.setActiveTitle(ctx.getSource().method_9207(), StringArgumentType.getString(ctx, "titleId"));
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("clear")
                            .executes(ctx -> {
                                TitleManager.setActiveTitle(ctx.getSource().method_9207(), null);
                                return 1;
                            })));

            dispatcher.register(class_2170.method_9247("givetitle")
                    .requires(src -> src.method_9259(2))
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                            .then(class_2170.method_9244("titleId", StringArgumentType.word())
                                    .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 64))
                                            .executes(ctx -> {
                                                class_3222 target = class_2186.method_9315(ctx, "player");
                                                // Ownership is granted through a token redeemed at once, which checks the id
                                                // the same way a bought token is checked.
                                                TitleManager.consumeTitleToken(target,
                                                        TitleManager.createTitleTokenStack(StringArgumentType.getString(ctx, "titleId"), 1));
                                                return 1;
                                            })))));
        });
    }
}
