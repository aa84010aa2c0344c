/*
 * Registers /consume_item, which takes a given number of one item from a player's main inventory
 * and offhand, then asks the /runmolang command to store 1 or 0 under a key in that player's data.
 * The executor resolves the arguments, calls removeFromInventory, and then
 * setPlayerMolangFlagViaRunMolang, which builds two expressions (.set() first, then .put()) and
 * hands each to tryRunMolang as a command string. Items are removed before the flag is written, so
 * when both writes fail the executor gives the same count back. The only shared state is the log
 * prefix.
 */
package org.zenvotix.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2232;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Zkonzumuje daný item z inventáře hráče a následně nastaví molang flag přes Cobblemon /runmolang.
 *
 * Syntax (OP lvl 2):
 *   /consume_item <player> <item> <count> <flag> <bool>
 *
 * Logs:
 *   - System.out.println("[ConsumeItemCommand] ...") pro snadnou orientaci
 */
public final class ConsumeItemCommand {

    /**
     * Starts every line this class prints to standard output, so its messages can be told apart in
     * the server log.
     */
    private static final String LOG_PREFIX = "[ConsumeItemCommand] ";

    private ConsumeItemCommand() {}

    public static void register() {
        // Must be called during mod start-up, before the command registration event fires; each
        // time the event fires, the private overload adds the command to that dispatcher.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> register(dispatcher));
    }

