/*
 * Registers an operator-only command that resets one flag to 0 in a target player's per-NPC data.
 * The executes lambda first checks the UUID string and the flag name. clearNpcDataField then
 * builds a Molang expression from them, and tryRunMolang runs it through the server's own
 * /runmolang command. Because that order is fixed, the flag has always passed isSafeFlagName
 * before it is spliced into the expression. Success is judged only by whether /runmolang returns a
 * nonzero result.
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

public final class FlagClearNpcCommand {

    private static final String LOG_PREFIX = "[FlagClearNpcCommand] ";

    private FlagClearNpcCommand() {}

    /**
     * Delegates to the private overload whenever Fabric fires its command registration event; the
     * registry access and environment arguments are ignored.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> register(dispatcher));
    }

    /**
     * Only the full three-argument form has an executes, so a shorter input is a syntax error.
     * Both string arguments use word(), so each ends at the first space.
     */
    private static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
                class_2170.method_9247("flag_clear_npc")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9244("target", class_2186.method_9305())
                                .then(class_2170.method_9244("npc_uuid", StringArgumentType.word())
                                        .then(class_2170.method_9244("flag", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    class_3222 player = class_2186.method_9315(ctx, "target");
                                                    String npcUuid = StringArgumentType.getString(ctx, "npc_uuid");
                                                    String flag = StringArgumentType.getString(ctx, "flag");

                                                    // Rejected input returns 0 before any command text
                                                    // is built, so player data is never touched.
                                                    if (!looksLikeUuid(npcUuid)) {
                                                        ctx.getSource().method_9213(class_2561.method_43470("npc_uuid nevypadá jako UUID: " + npcUuid));
                                                        return 0;
                                                    }

                                                    // The flag goes into the expression unquoted, as a
                                                    // field name, so only lowercase letters, digits and
                                                    // underscores get through; for example quest_1
                                                    // passes while Quest or a.b fails.
                                                    if (!isSafeFlagName(flag)) {
                                                        ctx.getSource().method_9213(class_2561.method_43470("Neplatný název flagu: " + flag));
                                                        return 0;
                                                    }

                                                    MinecraftServer server = ctx.getSource().method_9211();
                                                    boolean ok = clearNpcDataField(server, player, npcUuid, flag);

                                                    // On success both the command source and the target
                                                    // player get a message, and the return of 1 counts
                                                    // as one target handled.
                                                    if (ok) {
                                                        ctx.getSource().method_9226(
                                                                () -> class_2561.method_43470("Vyresetován NPC flag '" + flag + "' pro NPC " + npcUuid + " u hráče " + player.method_7334().getName()),
                                                                true
                                                        );
                                                        player.method_43496(class_2561.method_43470("§aNPC flag '" + flag + "' byl resetnut (0)."));
                                                        return 1;
                                                    } else {
                                                        ctx.getSource().method_9213(class_2561.method_43470("Nepodařilo se resetnout NPC flag '" + flag + "' pro NPC " + npcUuid + " přes /runmolang."));
                                                        player.method_43496(class_2561.method_43470("§cNPC flag '" + flag + "' se nepodařilo resetnout."));
                                                        return 0;
                                                    }
                                                })
                                        )
                                )
                        )
        );
    }

    /**
     * Returns false without running anything if the server or player is null. The NPC id sits
     * inside single quotes, so its quotes are escaped; for flag quest_done the expression contains
     * t.data.quest_done=0; and then saves the data and returns 1.
     */
    private static boolean clearNpcDataField(MinecraftServer server, class_3222 player, String npcUuid, String flag) {
        if (server == null || player == null) return false;

        // The profile name becomes the trailing argument of the /runmolang command line.
        String playerName = player.method_7334().getName();

        String safeNpc = escapeSingleQuotes(npcUuid);
        String expr =
                "t.player=q.player;" +
                        "t.data=t.player.get_npc_data('" + safeNpc + "');" +
                        "t.data." + flag + "=0;" +
                        "t.player.save_data();" +
                        "return 1;";


        return tryRunMolang(server, expr, playerName);
    }

    /**
     * Escapes the expression, wraps it in double quotes and appends the player name. It then
     * executes the line through the server's command dispatcher, using a command source taken from
     * the server rather than the caller's.
     */
    private static boolean tryRunMolang(MinecraftServer server, String expr, String playerName) {
        try {
            class_2168 src = server.method_3739().method_9217();

            String cmd = "runmolang \"" + escapeForDoubleQuotedCommand(expr) + "\" " + playerName;

            int result = server.method_3734().method_9235().execute(cmd, src);
            // Any nonzero result counts as success. Syntax errors and every other throwable are
            // printed to standard output and turned into false, so nothing propagates to the
            // calling command.
            boolean ok = result != 0;
            System.out.println(LOG_PREFIX + "runmolang result=" + result + " ok=" + ok);
            return ok;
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
     * Checks only that the length is 36 and that hyphens sit at indexes 8, 13, 18 and 23; the
     * other 32 characters are not inspected.
     */
    private static boolean looksLikeUuid(String s) {
        if (s == null) return false;
        String x = s.toLowerCase(Locale.ROOT);
        return x.length() == 36
                && (x.charAt(8) == '-') && (x.charAt(13) == '-') && (x.charAt(18) == '-') && (x.charAt(23) == '-');
    }

    /**
     * Null, empty or whitespace-only names fail. Otherwise each character must be a-z, 0-9 or an
     * underscore, and the loop returns false at the first character that is not.
     */
    private static boolean isSafeFlagName(String flag) {
        if (flag == null || flag.isBlank()) return false;
        for (int i = 0; i < flag.length(); i++) {
            char c = flag.charAt(i);
            boolean ok = (c >= 'a' && c <= 'z')
                    || (c >= '0' && c <= '9')
                    || c == '_';
            if (!ok) return false;
        }
        return true;
    }

    /**
     * Puts a backslash before each single quote so the id cannot close the single-quoted Molang
     * string; null becomes an empty string.
     */
    private static String escapeSingleQuotes(String s) {
        if (s == null) return "";
        return s.replace("'", "\\'");
    }

    /**
     * Backslashes are doubled before quotes are escaped; in the reverse order, the backslash added
     * for each quote would itself be doubled. Example: a"b becomes a\"b, and a\b becomes a\\b.
     */
    private static String escapeForDoubleQuotedCommand(String s) {
        if (s == null) return "";

        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
