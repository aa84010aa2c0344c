/*
 * Adds an /invsee <target> command for sources that pass method_9259(2). It is registered through
 * Fabric's CommandRegistrationCallback, so it is added each time commands are registered. The
 * target name is a single word looked up in the server's player list. If no player matches, the
 * command sends an error and returns 0. Otherwise it opens an InvseeMenu bound to
 * target.method_31548() for the source's player and returns 1.
 */
package org.zenvotix.admin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;

public class InvseeCommand {

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> {
            register(dispatcher);
        });
    }

    private static void register(CommandDispatcher<class_2168> d) {
        d.register(
                class_2170.method_9247("invsee")
                        .requires(src -> src.method_9259(2))
                        .then(class_2170.method_9244("target", StringArgumentType.word())
                                .executes(ctx -> {
                                    String name = StringArgumentType.getString(ctx, "target");
                                    class_3222 viewer = ctx.getSource().method_9207();
                                    // The lookup goes through the viewer's own server, so only
                                    // players currently on that server can be found.
                                    class_3222 target = viewer.field_13995.method_3760().method_14566(name);

                                    if (target == null) {
                                        ctx.getSource().method_9213(class_2561.method_43470("Player not found."));
                                        return 0;
                                    }

                                    // The menu factory captures target, and the title text comes
                                    // from target.method_5477() at the moment the menu opens.
                                    viewer.method_17355(new class_747(
                                            (syncId, inv, p) -> new InvseeMenu(syncId, inv, target.method_31548()),
                                            class_2561.method_43470("Inventory of " + target.method_5477().getString())));
                                    return 1;
                                })));
    }
}
