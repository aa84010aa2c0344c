/*
 * Registers an operator-only command that tells the calling player which entity they are looking
 * at, giving its name, type and UUID, plus a ready-to-use /flag_clear_npc example line. The
 * optional range text goes through parseRange. run then calls getLookTargetEntity, which casts
 * along the player's view, cuts the ray short at the first block hit and searches for entities up
 * to that point.
 */
package org.zenvotix.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1675;
import net.minecraft.class_2168;
import net.minecraft.class_239;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_3966;

public final class NpcUuidCommand {

    private NpcUuidCommand() {}

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> register(dispatcher));
    }

    /**
     * With no argument the range is 6.0. The range is read as a word rather than a numeric
     * argument, so bad text falls back to the default in parseRange instead of failing to parse.
     */
    private static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
                class_2170.method_9247("npc_uuid")
                        .requires(src -> src.method_9259(2))
                        .executes(ctx -> run(ctx.getSource(), 6.0))
                        .then(class_2170.method_9244("range", StringArgumentType.word())
                                .executes(ctx -> {
                                    String raw = StringArgumentType.getString(ctx, "range");
                                    double range = parseRange(raw, 6.0);
                                    return run(ctx.getSource(), range);
                                })
                        )
        );
    }

    private static int run(class_2168 src, double range) {
        // Only a player source has an eye position and a look direction; any other source gets an
        // error and 0.
        if (!(src.method_9228() instanceof class_3222 player)) {
            src.method_9213(class_2561.method_43470("Tento příkaz může použít jen hráč."));
            return 0;
        }

        class_1297 target = getLookTargetEntity(player, range);
        if (target == null) {
            src.method_9213(class_2561.method_43470("Nekoukáš na žádnou entitu (zkus se přiblížit / range)."));
            return 0;
        }

        UUID uuid = target.method_5667();
        String type = target.method_5864().toString();
        String name = target.method_5477().getString();

        src.method_9226(() -> class_2561.method_43470("§aTarget: §f" + name + " §7(" + type + ")"), false);
        src.method_9226(() -> class_2561.method_43470("§aUUID: §f" + uuid), false);
        // The example fills in the caller's own name as the target, next to the UUID just found.
        src.method_9226(() -> class_2561.method_43470("§7Příklad: /flag_clear_npc " + player.method_7334().getName() + " " + uuid + " <flag>"), false);

        return 1;
    }

    /**
     * Builds a ray from the eye position along the look vector, scaled by range; for example,
     * range 6 looking straight along +X ends 6 blocks ahead. The entity search box is the player's
     * box stretched by that vector and grown by 1. Spectators and entities that are not alive are
     * filtered out.
     */
    private static class_1297 getLookTargetEntity(class_3222 player, double range) {
        class_243 eye = player.method_5836(1.0F);
        class_243 look = player.method_5828(1.0F);
        class_243 end = eye.method_1031(look.field_1352 * range, look.field_1351 * range, look.field_1350 * range);

        class_3959 blockCtx = new class_3959(eye, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player);
        class_239 bHit = player.method_37908().method_17742(blockCtx);
        // A block in the way ends the entity search there.
        if (bHit.method_17783() != class_239.class_240.field_1333) end = bHit.method_17784();

        class_3966 eHit = class_1675.method_18077(
                player.method_37908(),
                player,
                eye,
                end,
                player.method_5829().method_18804(look.method_1021(range)).method_1014(1.0),
                e -> !e.method_7325() && e.method_5805()
        );

        // Returns null when no entity was hit.
        if (eHit != null && eHit.method_17782() != null) {
            return eHit.method_17782();
        }
        return null;
    }

    /**
     * Clamps the value to 1.0 through 50.0, so 0.2 gives 1.0 and 120 gives 50.0. Null or
     * unparseable text returns def.
     */
    private static double parseRange(String raw, double def) {
        if (raw == null) return def;
        try {
            double r = Double.parseDouble(raw.trim());
            if (r < 1.0) return 1.0;
            if (r > 50.0) return 50.0;
            return r;
        } catch (Throwable t) {
            return def;
        }
    }
}
