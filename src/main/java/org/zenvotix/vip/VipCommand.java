/*
 * Registers a "vip" command that opens a VIP menu for the player who runs it. register() hooks the
 * private overload into the command-registration callback, which builds an argument-less literal,
 * and openVipGui hands the player a screen factory titled "VIP" that builds a VipMenu.
 */
package org.zenvotix.vip;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3908;

public final class VipCommand {
    private VipCommand() {}

    public static void register() {
        // Registry access and environment are ignored, so the command is added on every callback
        // firing.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> register(dispatcher));
    }

    private static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
                class_2170.method_9247("vip")
                        .executes(ctx -> {
                            class_3222 player = ctx.getSource().method_9207();
                            openVipGui(player);
                            // Returning 1 reports a single success to Brigadier.
                            return 1;
                        })
        );
    }

    private static void openVipGui(class_3222 player) {
        player.method_17355(new class_3908() {
            @Override
            public class_2561 method_5476() {
                return class_2561.method_43470("VIP");
            }

            @Override
            public class_1703 createMenu(int syncId, class_1661 inv, class_1657 playerEntity) {
                // Uses the captured command player rather than playerEntity, so the menu is bound
                // to whoever ran the command.
                return new VipMenu(syncId, inv, player);
            }
        });
    }
}
