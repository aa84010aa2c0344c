/*
 * Injects at the start of the command manager's execute method, so each command is handed on
 * before it runs, whatever its outcome.
 */
package org.zenvotix.server.mixin;

import com.mojang.brigadier.ParseResults;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3222;

import org.zenvotix.admin.SpyCommand;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands every command a player runs to SpyCommand before it executes.
 */
@Mixin(class_2170.class)
public class CommandSpyMixin {

    @Inject(method = "method_9249", at = @At("HEAD"))
    private void zenvotix$spy(ParseResults<class_2168> parse, String command, CallbackInfo ci) {
        class_2168 src = parse.getContext().getSource();
        class_3222 player = src.method_44023();
        // Only player sources are forwarded, so console and other non-player sources are skipped.
        // A leading slash is stripped, so "/msg x" and "msg x" reach SpyCommand alike.
        if (player != null) SpyCommand.onPlayerCommand(src.method_9211(), player, command.startsWith("/") ? command.substring(1) : command);
    }
}