    private static void register(CommandDispatcher<class_2168> d) {
        // Each argument node is nested inside the previous one, and only the last has an executor,
        // so all five arguments are required and a shorter form is rejected as incomplete. The
        // requires check limits the command to sources with permission level 2 or higher.
        d.register(
                class_2170.method_9247("consume_item")
                        .requires(src -> src.method_9259(2))
                        // /consume_item <player> <item> <count> <flag> <bool>
                        .then(class_2170.method_9244("target", class_2186.method_9305())
                                .then(class_2170.method_9244("item", class_2232.method_9441())
                                        .then(class_2170.method_9244("count", IntegerArgumentType.integer(1))
                                                .then(class_2170.method_9244("flag", StringArgumentType.word())
                                                        .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                                                .executes(ctx -> {
                                                                    class_3222 player = class_2186.method_9315(ctx, "target");
                                                                    class_2960 itemId = class_2232.method_9443(ctx, "item");
                                                                    // The registry lookup yields an Optional; an id with
                                                                    // no registered item becomes null, and the command
                                                                    // then ends with 0 before any inventory is touched.
                                                                    class_1792 item = class_7923.field_41178.method_17966(itemId).orElse(null);

                                                                    if (item == null) {
                                                                        ctx.getSource().method_9213(class_2561.method_43470("Unknown item: " + itemId));
                                                                        return 0;
                                                                    }

                                                                    // The integer(1) argument type rejects 0 and
                                                                    // negatives at parse time, so count is always at
                                                                    // least 1 here.
                                                                    int count = IntegerArgumentType.getInteger(ctx, "count");
                                                                    String flag = StringArgumentType.getString(ctx, "flag");
                                                                    boolean value = BoolArgumentType.getBool(ctx, "value");

                                                                    // 1) Remove items
                                                                    if (!removeFromInventory(player, item, count)) {
                                                                        // Reached only when removeFromInventory found too
                                                                        // few items, and that check runs before any stack is
                                                                        // changed, so the player keeps everything.
                                                                        ctx.getSource().method_9213(class_2561.method_43470(
                                                                                "Player " + player.method_5477().getString() + " is missing " + itemId + " x" + count
                                                                        ));
                                                                        return 0;
                                                                    }

                                                                    // 2) Apply molang flag via /runmolang
                                                                    MinecraftServer server = ctx.getSource().method_9211();
                                                                    // The items are already gone at this point. If both
                                                                    // /runmolang attempts fail, they are given back
                                                                    // and the command returns 0.
                                                                    boolean ok = setPlayerMolangFlagViaRunMolang(server, player, flag, value);

                                                                    if (ok) {
                                                                        // The feedback is built lazily by the supplier, and
                                                                        // the true argument also passes it on to other
                                                                        // operators, not only the caller.
                                                                        ctx.getSource().method_9226(() ->
                                                                                class_2561.method_43470("Consumed " + count + " of " + itemId + " from " + player.method_5477().getString()
                                                                                        + " → " + flag + "=" + value), true);
                                                                        player.method_43496(class_2561.method_43470("§aFlag nastaven."));
                                                                        return 1;
                                                                    } else {
                                                                        // Runs only after both /runmolang attempts failed.
                                                                        // It hands the player a new stack of the same item
                                                                        // and count to stand in for the one taken.
                                                                        player.method_31548().method_7398(new class_1799(item, count));
                                                                        ctx.getSource().method_9213(class_2561.method_43470(
                                                                                "Returned " + count + " of " + itemId + ": failed to apply flag via /runmolang. "
                                                                                        + "Zkontroluj, že Cobblemon /runmolang existuje a výraz je validní."
                                                                        ));
                                                                        player.method_43496(class_2561.method_43470("§cFlag se nepodařilo nastavit."));
                                                                        return 0;
                                                                    }
                                                                })
                                                        )
                                                )
                                        )
                                )
                        )
        );
    }

    /**
     * Odebere 'count' položek 'item' z inventáře (včetně offhand).
     */
    private static boolean removeFromInventory(class_3222 player, class_1792 item, int count) {
        int remaining = count;
        class_1661 inv = player.method_31548();

        // Nejdřív ověř, že hráč má dost kusů, aby se při neúspěchu nic neodebralo
        int available = 0;
        // First pass only sums matching counts and changes nothing. For example, with stacks of 6
        // and 3 in the main list and 5 in the offhand, available is 14, so a request for 10 passes
        // and a request for 15 fails.
        for (class_1799 stack : inv.field_7547) {
            if (!stack.method_7960() && stack.method_31574(item)) available += stack.method_7947();
        }
        class_1799 offhandStack = inv.field_7544.get(0);
        if (!offhandStack.method_7960() && offhandStack.method_31574(item)) available += offhandStack.method_7947();
        // Returning here leaves the inventory exactly as it was, which is why the count is checked
        // before anything is removed.
        if (available < count) return false;

        // Main inventory
        for (int i = 0; i < inv.field_7547.size() && remaining > 0; i++) {
            // Slots are drained in list order, each by at most what is still needed. Continuing
            // the example of 10 from 6, 3 and offhand 5: the first stack gives 6, the second 3,
            // and remaining is 1.
            class_1799 stack = inv.field_7547.get(i);
            if (stack.method_7960() || !stack.method_31574(item)) continue;

            int take = Math.min(remaining, stack.method_7947());
            stack.method_7934(take);
            remaining -= take;
        }

        // Offhand
        if (remaining > 0) {
            // Only the first offhand slot is read, and only when the main list did not cover the
            // request; in the example it gives the last 1, leaving 4 there.
            class_1799 off = inv.field_7544.get(0);
            if (!off.method_7960() && off.method_31574(item)) {
                int take = Math.min(remaining, off.method_7947());
                off.method_7934(take);
                remaining -= take;
            }
        }

        // With the earlier check passed, the two passes together reach zero, so this reports true.
        return remaining <= 0;
    }

    /**
     * Zapíše/nastaví molang flag v Cobblemon Player Data přes /runmolang.
     *
     * Zkoušené varianty Cobblemon molang API:
     * 1) q.player.data().set('flag', 0|1); q.player.save_data()
     * 2) q.player.data().put('flag', 0|1); q.player.save_data()
     *
     * Použití:
     *   runmolang \"<expr>\" <playerName>
     */
    private static boolean setPlayerMolangFlagViaRunMolang(MinecraftServer server, class_3222 player, String flag, boolean value) {
        // A null server or player counts as a failed write, which makes the caller give the items
        // back.
        if (server == null || player == null) return false;

        // The profile name is passed to /runmolang as its target argument.
        final String playerName = player.method_7334().getName();
        // num is a double, so it is written into the expression as 1.0 or 0.0. With flag "quest"
        // and value true the first expression reads q.player.data().set('quest', 1.0);
        // q.player.save_data().
        final double num = value ? 1D : 0D;

        // Varianta A: .set(...)
        final String exprSet =
                "q.player.data().set('" + escapeSingleQuotes(flag) + "', " + num + "); q.player.save_data()";
        // The .put() variant is tried only when this first attempt returns 0 or throws; the first
        // success stops the search.
        if (tryRunMolang(server, exprSet, playerName)) {
            System.out.println(LOG_PREFIX + "Applied flag via runmolang using .set()");
            return true;
        }

        // Varianta B: .put(...)
        final String exprPut =
                "q.player.data().put('" + escapeSingleQuotes(flag) + "', " + num + "); q.player.save_data()";
        if (tryRunMolang(server, exprPut, playerName)) {
            System.out.println(LOG_PREFIX + "Applied flag via runmolang using .put()");
            return true;
        }

        // Both variants failed; the caller then gives back the items.
        System.out.println(LOG_PREFIX + "runmolang failed for both .set() and .put().");
        return false;
    }

    private static boolean tryRunMolang(MinecraftServer server, String expr, String playerName) {
        try {
            // The command runs with a command source taken from the server, not with the source of
            // the player who typed /consume_item.
            class_2168 src = server.method_3739().method_9217();
            // The expression is escaped and wrapped in double quotes so it is read as one
            // argument, and the player name follows after a space.
            String cmd = "runmolang \"" + escapeForDoubleQuotedCommand(expr) + "\" " + playerName;
            int result = server.method_3734().method_9235().execute(cmd, src);
            // A zero result counts as failure, the same as any exception below, so the caller can
            // move on to the next variant.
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
     * Backslash-escapes apostrophes so the key cannot end the single-quoted literal early; null
     * becomes an empty key.
     */
    private static String escapeSingleQuotes(String s) {
        if (s == null) return "";
        return s.replace("'", "\\'");
    }

    /**
     * Backslashes are doubled before quotes are escaped; in the other order the backslashes added
     * for quotes would be doubled too. For example a\'b becomes a\\'b.
     */
    private static String escapeForDoubleQuotedCommand(String s) {
        if (s == null) return "";
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
