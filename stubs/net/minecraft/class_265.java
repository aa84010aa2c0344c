// Stand-in for Minecraft's VoxelShape (full cube or empty, as the mod's shapes are).
package net.minecraft;

public final class class_265 {
    private final boolean empty;

    class_265(boolean empty) { this.empty = empty; }

    public boolean method_1110() { return empty; }
    @Override public String toString() { return empty ? "empty" : "full cube"; }
}
