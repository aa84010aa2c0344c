// Stand-in for Minecraft's CommandManager: the dispatcher with the vanilla commands and the mods' commands.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170(class_7157 registryAccess) {
        host.VanillaCommands.register(dispatcher);
        com.cobblemon.mod.common.Cobblemon.registerCommands(dispatcher);
        host.LuckPermsCommand.register(dispatcher);
        host.CobbleDollarsCommand.register(dispatcher);
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, registryAccess, class_5364.field_25421);
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) { return LiteralArgumentBuilder.literal(literal); }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<class_2168> method_9235() { return dispatcher; }

    public void method_44252(class_2168 source, String command) {
        String cmd = command.startsWith("/") ? command.substring(1) : command;
        method_9249(dispatcher.parse(cmd, source), cmd);
    }

    /** Runs a parsed command; a syntax error or a failure is reported to the source as the game does. */
    public void method_9249(ParseResults<class_2168> parse, String command) {
        class_2168 source = parse.getContext().getSource();
        host.MixinHooks.inject(this, "method_9249", "HEAD", new org.spongepowered.asm.mixin.injection.callback.CallbackInfo("method_9249", true), parse, command);
        try {
            dispatcher.execute(parse);
        } catch (CommandSyntaxException e) {
            // The game sends the raw message, then a separate line showing the input up to the
            // error. Here getMessage folds the position and that context into one red line.
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
            host.Host.print("[error] " + e);
        }
    }

    public enum class_5364 { field_25419, field_25420, field_25421 }
}
