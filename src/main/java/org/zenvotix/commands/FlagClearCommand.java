/*
 * Registers /flag_clear, which clears a key in a player's data by dispatching /runmolang with up
 * to five expressions in turn: remove, delete, unset, then setting the key to 0 with set and with
 * put. The first expression that the command reports as non-zero ends the search, and the result
 * is told both to the command source and to the target player. Each expression is escaped twice,
 * once for the single-quoted key and once for the double-quoted command argument.
 */
package org.zenvotix.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Command to clear a Cobblemon molang flag for a player via /runmolang.
 *
 * Usage (OP lvl 2):
 *   /flag_clear <player> <flag>
 *
 * Logs:
 *   - System.out.println("[FlagClearCommand] ...")
 */
public final class FlagClearCommand {

    /**
     * Starts every line this class prints to standard output.
     */
    private static final String LOG_PREFIX = "[FlagClearCommand] ";

    private FlagClearCommand() {}

    /**
     * Must be called before the command registration event fires; each firing adds the command to
     * that dispatcher.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> register(dispatcher));
    }

    /**
     * Both arguments are nested, so only the full two-argument form runs, and the requires check
     * limits it to permission level 2 or higher.
     */
    private static void register(CommandDispatcher<class_2168> d) {
        d.register(
                class_2170.method_9247("flag_clear")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9244("target", class_2186.method_9305())
                                .then(class_2170.method_9244("flag", StringArgumentType.word())
                                        .executes(ctx -> {
                                            class_3222 player = class_2186.method_9315(ctx, "target");
                                            String flag = StringArgumentType.getString(ctx, "flag");
                                            MinecraftServer server = ctx.getSource().method_9211();

                                            // Everything after this depends only on the boolean;
                                            // when it is false, the key may be left as it was.
                                            boolean ok = clearPlayerMolangFlagViaRunMolang(server, player, flag);
                                            if (ok) {
                                                // The feedback supplier is evaluated lazily, and the
                                                // true argument also sends it on to other operators.
                                                ctx.getSource().method_9226(() -> class_2561.method_43470(
                                                        "Vymazán flag '" + flag + "' pro hráče " + player.method_7334().getName()
                                                ), true);
                                                player.method_43496(class_2561.method_43470("§aFlag '" + flag + "' byl vymazán."));
                                                return 1;
                                            } else {
                                                ctx.getSource().method_9213(class_2561.method_43470(
                                                        "Nepodařilo se vymazat flag '" + flag + "' přes /runmolang. "
                                                                + "Zkontroluj, že existuje Cobblemon /runmolang a že q.player.data() podporuje mazání."
                                                ));
                                                player.method_43496(class_2561.method_43470("§cFlag '" + flag + "' se nepodařilo vymazat."));
                                                return 0;
                                            }
                                        })
                                )
                        )
        );
    }

    /**
     * Najde způsob, jak vymazat klíč z Player Data v Molangu.
     * Zkouší více variant (různé verze Cobblemon API).
     *
     * Priority pokusů:
     * 1) q.player.data().remove('flag'); q.player.save_data()
     * 2) q.player.data().delete('flag'); q.player.save_data()
     * 3) q.player.data().unset('flag'); q.player.save_data()
     * 4) fallback: q.player.data().set('flag', 0); q.player.save_data()
     * 5) fallback: q.player.data().put('flag', 0); q.player.save_data()
     */
    private static boolean clearPlayerMolangFlagViaRunMolang(MinecraftServer server, class_3222 player, String flag) {
        // A null server or player is reported as failure without running any command.
        if (server == null || player == null) return false;

        String playerName = player.method_7334().getName();
        // Escaped once here and reused in all five expressions, so every attempt uses the same key
        // text.
        String safeKey = escapeSingleQuotes(flag);

        // 1..3) Potenciální delete API
        String exprRemove = "q.player.data().remove('" + safeKey + "'); q.player.save_data()";
        // The three delete-style calls come first; set and put to 0 are tried only after all three
        // return 0 or throw.
        if (tryRunMolang(server, exprRemove, playerName)) {
            System.out.println(LOG_PREFIX + "Applied flag clear via .remove()");
            return true;
        }
        String exprDelete = "q.player.data().delete('" + safeKey + "'); q.player.save_data()";
        if (tryRunMolang(server, exprDelete, playerName)) {
            System.out.println(LOG_PREFIX + "Applied flag clear via .delete()");
            return true;
        }
        String exprUnset = "q.player.data().unset('" + safeKey + "'); q.player.save_data()";
        if (tryRunMolang(server, exprUnset, playerName)) {
            System.out.println(LOG_PREFIX + "Applied flag clear via .unset()");
            return true;
        }

        // Fallback: nastav na 0 („soft clear“)
        String exprZero = "q.player.data().set('" + safeKey + "', 0); q.player.save_data()";
        if (tryRunMolang(server, exprZero, playerName)) {
            System.out.println(LOG_PREFIX + "Applied flag clear fallback via set(...,0)");
            return true;
        }
        String exprPutZero = "q.player.data().put('" + safeKey + "', 0); q.player.save_data()";
        if (tryRunMolang(server, exprPutZero, playerName)) {
            System.out.println(LOG_PREFIX + "Applied flag clear fallback via put(...,0)");
            return true;
        }

        // None of the five attempts succeeded; the executor then sends error messages to both the
        // source and the player.
        System.out.println(LOG_PREFIX + "runmolang failed for remove/delete/unset and fallback set/put.");
        return false;
    }

    /**
     * Builds the command as runmolang, the escaped expression in double quotes, then the player
     * name, and runs it with a command source taken from the server. A zero result and any thrown
     * exception both yield false.
     */
    private static boolean tryRunMolang(MinecraftServer server, String expr, String playerName) {
        try {
            class_2168 src = server.method_3739().method_9217();
            String cmd = "runmolang \"" + escapeForDoubleQuotedCommand(expr) + "\" " + playerName;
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
     * Backslash-escapes apostrophes so the key stays inside its single-quoted literal; null
     * becomes an empty key.
     */
    private static String escapeSingleQuotes(String s) {
        if (s == null) return "";
        return s.replace("'", "\\'");
    }

    /**
     * Doubles backslashes before escaping double quotes, so the backslashes added for quotes are
     * not doubled again; for example a\'b becomes a\\'b.
     */
    private static String escapeForDoubleQuotedCommand(String s) {
        if (s == null) return "";
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
