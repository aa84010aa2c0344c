// Stand-in for Brigadier's StringRange (com.mojang.brigadier.context), a [start, end) span of the input.
package com.mojang.brigadier.context;

public class StringRange {
    private final int start;
    private final int end;

    public StringRange(int start, int end) { this.start = start; this.end = end; }

    public static StringRange at(int pos) { return new StringRange(pos, pos); }
    public static StringRange between(int start, int end) { return new StringRange(start, end); }

    public int getStart() { return start; }
    public int getEnd() { return end; }
    public int getLength() { return end - start; }
    public boolean isEmpty() { return start == end; }
    public String get(String text) { return text.substring(start, end); }

    @Override public boolean equals(Object o) { return o instanceof StringRange r && r.start == start && r.end == end; }
    @Override public int hashCode() { return 31 * start + end; }
    /**
     * Prints [start,end), where Brigadier prints StringRange{start=..., end=...}.
     */
    @Override public String toString() { return "[" + start + "," + end + ")"; }
}
