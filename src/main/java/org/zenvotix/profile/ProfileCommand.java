/*
 * Adds a /profile command that opens the profile menu for the player who runs it. register hooks
 * the command registration event, the private overload adds the literal with an executor, and open
 * hands the player a factory titled "Profile" that builds a ProfileMenu.
 */
package org.zenvotix.profile;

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

/**
 * /profile
 */
public final class ProfileCommand {

    private ProfileCommand() {}

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, env) -> register(dispatcher));
    }

    private static void register(CommandDispatcher<class_2168> d) {
        d.register(class_2170.method_9247("profile").executes(ctx -> {
            class_3222 p = ctx.getSource().method_9207();
            open(p);
            return 1;
        }));
    }

    private static void open(class_3222 player) {
        player.method_17355(new class_3908() {
            @Override
            public class_2561 method_5476() {
                return class_2561.method_43470("Profile");
            }

            @Override
            public class_1703 createMenu(int syncId, class_1661 inv, class_1657 p) {
                // The viewer is the player captured from the command, not the p argument, and
                // ProfileMenu's access check accepts only that viewer.
                return new ProfileMenu(syncId, inv, player);
            }
        });
    }
}
