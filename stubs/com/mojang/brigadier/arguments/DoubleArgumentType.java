// Stand-in for Brigadier's DoubleArgumentType (com.mojang.brigadier.arguments), a bounded double argument.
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
public class DoubleArgumentType implements ArgumentType<Double> {
    private static final Dynamic2CommandExceptionType TOO_SMALL =
            new Dynamic2CommandExceptionType((min, found) -> new LiteralMessage("Double must not be less than " + min + ", found " + found));
    private static final Dynamic2CommandExceptionType TOO_BIG =
            new Dynamic2CommandExceptionType((max, found) -> new LiteralMessage("Double must not be more than " + max + ", found " + found));

    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg() { return doubleArg(-Double.MAX_VALUE); }
    public static DoubleArgumentType doubleArg(double min) { return doubleArg(min, Double.MAX_VALUE); }
    public static DoubleArgumentType doubleArg(double min, double max) { return new DoubleArgumentType(min, max); }

    public static double getDouble(CommandContext<?> context, String name) { return context.getArgument(name, Double.class); }

    public double getMinimum() { return minimum; }
    public double getMaximum() { return maximum; }

    /** Out-of-range values fail with the cursor put back at the start of the number. */
    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double result = reader.readDouble();
        if (result < minimum) { reader.setCursor(start); throw TOO_SMALL.createWithContext(reader, minimum, result); }
        if (result > maximum) { reader.setCursor(start); throw TOO_BIG.createWithContext(reader, maximum, result); }
        return result;
    }

    @Override public Collection<String> getExamples() { return List.of("0", "1.2", ".5", "-1", "-.5", "-1234.56"); }

    /**
     * Always prints doubleArg(min, max), where Brigadier prints double(), double(min) or
     * double(min, max) depending on which bounds are the defaults.
     */
    @Override public String toString() { return "doubleArg(" + minimum + ", " + maximum + ")"; }
}
