// Stand-in for Minecraft's ButtonWidget: a labelled button that runs its action when clicked while active.
package net.minecraft;

public class class_4185 implements class_364, class_4068 {
    public static final class_7841 field_40754 = supplier -> supplier.get();

    private final int x, y, width, height;
    private final class_2561 message;
    private final class_4241 onPress;
    public boolean field_22763 = true;
    private boolean hovered;

    /**
     * The narration supplier is dropped in this stub.
     */
    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 narration) {
        this.x = x; this.y = y; this.width = width; this.height = height;
        this.message = message;
        this.onPress = onPress;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) { return new class_7840(message, onPress); }

    public int method_46426() { return x; }
    public int method_46427() { return y; }
    public int method_25368() { return width; }
    public int method_25364() { return height; }
    public class_2561 method_25369() { return message; }
    public boolean method_49606() { return hovered; }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        hovered = mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        method_48579(context, mouseX, mouseY, delta);
    }

    /** The button's face and its label, centred. */
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // Only the label is drawn here; the game's button also draws its face sprite.
        context.method_27534(class_310.method_1551().field_1772, message, x + width / 2, y + (height - 8) / 2, field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!field_22763 || button != 0 || mouseX < x || mouseY < y || mouseX >= x + width || mouseY >= y + height) return false;
        // No click sound plays here, unlike the game, which plays one before the action.
        onPress.onPress(this);
        return true;
    }

    @FunctionalInterface public interface class_4241 { void onPress(class_4185 button); }

    @FunctionalInterface public interface class_7841 { class_5250 createNarrationMessage(java.util.function.Supplier<class_5250> textSupplier); }

    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x, y, width = 150, height = 20;

        class_7840(class_2561 message, class_4241 onPress) { this.message = message; this.onPress = onPress; }

        public class_7840 method_46434(int x, int y, int width, int height) { this.x = x; this.y = y; this.width = width; this.height = height; return this; }
        public class_4185 method_46431() { return new class_4185(x, y, width, height, message, onPress, field_40754); }
    }
}
