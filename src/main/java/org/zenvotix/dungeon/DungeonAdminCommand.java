/*
 * Registers the operator-only /dungeonadmin command tree, whose three subcommands read or rewrite
 * a target player's per-dungeon progression. Each leaf parses a player and a single-word dungeon
 * argument and passes them to resetCooldown, verifyEnter or allowEnter. All three fetch
 * DungeonProgressionState for the server and the player's PlayerProg record, and they resolve the
 * typed name through DungeonConfig first because cooldowns are keyed by definition id. The two
 * writing handlers call prog.method_80() only after changing the record, while verify only reads.
 * Handlers return 1 on success and 0 after replying with a red error text.
 */
package org.zenvotix.dungeon;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class DungeonAdminCommand {

    public static void init() {
        // register runs each time this callback fires and adds the tree to the dispatcher it
        // receives, so init must be called during mod setup, before commands are registered.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> register(dispatcher));
    }

    private static void register(CommandDispatcher<class_2168> dispatcher) {

        // Only the leaf nodes carry executes, so Brigadier rejects a command that lacks the player
        // or dungeon argument as incomplete. StringArgumentType.word() ends at a space, so dungeon
        // names containing spaces cannot be typed.
        dispatcher.register(
                class_2170.method_9247("dungeonadmin")
                        .requires(src -> src.method_9259(2)) // admin only

                        // /dungeonadmin resetcooldown <player> <dungeonId|all>
                        .then(class_2170.method_9247("resetcooldown")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .then(class_2170.method_9244("dungeon", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    class_3222 target = class_2186.method_9315(ctx, "player");
                                                    String dungeonArg = StringArgumentType.getString(ctx, "dungeon");
                                                    return resetCooldown(ctx.getSource(), target, dungeonArg);
                                                })
                                        )
                                )
                        )

                        // /dungeonadmin verify <player> <dungeonId>
                        .then(class_2170.method_9247("verify")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .then(class_2170.method_9244("dungeon", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    class_3222 target = class_2186.method_9315(ctx, "player");
                                                    String dungeonId = StringArgumentType.getString(ctx, "dungeon");
                                                    return verifyEnter(ctx.getSource(), target, dungeonId);
                                                })
                                        )
                                )
                        )

                        // /dungeonadmin allowenter <player> <dungeonId>
                        // Makes player able to enter now (cooldown reset) and adds needed key/unlock (if configured).
                        .then(class_2170.method_9247("allowenter")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .then(class_2170.method_9244("dungeon", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    class_3222 target = class_2186.method_9315(ctx, "player");
                                                    String dungeonId = StringArgumentType.getString(ctx, "dungeon");
                                                    return allowEnter(ctx.getSource(), target, dungeonId);
                                                })
                                        )
                                )
                        )
        );
    }

    private static int resetCooldown(class_2168 src, class_3222 target, String dungeonArg) {
        MinecraftServer server = src.method_9211();
        DungeonProgressionState prog = DungeonProgressionState.get(server);

        // Only the literal all is matched ignoring case and surrounding spaces. Any other value is
        // passed unchanged to resolveDefId.
        String argNorm = dungeonArg.toLowerCase(Locale.ROOT).trim();
        int cleared = 0;

        // With all, every configured definition id is cleared, whether or not it had a cooldown.
        // For example, three definitions give count=3.
        if ("all".equals(argNorm)) {
            Map<String, DungeonDef> all = DungeonConfig.getAll();
            for (String defId : all.keySet()) {
                if (clearCooldownFor(prog, target.method_5667(), defId)) cleared++;
            }
        } else {
            String resolvedDefId = DungeonConfig.resolveDefId(dungeonArg);
            if (resolvedDefId == null) {
                src.method_9213(class_2561.method_43470("§cDungeon '" + dungeonArg + "' neexistuje. Použij /dungeon list"));
                return 0;
            }
            // IMPORTANT: cd map is keyed by defId
            if (clearCooldownFor(prog, target.method_5667(), resolvedDefId)) cleared++;
        }

        // clearCooldownFor returns true unless it throws. Reaching zero here therefore means
        // either an empty config under all or a failed write.
        if (cleared <= 0) {
            src.method_9213(class_2561.method_43470("§cCooldown se nepodařilo resetnout (nic nebylo změněno)."));
            return 0;
        }

        prog.method_80();

        // The feedback lambda needs an effectively final copy of cleared.
        int finalCleared = cleared;
        src.method_9226(() -> class_2561.method_43470("§aCooldown resetnut pro §e" + target.method_5477().getString() + "§a. (§7count=" + finalCleared + "§a)"), false);
        target.method_43496(class_2561.method_43470("§aCooldown dungeonu resetnut adminem."));
        return 1;
    }

    /**
     * Sets the cooldown for the given dungeon to zero.
     * Returns true if the cooldown was non-zero before or is zero afterwards; false only on an exception.
     */
    private static boolean clearCooldownFor(DungeonProgressionState prog, UUID playerId, String dungeonDefIdKey) {
        try {
            DungeonProgressionState.PlayerProg pp = prog.getPlayer(playerId);

            Long before = pp.cooldownUntilMs.getOrDefault(dungeonDefIdKey, 0L);
            // Force 0 so canEnter() passes even if there was an old value
            pp.cooldownUntilMs.put(dungeonDefIdKey, 0L);
            Long after = pp.cooldownUntilMs.getOrDefault(dungeonDefIdKey, 0L);

            // after is read right after 0 was written, so this is true whenever the put succeeded.
            // before only matters when it was nonzero.
            return (before != null && before != 0L) || (after != null && after == 0L);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static int verifyEnter(class_2168 src, class_3222 target, String dungeonIdOrAlias) {
        MinecraftServer server = src.method_9211();

        DungeonDef def = DungeonConfig.get(dungeonIdOrAlias);
        if (def == null) {
            src.method_9213(class_2561.method_43470("§cDungeon '" + dungeonIdOrAlias + "' neexistuje. Použij /dungeon list"));
            return 0;
        }

        long now = System.currentTimeMillis();
        DungeonProgressionState prog = DungeonProgressionState.get(server);
        DungeonProgressionState.PlayerProg pp = prog.getPlayer(target.method_5667());

        // Expired cooldowns clamp to zero. The display divides by 1000 and truncates, so 90500 ms
        // left shows as 90s.
        long cdUntil = pp.cooldownUntilMs.getOrDefault(def.id, 0L);
        long cdLeft = Math.max(0L, cdUntil - now);

        // The string none counts as no requirement, the same rule allowEnter applies.
        boolean needsUnlock = def.requiredUnlockId != null && !def.requiredUnlockId.equals("none");
        boolean hasUnlock = (!needsUnlock) || pp.unlocked.contains(def.requiredUnlockId);

        boolean needsKeys = def.keyCost > 0;
        boolean hasKeys = (!needsKeys) || pp.keys >= def.keyCost;

        // The YES/NO verdict comes from canEnter alone. The cooldown, unlock and key lines below
        // are recomputed from the same record only for display.
        boolean canEnter = prog.canEnter(target, def, now);

        src.method_9226(() -> class_2561.method_43470("§7--- §aDungeon verify §7(" + target.method_5477().getString() + " -> " + def.id + ") ---"), false);
        src.method_9226(() -> class_2561.method_43470("§7canEnter: " + (canEnter ? "§aYES" : "§cNO")), false);
        src.method_9226(() -> class_2561.method_43470("§7Cooldown left: " + (cdLeft > 0 ? "§c" + (cdLeft / 1000L) + "s" : "§a0s")), false);

        if (needsUnlock) {
            src.method_9226(() -> class_2561.method_43470("§7Required unlock: §e" + def.requiredUnlockId + " §8| " + (hasUnlock ? "§aOK" : "§cMISSING")), false);
        } else {
            src.method_9226(() -> class_2561.method_43470("§7Required unlock: §aNONE"), false);
        }

        if (needsKeys) {
            src.method_9226(() -> class_2561.method_43470("§7Keys: §e" + pp.keys + "§7 / §e" + def.keyCost + " §8| " + (hasKeys ? "§aOK" : "§cNOT ENOUGH")), false);
        } else {
            src.method_9226(() -> class_2561.method_43470("§7Keys: §aNOT REQUIRED"), false);
        }

        if (!canEnter) {
            src.method_9226(() -> class_2561.method_43470("§7Tip: můžeš použít §e/dungeonadmin allowenter " + target.method_5477().getString() + " " + def.id), false);
        }

        // Returns 1 even when entry is refused, because the report itself succeeded.
        return 1;
    }

    private static int allowEnter(class_2168 src, class_3222 target, String dungeonIdOrAlias) {
        MinecraftServer server = src.method_9211();

        DungeonDef def = DungeonConfig.get(dungeonIdOrAlias);
        if (def == null) {
            src.method_9213(class_2561.method_43470("§cDungeon '" + dungeonIdOrAlias + "' neexistuje. Použij /dungeon list"));
            return 0;
        }

        DungeonProgressionState prog = DungeonProgressionState.get(server);
        DungeonProgressionState.PlayerProg pp = prog.getPlayer(target.method_5667());

        // 1) cooldown reset
        pp.cooldownUntilMs.put(def.id, 0L);

        // 2) unlock grant (if configured)
        if (def.requiredUnlockId != null && !def.requiredUnlockId.equals("none")) {
            // Grants exactly the unlock the definition requires, so the unlock check in
            // verifyEnter passes afterwards.
            pp.unlocked.add(def.requiredUnlockId);
        }

        // 3) keys grant (if configured)
        if (def.keyCost > 0) {
            // Keys are topped up to keyCost, never lowered and not spent here. With a cost of 3, a
            // player holding 1 ends with 3 and one holding 5 keeps 5.
            int minKeys = def.keyCost;
            if (pp.keys < minKeys) {
                pp.keys = minKeys;
            }
        }

        // Reached only after all three writes, so the change is flagged once per command.
        prog.method_80();

        src.method_9226(() -> class_2561.method_43470("§aallowenter hotovo pro §e" + target.method_5477().getString() + "§a -> §e" + def.id), false);
        target.method_43496(class_2561.method_43470("§aAdmin ti povolil vstup do dungeonu §e" + def.id + "§a (cooldown/keys/unlock)."));
        return 1;
    }
}
