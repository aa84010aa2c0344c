// Stand-in for Minecraft's SkinTextures: a player's skin texture, cape, elytra and arm model.
package net.minecraft;

public record class_8685(class_2960 comp_1626, String comp_1911, class_2960 comp_1627, class_2960 comp_1628, class_7920 comp_1629, boolean comp_1630) {
    @Override public String toString() { return comp_1626 + " " + comp_1629.name; }

    public enum class_7920 {
        field_41122("slim"), field_41123("wide");

        final String name;

        class_7920(String name) { this.name = name; }

        public static class_7920 method_52857(String name) {
            for (class_7920 m : values()) if (m.name.equals(name)) return m;
            return field_41123;
        }
    }
}
