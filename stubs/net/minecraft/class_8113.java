// Stand-in for Minecraft's DisplayEntity, its BillboardMode and the TextDisplayEntity.
package net.minecraft;

public abstract class class_8113 extends class_1297 {
    private class_8114 billboard = class_8114.field_42407;

    protected class_8113(class_1299<?> type, class_1937 world) { super(type, world); }

    /** Private in the game; the mod's access widener opens it. */
    public void method_48847(class_8114 mode) { this.billboard = mode; }

    public enum class_8114 { field_42407, field_42408, field_42409, field_42410 }

    public static class class_8123 extends class_8113 {
        private class_2561 text = class_2561.method_43473();

        public class_8123(class_1299<?> type, class_1937 world) { super(type, world); }

        /** Private in the game; the mod's access widener opens it. */
        public void method_48911(class_2561 text) { this.text = text; }
        public class_2561 text() { return text; }

        @Override public class_2561 method_5477() { return class_2561.method_43470("text_display: " + text.getString().replace('\n', '|')); }
    }
}
