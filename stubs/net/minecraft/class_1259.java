// Stand-in for Minecraft's BossBar with its Color and Style.
package net.minecraft;

public abstract class class_1259 {
    protected class_2561 name;
    protected float percent = 1f;

    /**
     * Keeps no UUID, colour or style, unlike Minecraft's BossBar.
     */
    protected class_1259(class_2561 name) { this.name = name; }

    public void method_5408(float percent) { this.percent = percent; }
    public void method_5413(class_2561 name) { this.name = name; }
    public class_2561 method_5414() { return name; }

    public enum class_1260 { field_5788, field_5785, field_5784, field_5780, field_5783, field_5782, field_5778, field_5786 }

    public enum class_1261 { field_5795, field_5796, field_5791, field_5793, field_5790 }
}
