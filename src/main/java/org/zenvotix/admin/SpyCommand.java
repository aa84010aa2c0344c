/*
 * Registers an operator-only /spy command with on, off and status subcommands, and relays other
 * players' commands to the operators who turned it on. Each watcher's UUID sits in one of two
 * in-memory sets: one for every command, one for private-message commands only. setOn and setOff
 * move UUIDs between these sets, and statusLine reads them. onPlayerCommand must be called from an
 * outside hook for each command a player runs. It chooses the sets that apply and hands them to
 * broadcastTo, which messages the matching online players.
 */
package org.zenvotix.admin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class SpyCommand {

    /**
     * UUIDs watching every command. setOn removes an id from SPY_MSG before adding it here, so an
     * id is never in both sets and never gets the same line twice.
     */
    private static final Set<UUID> SPY_ALL = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> SPY_MSG = ConcurrentHashMap.newKeySet();

    /**
     * Section-sign colour codes: the tag is drawn in grey brackets, and §r resets the style for
     * the text that follows.
     */
    private static final String PREFIX = "§8[§cSPY§8]§r ";

    /**
     * Must be called during startup so the callback adds the command tree each time commands are
     * registered.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> {
            register(dispatcher);
        });
    }

    /**
     * The requires(2) check covers the whole tree, matching the level-2 check broadcastTo makes
     * before it delivers anything.
     */
    private static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
                class_2170.method_9247("spy")
                        .requires(src -> src.method_9259(2))

                        .then(class_2170.method_9247("on")
                                .executes(ctx -> {
                                    class_3222 player = ctx.getSource().method_9207();
                                    setOn(player, "all");
                                    return 1;
                                })
                                .then(class_2170.method_9244("mode", StringArgumentType.word())
                                        .executes(ctx -> {
                                            class_3222 player = ctx.getSource().method_9207();
                                            String mode = StringArgumentType.getString(ctx, "mode");
                                            setOn(player, mode);
                                            return 1;
                                        })
                                )
                        )

                        .then(class_2170.method_9247("off")
                                .executes(ctx -> {
                                    class_3222 player = ctx.getSource().method_9207();
                                    setOff(player);
                                    return 1;
                                })
                        )

                        .then(class_2170.method_9247("status")
                                .executes(ctx -> {
                                    class_3222 player = ctx.getSource().method_9207();
                                    ctx.getSource().method_9226(() -> class_2561.method_43470(PREFIX + statusLine(player.method_5667())), false);
                                    return 1;
                                })
                        )
        );
    }

    private static void setOn(class_3222 player, String modeRaw) {
        // The mode is trimmed and lower-cased, so " PM " becomes "pm" and selects msg-only. A null
        // or blank mode, or any unknown word such as "foo", falls through to all.
        String mode = modeRaw == null ? "all" : modeRaw.trim().toLowerCase(Locale.ROOT);
        if (mode.isBlank()) mode = "all";

        UUID id = player.method_5667();

        if (mode.equals("msg") || mode.equals("pm") || mode.equals("priv") || mode.equals("private")) {
            // jen PM příkazy
            SPY_ALL.remove(id);
            SPY_MSG.add(id);
            player.method_43496(class_2561.method_43470(PREFIX + "Zapnuto §f(SOUKROMÉ zprávy: /msg /tell /w)§r."));
        } else {
            // vše (default)
            SPY_MSG.remove(id);
            SPY_ALL.add(id);
            player.method_43496(class_2561.method_43470(PREFIX + "Zapnuto §f(VŠECHNY příkazy)§r."));
        }
    }

    private static void setOff(class_3222 player) {
        UUID id = player.method_5667();
        // Both removals run before the test, so both sets are cleared. The reply depends only on
        // whether either set held the id.
        boolean removedAll = SPY_ALL.remove(id);
        boolean removedMsg = SPY_MSG.remove(id);

        if (!removedAll && !removedMsg) {
            player.method_43496(class_2561.method_43470(PREFIX + "Už to máš vypnuté."));
        } else {
            player.method_43496(class_2561.method_43470(PREFIX + "Vypnuto."));
        }
    }

    private static String statusLine(UUID id) {
        // ALL is checked first; because the sets exclude each other, at most one branch can match.
        if (SPY_ALL.contains(id)) return "Stav: §aON§r, mód: §fALL§r";
        if (SPY_MSG.contains(id)) return "Stav: §aON§r, mód: §fMSG§r";
        return "Stav: §cOFF§r";
    }

    /**
     * Volá se při každém příkazu hráče.
     * rawCmd je příkaz bez lomítka.
     */
    public static void onPlayerCommand(MinecraftServer server, class_3222 sender, String rawCmd) {
        // Null input is ignored without output, so a hook calling this never throws here.
        if (server == null || sender == null || rawCmd == null) return;

        String cmd = rawCmd.trim();
        if (cmd.isEmpty()) return;

        // Nezachytávat /spy samotné (aby tě nespamovalo).
        String cmdLower = firstToken(cmd).toLowerCase(Locale.ROOT);
        if (cmdLower.equals("spy")) return;

        // Private messages
        boolean isPrivateMsg = isPrivateMessageCommand(cmdLower.substring(cmdLower.indexOf(':') + 1)); // also minecraft:msg

        // ON = všechny příkazy
        if (!SPY_ALL.isEmpty()) {
            // ALL watchers receive every command, private messages included.
            broadcastTo(server, sender, cmd, SPY_ALL);
        }

        // MSG-only = jen /msg,/tell,/w...
        if (isPrivateMsg && !SPY_MSG.isEmpty()) {
            broadcastTo(server, sender, cmd, SPY_MSG);
        }
    }

    private static void broadcastTo(MinecraftServer server, class_3222 sender, String cmd, Set<UUID> targets) {
        // The line is built once per call and shows the sender's profile name with the slash
        // restored. Sending "msg bob hi" shows "name: /msg bob hi".
        String line = PREFIX + "§f" + sender.method_7334().getName() + "§7: §r/" + cmd;

        // Posílat jen OP lvl2+
        for (class_3222 target : server.method_3760().method_14571()) {
            if (target == null) continue;
            if (!targets.contains(target.method_5667())) continue;
            // A watcher whose permission drops below level 2 stays in the set but receives
            // nothing.
            if (!target.method_5687(2)) continue;

            target.method_43496(class_2561.method_43470(line));
        }
    }

    private static String firstToken(String s) {
        // Only a space ends the token, so a tab stays part of the first word.
        int sp = s.indexOf(' ');
        if (sp == -1) return s;
        return s.substring(0, sp);
    }

    private static boolean isPrivateMessageCommand(String cmdLower) {
        return cmdLower.equals("msg")
                || cmdLower.equals("tell")
                || cmdLower.equals("w")
                || cmdLower.equals("whisper")
                || cmdLower.equals("dm")
                || cmdLower.equals("pm");
    }
}
