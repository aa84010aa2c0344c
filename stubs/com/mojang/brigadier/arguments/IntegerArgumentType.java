// Stand-in for Brigadier's IntegerArgumentType (com.mojang.brigadier.arguments), a bounded int argument.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import java.util.Collection;
import java.util.List;

/**
 * Lacks equals and hashCode, so two instances with the same bounds are not equal, unlike
 * Brigadier, which compares the bounds.
 */
public class IntegerArgumentType implements ArgumentType<Integer> {
    private static final Dynamic2CommandExceptionType TOO_SMALL =
            new Dynamic2CommandExceptionType((min, found) -> new LiteralMessage("Integer must not be less than " + min + ", found " + found));
    private static final Dynamic2CommandExceptionType TOO_BIG =
            new Dynamic2CommandExceptionType((max, found) -> new LiteralMessage("Integer must not be more than " + max + ", found " + found));

    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE); }
    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) { return context.getArgument(name, Integer.class); }

    public int getMinimum() { return minimum; }
    public int getMaximum() { return maximum; }

    /** Out-of-range values fail with the cursor put back at the start of the number. */
    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int result = reader.readInt();
        if (result < minimum) { reader.setCursor(start); throw TOO_SMALL.createWithContext(reader, minimum, result); }
        if (result > maximum) { reader.setCursor(start); throw TOO_BIG.createWithContext(reader, maximum, result); }
        return result;
    }

    @Override public Collection<String> getExamples() { return List.of("0", "123", "-123"); }

    /**
     * Always prints integer(min, max), where Brigadier prints integer(), integer(min) or
     * integer(min, max) depending on which bounds are the defaults.
     */
    @Override public String toString() { return "integer(" + minimum + ", " + maximum + ")"; }
}
