/*
 * Defines /premiumskin, which needs only permission level 0. The bare command lists the skins
 * PremiumSkinShop records for the caller's profile name. The set <skin_name> form checks
 * ownership, looks up the skin URL, stores it with SkinData and sends an ApplySkinPayload to every
 * online player. Shop lookups are keyed by name, while the payload carries the player's UUID.
 * Unlike the other commands here, register takes the dispatcher directly, so whoever calls it must
 * already be inside command registration.
 */
package org.zenvotix.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.zenvotix.Main;
import org.zenvotix.net.ApplySkinPayload;
import org.zenvotix.skin.PremiumSkinShop;
import org.zenvotix.skin.SkinData;

/**
 * /premiumskin command provides players with management of their purchased premium skins.
 */
public final class PremiumSkinCommand {
    private PremiumSkinCommand() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
                class_2170.method_9247("premiumskin")
                        .requires(src -> src.method_9259(0))
                .executes(ctx -> {
                    // The listing branch only reads shop data and never changes the skin.
                    class_3222 player = ctx.getSource().method_9207();
                    String playerName = player.method_7334().getName();

                    // Get list of available skins
                    List<String> skins = PremiumSkinShop.getSkinsForPlayer(playerName);
                    // Null and an empty list are handled alike. The command still returns 1
                    // because nothing failed; the player simply owns no skins.
                    if (skins == null || skins.isEmpty()) {
                        player.method_7353(class_2561.method_43470("§7Nemáš žádné zakoupené prémiové skiny."), false);
                        return 1;
                    }

                    player.method_7353(class_2561.method_43470("§aTvoje prémiové skiny:"), false);
                    for (String skinName : skins) {
                        player.method_7353(class_2561.method_43470(" §e- " + skinName), false);
                    }
                    player.method_7353(class_2561.method_43470("§7Použij §e/premiumskin set <skin_name> §7pro nastavení skinu."), false);
                    return 1;
                })
                        .then(
                                class_2170.method_9247("set")
                                        .then(class_2170.method_9244("skin_name", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    // Ownership is checked first, so a skin the player
                                                    // does not own fails with 0 before any URL lookup.
                                                    class_3222 player = ctx.getSource().method_9207();
                                                    String playerName = player.method_7334().getName();
                                                    String skinName = StringArgumentType.getString(ctx, "skin_name");

                                                    // Check if player has this skin
                                                    if (!PremiumSkinShop.hasSkin(playerName, skinName)) {
                                                        player.method_7353(class_2561.method_43470("§cTento prémiový skin nemáš koupený."), false);
                                                        return 0;
                                                    }

                                                    // Get the URL for this skin
                                                    String skinUrl = PremiumSkinShop.getSkinUrlForPlayer(playerName, skinName);
                                                    // An owned skin with a null or empty URL means the
                                                    // shop data disagree, so besides the player message
                                                    // a warning is logged with the name and skin.
                                                    if (skinUrl == null || skinUrl.isEmpty()) {
                                                        player.method_7353(class_2561.method_43470("§cNepodařilo se načíst URL skinu z databáze."), false);
                                                        Main.LOGGER.warn("PremiumSkinCommand: {} má skin {} ale skin_url je prázdné", playerName, skinName);
                                                        return 0;
                                                    }

                                                    // Set the skin (server-side)
                                                    SkinData.set(player, skinUrl);

                                                    // Broadcast to all players
                                                    ApplySkinPayload payload = new ApplySkinPayload(player.method_5667(), skinUrl);
                                                    // The payload goes to everyone online, the caller
                                                    // included, so every client can apply the skin to
                                                    // this UUID. It is sent after SkinData.set, so the
                                                    // server side already holds the new URL.
                                                    for (class_3222 sp : player.field_13995.method_3760().method_14571()) {
                                                        ServerPlayNetworking.send(sp, payload);
                                                    }

                                                    // Success returns 1 only after the server-side store
                                                    // and the broadcast have both run.
                                                    player.method_7353(class_2561.method_43470("§aNastavil jsi prémiový skin §e" + skinName), false);
                                                    return 1;
                                                })
                                        )
                        )
        );
    }
}
