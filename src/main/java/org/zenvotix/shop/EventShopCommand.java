/*
 * Adds an /eventshop command that builds an EventShopMenu for a chosen player. register() only
 * adds a listener to Fabric's CommandRegistrationCallback, so the command exists once that event
 * fires. The listener adds a literal node with a required target and an optional one-word shop id.
 * Both execute paths end in open(), which normalises the id and passes a factory lambda plus a
 * title to method_17355 on the target.
 */
package org.zenvotix.shop;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;

public final class EventShopCommand
{
    private EventShopCommand() {}

    public static void register()
    {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> register(dispatcher));
    }

    private static void register(CommandDispatcher<class_2168> dispatcher)
    {
        dispatcher.register(
                class_2170.method_9247("eventshop")
                        .requires(src -> src.method_9259(2)) // OP level 2: opens a shop on another player
                        .then(class_2170.method_9244("target", class_2186.method_9305())
                                .executes(ctx -> {
                                    // Without a shop argument the shop id is "default". Returning
                                    // 1 reports one success to Brigadier.
                                    class_3222 target = class_2186.method_9315(ctx, "target");
                                    open(target, "default");
                                    return 1;
                                })
                                .then(class_2170.method_9244("shop", StringArgumentType.word())
                                        .executes(ctx -> {
                                            class_3222 target = class_2186.method_9315(ctx, "target");
                                            String shopId = StringArgumentType.getString(ctx, "shop");
                                            open(target, shopId);
                                            return 1;
                                        })
                                )
                        )
        );
    }

    private static void open(class_3222 target, String shopId)
    {
        // Blank ids fall back to "default", the same guard the EventShopMenu constructor applies.
        // sid is the value both the factory lambda and the title use, e.g. "Event Shop: default".
        String sid = (shopId == null || shopId.isBlank()) ? "default" : shopId;

        target.method_17355(new class_747(
                (containerId, playerInventory, player) -> EventShopMenu.create(containerId, playerInventory, sid),
                class_2561.method_43470("Event Shop: " + sid)
        ));
    }
}
