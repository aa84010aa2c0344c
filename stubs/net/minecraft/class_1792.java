// Stand-in for Minecraft's Item and its Settings.
package net.minecraft;

public class class_1792 implements class_1935 {
    private final int maxCount;
    private final class_4174 food;

    public class_1792(class_1793 settings) { this.maxCount = settings.maxCount; this.food = settings.food; }

    @Override public class_1792 method_8389() { return this; }
    public int method_7882() { return maxCount; }
    public class_1799 method_7854() { return new class_1799(this); }

    /** Right-click with the item in the air; the default does nothing. */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // The game starts eating when the item has food and the player can eat; here every use
        // simply passes.
        return class_1271.method_22430(user.method_5998(hand));
    }

    public class_1839 method_7853(class_1799 stack) { return food != null ? class_1839.field_8950 : class_1839.field_8952; }
    /**
     * Food always takes 32 ticks here, while the game uses each food's own eating time.
     */
    public int method_7881(class_1799 stack, class_1309 user) { return food != null ? 32 : 0; }
    public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 entity, class_1268 hand) { return class_1269.field_5811; }
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {}
    public void method_7851(class_1799 stack, class_9635 context, java.util.List<class_2561> tooltip, class_1836 type) {}

    /** When the use time has run out: food is eaten. */
    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
        if (food != null && user instanceof class_1657 p) p.eat(stack, food);
        return stack;
    }

    @Override public String toString() { return class_7923.field_41178.method_10221(this).method_12832(); }

    public static class class_1793 {
        int maxCount = 64;

        class_4174 food;

        public class_1793 method_7889(int maxCount) { this.maxCount = maxCount; return this; }
        public class_1793 method_19265(class_4174 food) { this.food = food; return this; }
        public class_1793 method_7894(class_1814 rarity) { return this; }
    }

    public interface class_9635 {
        class_9635 field_51353 = new class_9635() {};
    }
}
