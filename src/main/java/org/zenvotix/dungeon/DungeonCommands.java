/*
 * Registers one /dungeon command tree with the server's command dispatcher once init() has hooked
 * the registration event. Each subcommand only reads its arguments and the command source, then
 * passes them to DungeonNetworking, DungeonInstanceManager, DungeonConfig, DungeonDimensionManager
 * or DungeonProgressionState, which hold all the state. Brigadier hides and rejects the
 * subcommands guarded by requires(src -> src.method_9259(2)) for any source that fails that check.
 * The gui, enter and leave subcommands have no guard. Replies are literal texts that use § colour
 * codes.
 */
package org.zenvotix.dungeon;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Comparator;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public class DungeonCommands {

    /**
     * init must run before the server builds its commands. The callback ignores the registry
     * access and environment, so every environment gets the same tree.
     */
    public static void init() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
    }

    private static void register(CommandDispatcher<class_2168> dispatcher) {
        // Everything hangs off the single "dungeon" literal, so the nesting of the then() calls
        // matters. The player argument sits inside the gui literal, which gives /dungeon gui
        // <player>, not a sibling subcommand.
        dispatcher.register(class_2170.method_9247("dungeon")
                // Hráč: otevřít GUI
                .then(class_2170.method_9247("gui").executes(ctx -> {
                    // Returning 1 reports a single success to Brigadier. This branch opens the GUI
                    // for the class_3222 taken from the command source itself.
                    class_3222 p = ctx.getSource().method_9207();
                    DungeonNetworking.openGui(p);
                    return 1;
                })
                // Admin/OP: otevřít GUI pro hráče <player>
                .then(class_2170.method_9244("player", class_2186.method_9305())
                        .requires(src -> src.method_9259(2))
                        .executes(ctx -> {
                            // Reached only through /dungeon gui <player> after the level-2 check.
                            // The target comes from the player argument, and the sender, not the
                            // target, gets the confirmation with the target's profile name.
                            class_3222 target = class_2186.method_9315(ctx, "player");
                            DungeonNetworking.openGui(target);
                            ctx.getSource().method_9226(
                                    () -> class_2561.method_43470("§aOtevřeno Dungeon GUI pro hráče: §e" + target.method_7334().getName()),
                                    false
                            );
                            return 1;
                        })
                ))
                // Hráč: vstoupit do dungeonu
                .then(class_2170.method_9247("enter")
                        .then(class_2170.method_9244("id", StringArgumentType.string())
                                .executes(ctx -> {
                                    class_3222 p = ctx.getSource().method_9207();
                                    String id = StringArgumentType.getString(ctx, "id");
                                    // The id string is passed on unresolved. The int that enter
                                    // returns becomes the command result, so that method decides
                                    // whether the command counts as a success.
                                    return DungeonInstanceManager.enter(ctx.getSource().method_9211(), p, id);
                                })
                        )
                )
                // Hráč: odejít z dungeonu
                .then(class_2170.method_9247("leave").executes(ctx -> {
                    class_3222 p = ctx.getSource().method_9207();
                    // false marks a normal leave. The finish subcommand below calls the same
                    // method with true.
                    return DungeonInstanceManager.leave(ctx.getSource().method_9211(), p, false);
                }))
                // Admin: reload configů
                .then(class_2170.method_9247("reload")
                        .requires(src -> src.method_9259(2))
                        .executes(ctx -> {
                            DungeonConfig.reloadAll();
                            // The count is read after reloadAll returns, so it reflects the
                            // rebuilt maps, including an example written into an empty folder.
                            ctx.getSource().method_9226(() -> class_2561.method_43470("§aDungeon config reloadnut. Načteno: §e" + DungeonConfig.getAll().size()), false);
                            return 1;
                        })
                )
                // Admin: aktuální runtime alokace dungeon dimenzí
                .then(class_2170.method_9247("dimstatus")
                        .requires(src -> src.method_9259(2))
                        .executes(ctx -> {
                            DungeonDimensionManager.sendDimStatus(ctx.getSource());
                            return 1;
                        })
                )
                // Admin: List dungeonů
                .then(class_2170.method_9247("list")
                        .requires(src -> src.method_9259(2))
                        .executes(ctx -> {
                            StringBuilder sb = new StringBuilder();
                            sb.append("§aDungeon list:\n");
                            // The config map has no order, so definitions are sorted by canonical
                            // id before printing. Each line shows structureId after applyDefaults,
                            // so a blank value appears as zenvotix:example.
                            DungeonConfig.getAll().values().stream()
                                    .sorted(Comparator.comparing(d -> d.id))
                                    .forEach(d -> sb.append(" §7- §e").append(d.id)
                                            .append(" §8(struct=").append(d.structureId).append(")\n"));
                            ctx.getSource().method_9226(() -> class_2561.method_43470(sb.toString()), false);
                            return 1;
                        })
                )
                // Admin: force finish current dungeon (completed cleanup)
                .then(class_2170.method_9247("finish")
                        .requires(src -> src.method_9259(2))
                        .executes(ctx -> {
                            class_3222 p = ctx.getSource().method_9207();
                            // Unlike leave, this path sits behind the level-2 check and passes
                            // true. It still acts on the sender's own class_3222, not on a named
                            // player.
                            return DungeonInstanceManager.leave(ctx.getSource().method_9211(), p, true);
                        })
                )
                // Admin: keys
                .then(class_2170.method_9247("keys")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9247("add")
                                .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1, 100000))
                                        .executes(ctx -> {
                                            class_3222 p = ctx.getSource().method_9207();
                                            // The argument type limits amt to 1..100000, so zero
                                            // or negative input is rejected before this runs. The
                                            // requires on "keys" also gates "add".
                                            int amt = IntegerArgumentType.getInteger(ctx, "amount");
                                            DungeonProgressionState.get(ctx.getSource().method_9211()).addKeys(p, amt);
                                            ctx.getSource().method_9226(() -> class_2561.method_43470("§aPřidáno klíčů: §e" + amt), false);
                                            return 1;
                                        })
                                )
                        )
                )
        );
    }
}
