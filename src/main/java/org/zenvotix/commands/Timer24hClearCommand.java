/*
 * Registers a command that takes a target player and an NPC UUID string, and clears that player's
 * 24-hour timer keys by dispatching four /runmolang commands through the server's own dispatcher.
 * The handler first checks the UUID's shape. Then clear24hTimerEverywhere builds Molang
 * expressions that remove and then zero is_timer_active_24h and cooldown_until_24h, first inside
 * the data node stored under the NPC UUID and then at the top level of the player's data. Each
 * expression goes through tryRunMolang, which escapes it into a double-quoted argument. The
 * command reports success if any of the four dispatches returned a nonzero result.
 */
package org.zenvotix.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Admin příkaz:
 *   /timer24h_clear <player> <NPC_UUID>
 *
 * Co udělá:
 *   - 24h čítač = is_timer_active_24h + cooldown_until_24h
 *   - smaže / vynuluje ho v player.data() pro kontext daného NPC i globálně
 */
public final class Timer24hClearCommand {

    private static final String LOG_PREFIX = "[Timer24hClearCommand] ";

    /**
     * No instances; every member is static.
     */
    private Timer24hClearCommand() {}

    public static void register() {
        // Hooks the tree into Fabric's command registration event, so the command is added to each
        // dispatcher the event supplies; registryAccess and environment are not used.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
    }

