// Stand-in for Brigadier's LiteralCommandNode (com.mojang.brigadier.tree), a node matching one fixed word.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    /**
     * Brigadier throws its built-in literalIncorrect exception type. This stub builds its own type
     * with the same message, so a check against the built-in type does not match it.
     */
    private static final DynamicCommandExceptionType LITERAL_INCORRECT =
            new DynamicCommandExceptionType(v -> new LiteralMessage("Expected literal " + v));

    private final String literal;

    /**
     * Like the argument node, this constructor lacks Brigadier's redirect, modifier and fork
     * arguments.
     */
    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getLiteral() { return literal; }

    @Override public String getName() { return literal; }

    /** Matches when the input at the cursor is exactly the literal, followed by a space or the end. */
    public boolean matches(StringReader reader) {
        String s = reader.getString();
        int end = reader.getCursor() + literal.length();
        return s.startsWith(literal, reader.getCursor()) && (end == s.length() || s.charAt(end) == ' ');
    }

    @Override
    public void parse(StringReader reader, CommandContextBuilder<S> context) throws CommandSyntaxException {
        if (!matches(reader)) throw LITERAL_INCORRECT.createWithContext(reader, literal);
        int start = reader.getCursor();
        reader.setCursor(start + literal.length());
        context.withNode(this, new StringRange(start, reader.getCursor()));
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        if (literal.toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) return builder.suggest(literal).buildFuture();
        return Suggestions.empty();
    }

    @Override public String toString() { return "<literal " + literal + ">"; }
}
