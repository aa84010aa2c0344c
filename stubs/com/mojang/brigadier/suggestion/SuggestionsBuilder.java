// Stand-in for Brigadier's SuggestionsBuilder (com.mojang.brigadier.suggestion), collects completions for the word at `start`.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    private final String input;
    private final int start;
    private final String remaining;
    private final List<Suggestion> result = new ArrayList<>();

    public SuggestionsBuilder(String input, int start) {
        this.input = input;
        this.start = start;
        this.remaining = input.substring(start);
    }

    public String getInput() { return input; }
    public int getStart() { return start; }
    public String getRemaining() { return remaining; }
    public String getRemainingLowerCase() { return remaining.toLowerCase(Locale.ROOT); }

    /** Adds text replacing everything from start; text identical to what is typed is skipped. No prefix filtering. */
    public SuggestionsBuilder suggest(String text) { return suggest(text, null); }

    public SuggestionsBuilder suggest(String text, Message tooltip) {
        if (!text.equals(remaining)) result.add(new Suggestion(new StringRange(start, input.length()), text, tooltip));
        return this;
    }

    /**
     * Brigadier adds an IntegerSuggestion here and never skips it, but this stub adds plain text,
     * so a number equal to the typed remainder is dropped. The tooltip overload below does the
     * same.
     */
    public SuggestionsBuilder suggest(int value) { return suggest(Integer.toString(value)); }

    public SuggestionsBuilder suggest(int value, Message tooltip) { return suggest(Integer.toString(value), tooltip); }

    public SuggestionsBuilder add(SuggestionsBuilder other) { result.addAll(other.result); return this; }

    public Suggestions build() { return Suggestions.create(input, result); }

    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(build()); }

    public SuggestionsBuilder createOffset(int start) { return new SuggestionsBuilder(input, start); }

    public SuggestionsBuilder restart() { return createOffset(start); }

    @Override public String toString() { return "SuggestionsBuilder{" + remaining + ", " + result + "}"; }
}