    private static void register(CommandDispatcher<class_2168> d) {
        // The tree is the literal timer24h_clear, then a target argument parsed by
        // class_2186.method_9305(), then npc_uuid read by StringArgumentType.word() as one
        // unquoted token, which accepts dashes; only sources passing method_9259(2) in requires
        // can use it, and only the full form with both arguments executes.
        d.register(
                class_2170.method_9247("timer24h_clear")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9244("target", class_2186.method_9305())
                                .then(class_2170.method_9244("npc_uuid", StringArgumentType.word())
                                        .executes(ctx -> {
                                            class_3222 player = class_2186.method_9315(ctx, "target");
                                            String npcUuid = StringArgumentType.getString(ctx, "npc_uuid");

                                            // A value that fails the shape check ends the command
                                            // with result 0 before any Molang command is
                                            // dispatched.
                                            if (!looksLikeUuid(npcUuid)) {
                                                ctx.getSource().method_9213(class_2561.method_43470("npc_uuid nevypadá jako UUID: " + npcUuid));
                                                return 0;
                                            }

                                            MinecraftServer server = ctx.getSource().method_9211();
                                            // All four clearing attempts happen inside this call;
                                            // ok is true when at least one dispatch reported a
                                            // nonzero result, not only when all did.
                                            boolean ok = clear24hTimerEverywhere(server, player, npcUuid);

                                            if (ok) {
                                                // The source's message is built through a supplier,
                                                // the target player gets a separate confirmation,
                                                // and 1 is returned as the Brigadier result.
                                                ctx.getSource().method_9226(
                                                        () -> class_2561.method_43470(
                                                                "Vymazán 24h timer (is_timer_active_24h + cooldown_until_24h) pro NPC " +
                                                                        npcUuid + " u hráče " + player.method_7334().getName() + " (NPC i GLOBAL)."
                                                        ),
                                                        true
                                                );
                                                player.method_43496(class_2561.method_43470("§a24h timer byl vymazán (NPC i GLOBAL)."));
                                                return 1;
                                            } else {
                                                // Failure is reported to both the source and the
                                                // player, and 0 is returned so the command counts as
                                                // unsuccessful.
                                                ctx.getSource().method_9213(class_2561.method_43470("Nepodařilo se vymazat 24h timer přes /runmolang."));
                                                player.method_43496(class_2561.method_43470("§cNepodařilo se vymazat 24h timer."));
                                                return 0;
                                            }
                                        })
                                )
                        )
        );
    }

    /* ------------------------ pomocné ------------------------ */

    private static boolean clear24hTimerEverywhere(MinecraftServer server, class_3222 player, String npcUuid) {
        // Without a server or player nothing can be dispatched, so it returns false before
        // building any expression.
        if (server == null || player == null) return false;

        String playerName = player.method_7334().getName();
        // The NPC UUID is placed inside single-quoted Molang string literals, so its single quotes
        // are backslash-escaped first.
        String safeNpc = escapeSingleQuotes(npcUuid);

        // 1) remove NPC-scoped
        String exprNpcRemove =
                "t.data = q.player.data();" +
                "t.node = t.data.get('" + safeNpc + "');" +
                "t.node ? t.node.remove('is_timer_active_24h') : 0;" +
                "t.node ? t.node.remove('cooldown_until_24h') : 0;" +
                "q.player.save_data()";

        // Each step is guarded on t.node: when the lookup under the NPC UUID is falsy, the
        // expression yields 0 instead of calling remove, while save_data still runs.
        boolean npcRemoved = tryRunMolang(server, exprNpcRemove, playerName);

        // 2) zero-out NPC-scoped
        String exprNpcZero =
                "t.data = q.player.data();" +
                "t.node = t.data.get('" + safeNpc + "');" +
                "t.node ? t.node.set('is_timer_active_24h', 0) : 0;" +
                "t.node ? t.node.set('cooldown_until_24h', 0) : 0;" +
                "q.player.save_data()";

        // This runs after the removal, so when both take effect the NPC node ends with both keys
        // present and set to 0.
        boolean npcZeroed = tryRunMolang(server, exprNpcZero, playerName);

        // 3) remove GLOBAL
        String exprGlobalRemove =
                "t.data = q.player.data();" +
                "t.data.remove('is_timer_active_24h');" +
                "t.data.remove('cooldown_until_24h');" +
                "q.player.save_data()";

        // The global steps repeat the same remove-then-zero order on the top level of the player's
        // data, without a node guard.
        boolean globalRemoved = tryRunMolang(server, exprGlobalRemove, playerName);

        // 4) zero-out GLOBAL
        String exprGlobalZero =
                "t.data = q.player.data();" +
                "t.data.set('is_timer_active_24h', 0);" +
                "t.data.set('cooldown_until_24h', 0);" +
                "q.player.save_data()";

        boolean globalZeroed = tryRunMolang(server, exprGlobalZero, playerName);

        // All four results are computed before this OR, so every step is attempted even after an
        // earlier success, and one success is enough.
        boolean ok = npcRemoved || npcZeroed || globalRemoved || globalZeroed;

        System.out.println(LOG_PREFIX + "npcRemoved=" + npcRemoved +
                ", npcZeroed=" + npcZeroed +
                ", globalRemoved=" + globalRemoved +
                ", globalZeroed=" + globalZeroed);

        return ok;
    }

    /**
     * Pozn.:
     * - Přes runmolang měníme player.data.
     * - Příkaz se spouští pod serverovým zdrojem, výraz je v uvozovkách a cílem je jméno hráče.
     * - Vrací true, pokud příkaz vrátil nenulový výsledek.
     */
    private static boolean tryRunMolang(MinecraftServer server, String expr, String playerName) {
        try {
            class_2168 src = server.method_3739().method_9217();
            // The expression becomes one double-quoted argument, and the player name follows
            // unquoted as a separate trailing token.
            String cmd = "runmolang \"" + escapeForDoubleQuotedCommand(expr) + "\" " + playerName;
            // This executes through the server's command manager dispatcher as src; execute
            // returns the command's int result, and 0 counts as failure.
            int result = server.method_3734().method_9235().execute(cmd, src);
            return result != 0;
        } catch (CommandSyntaxException e) {
            System.out.println(LOG_PREFIX + "CommandSyntaxException while running runmolang: " + e.getMessage());
            return false;
        } catch (Throwable t) {
            System.out.println(LOG_PREFIX + "Failed to run /runmolang: " + t);
            t.printStackTrace();
            return false;
        }
    }

    /**
     * Null gives false; otherwise only length 36 and dashes at indices 8, 13, 18 and 23 are
     * checked, so any 36-character string with dashes there passes, whatever the other characters
     * are.
     */
    private static boolean looksLikeUuid(String s) {
        if (s == null) return false;
        String x = s.toLowerCase(Locale.ROOT);
        return x.length() == 36 && x.charAt(8) == '-' && x.charAt(13) == '-' && x.charAt(18) == '-' && x.charAt(23) == '-';
    }

    /**
     * Null gives an empty string; ab'c becomes ab\'c, so the quote cannot end the Molang literal
     * that surrounds it.
     */
    private static String escapeSingleQuotes(String s) {
        if (s == null) return "";
        return s.replace("'", "\\'");
    }

    /**
     * Backslashes are doubled before quotes are escaped, because in the other order the backslash
     * added for a quote would be doubled too, turning a"b into a\\"b instead of a\"b; null gives
     * an empty string.
     */
    private static String escapeForDoubleQuotedCommand(String s) {
        if (s == null) return "";
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
