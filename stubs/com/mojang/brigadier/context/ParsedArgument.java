// Stand-in for Brigadier's ParsedArgument (com.mojang.brigadier.context), an argument value and where it was read.
package com.mojang.brigadier.context;

public class ParsedArgument<S, T> {
    private final StringRange range;
    private final T result;

    public ParsedArgument(int start, int end, T result) {
        this.range = new StringRange(start, end);
        this.result = result;
    }

    public StringRange getRange() { return range; }
    public T getResult() { return result; }

    @Override public String toString() { return result + "@" + range; }
}
