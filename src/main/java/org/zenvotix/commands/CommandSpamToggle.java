package org.zenvotix.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1928;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class CommandSpamToggle {

    /** Skutečný stav – co je aktuálně zapnuto/vypnuto */
    private static boolean SPAM_ENABLED = false;

    /**
     * The flag lives only in memory and starts false. Every server start therefore writes false
     * into both game rules, overriding any value the world had, and "on" must be issued again
     * after a restart.
     */
    public static void init() {
        // Při startu serveru jen aplikuj aktuální stav (netiskni chat)
        ServerLifecycleEvents.SERVER_STARTED.register(CommandSpamToggle::applyState);

        // Registrace příkazu /debugspam on|off
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> registerCommand(dispatcher));
    }

    /** Pouze aplikuj globální gamerule podle SPAM_ENABLED (bez chat tisku) */
    private static void applyState(MinecraftServer server) {
        class_1928 gr = server.method_3767();
        boolean enabled = SPAM_ENABLED;
        gr.method_20746(class_1928.field_19394).method_20758(enabled, server);
        gr.method_20746(class_1928.field_19397).method_20758(enabled, server);
    }

    /** Registrace /debugspam on|off (OP level 2+) */
    private static void registerCommand(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
                class_2170.method_9247("debugspam")
                        .requires(source -> source.method_9259(2)) // op level 2+
                        .then(class_2170.method_9247("on")
                                .executes(ctx -> setState(ctx.getSource(), true)))
                        .then(class_2170.method_9247("off")
                                .executes(ctx -> setState(ctx.getSource(), false)))
        );
    }

    /** Nastaví stav pomocí příkazu a vypíše zprávu */
    private static int setState(class_2168 source, boolean enabled) {
        MinecraftServer server = source.method_9211();

        // nastav novou hodnotu a aplikuj GR
        SPAM_ENABLED = enabled;
        // The static flag must be written before applyState reads it. Swapping the two lines would
        // apply the old value.
        applyState(server);

        // vypiš do chatu (broadcast OP hráčům)
        class_2561 msg = enabled
                ? class_2561.method_43470("§aBase minecraft spam byl §azapnut§a (commandblock output + log admin příkazů).")
                : class_2561.method_43470("§cBase minecraft spam byl §cvypnut§c (commandblock output + log admin příkazů).");

        source.method_45068(msg);

        // Also notifies every other online player at level 2 or higher. The identity check skips
        // the issuer, who already got the message above.
        for (class_3222 player : server.method_3760().method_14571()) {
            // 2 = OP level
            if (player.method_5687(2) && player != source.method_44023()) {
                player.method_43496(msg);
            }
        }

        // Always reports success, since nothing in applyState returns a failure.
        return 1;
    }
}
