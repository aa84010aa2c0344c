// Stand-in for Minecraft's GameProfileArgumentType: a player name, resolved among known profiles.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import java.util.List;

public class class_2191 implements ArgumentType<String> {
    private static final SimpleCommandExceptionType UNKNOWN = new SimpleCommandExceptionType(new LiteralMessage("Unknown player"));

    public static class_2191 method_9329() { return new class_2191(); }

    /**
     * Only a bare name is read here; the game also accepts @-selectors for this argument.
     */
    @Override public String parse(StringReader reader) throws CommandSyntaxException { return reader.readUnquotedString(); }

    public static Collection<GameProfile> method_9330(CommandContext<class_2168> ctx, String name) throws CommandSyntaxException {
        GameProfile p = ctx.getSource().method_9211().knownProfile(ctx.getArgument(name, String.class));
        if (p == null) throw UNKNOWN.create();
        return List.of(p);
    }
}
