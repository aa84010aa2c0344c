// Stand-in for Minecraft's Team: a named scoreboard team with a prefix, a suffix, and a colour (its friendly-fire flags change nothing here).
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

public class class_268 {
    private final String name;
    private final Set<String> members = new LinkedHashSet<>();
    private class_2561 prefix = class_2561.method_43473();
    private class_2561 suffix = class_2561.method_43473();
    private class_124 color = class_124.field_1070;

    public class_268(String name) { this.name = name; }

    public String method_1197() { return name; }
    public Set<String> method_1204() { return members; }
    public void method_1138(class_2561 prefix) { this.prefix = prefix; }
    public void method_1139(class_2561 suffix) { this.suffix = suffix; }
    public void method_1141(class_124 color) { this.color = color; }
    public void method_1135(boolean friendlyFire) {}
    public void method_1143(boolean showFriendlyInvisibles) {}
    public class_2561 method_1144() { return prefix; }

    /** A member's name as name tags show it: prefix, name, suffix. */
    public String decorate(String name) { return prefix.getString() + name + suffix.getString(); }
}
