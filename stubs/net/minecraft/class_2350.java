// Stand-in for Minecraft's Direction, with the offsets and horizontal rotation the game uses.
package net.minecraft;

public enum class_2350 {
    field_11033("down", 0, -1, 0), field_11036("up", 0, 1, 0), field_11043("north", 0, 0, -1),
    field_11035("south", 0, 0, 1), field_11039("west", -1, 0, 0), field_11034("east", 1, 0, 0);

    public final String name;
    final int dx, dy, dz;

    class_2350(String name, int dx, int dy, int dz) { this.name = name; this.dx = dx; this.dy = dy; this.dz = dz; }

    public class_2350 method_10153() {
        return switch (this) { case field_11033 -> field_11036; case field_11036 -> field_11033; case field_11043 -> field_11035; case field_11035 -> field_11043; case field_11039 -> field_11034; case field_11034 -> field_11039; };
    }

    /** The yaw of a horizontal direction: south 0, west 90, north 180, east 270. */
    public float method_10144() {
        return switch (this) { case field_11035 -> 0f; case field_11039 -> 90f; case field_11043 -> 180f; case field_11034 -> 270f; default -> 0f; };
    }

    /**
     * For up and down this stub returns the same direction, where the game throws an
     * IllegalStateException.
     */
    public class_2350 method_10170() {
        return switch (this) { case field_11043 -> field_11034; case field_11034 -> field_11035; case field_11035 -> field_11039; case field_11039 -> field_11043; default -> this; };
    }

    /**
     * Up and down also come back unchanged here, where the game throws.
     */
    public class_2350 method_10160() {
        return switch (this) { case field_11043 -> field_11039; case field_11039 -> field_11035; case field_11035 -> field_11034; case field_11034 -> field_11043; default -> this; };
    }

    public static class_2350 byName(String name) {
        for (class_2350 d : values()) if (d.name.equals(name)) return d;
        return null;
    }
}
