// Stand-in for Brigadier's LongArgumentType (com.mojang.brigadier.arguments), a bounded long argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import java.util.Collection;
import java.util.List;

public class LongArgumentType implements ArgumentType<Long> {
    private static final Dynamic2CommandExceptionType TOO_SMALL =
            new Dynamic2CommandExceptionType((min, found) -> new LiteralMessage("Long must not be less than " + min + ", found " + found));
    private static final Dynamic2CommandExceptionType TOO_BIG =
            new Dynamic2CommandExceptionType((max, found) -> new LiteralMessage("Long must not be more than " + max + ", found " + found));

    private final long minimum;
    private final long maximum;

    private LongArgumentType(long minimum, long maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static LongArgumentType longArg() { return longArg(Long.MIN_VALUE); }
    public static LongArgumentType longArg(long min) { return longArg(min, Long.MAX_VALUE); }
    public static LongArgumentType longArg(long min, long max) { return new LongArgumentType(min, max); }

    public static long getLong(CommandContext<?> context, String name) { return context.getArgument(name, Long.class); }

    public long getMinimum() { return minimum; }
    public long getMaximum() { return maximum; }

    /** Out-of-range values fail with the cursor put back at the start of the number. */
    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        long result = reader.readLong();
        if (result < minimum) { reader.setCursor(start); throw TOO_SMALL.createWithContext(reader, minimum, result); }
        if (result > maximum) { reader.setCursor(start); throw TOO_BIG.createWithContext(reader, maximum, result); }
        return result;
    }

    @Override public Collection<String> getExamples() { return List.of("0", "123", "-123"); }

    @Override public String toString() { return "longArg(" + minimum + ", " + maximum + ")"; }
}
