// Stand-in for Minecraft's ActionResult.
package net.minecraft;

public enum class_1269 {
    field_5812, field_21466, field_5811, field_5814;

    @Override public String toString() { return new String[]{"SUCCESS", "CONSUME", "PASS", "FAIL"}[ordinal()]; }

    public boolean method_23665() { return this == field_5812 || this == field_21466; }
}
