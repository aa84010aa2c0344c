// Stand-in for Brigadier's StringArgumentType (com.mojang.brigadier.arguments), word / quotable / greedy string arguments.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;

public class StringArgumentType implements ArgumentType<String> {
    public enum StringType { SINGLE_WORD, QUOTABLE_PHRASE, GREEDY_PHRASE }

    private final StringType type;

    private StringArgumentType(StringType type) { this.type = type; }

    /** Unquoted characters only: 0-9 A-Z a-z _ - . + */
    public static StringArgumentType word() { return new StringArgumentType(StringType.SINGLE_WORD); }
    /** A word, or a "quoted" / 'quoted' phrase with backslash escapes. */
    public static StringArgumentType string() { return new StringArgumentType(StringType.QUOTABLE_PHRASE); }
    /** Everything up to the end of the input. */
    public static StringArgumentType greedyString() { return new StringArgumentType(StringType.GREEDY_PHRASE); }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    public StringType getType() { return type; }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        return switch (type) {
            case SINGLE_WORD -> reader.readUnquotedString();
            case QUOTABLE_PHRASE -> reader.readString();
            case GREEDY_PHRASE -> {
                String rest = reader.getRemaining();
                reader.setCursor(reader.getTotalLength());
                yield rest;
            }
        };
    }

    @Override
    public Collection<String> getExamples() {
        return switch (type) {
            case SINGLE_WORD -> List.of("word", "words_with_underscores");
            case QUOTABLE_PHRASE -> List.of("\"quoted phrase\"", "word", "\"\"");
            case GREEDY_PHRASE -> List.of("word", "words with spaces", "\"and symbols\"");
        };
    }

    /**
     * Prints string(TYPE) with the enum name, where Brigadier prints string() for every type.
     */
    @Override public String toString() { return "string(" + type + ")"; }
}
