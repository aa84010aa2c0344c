// Stand-in for Minecraft's DrawContext: records the text, items and textures drawn (fills leave no record).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private final List<String> drawn = new ArrayList<>();

    public List<String> drawn() { return drawn; }

    public void record(String what, int x, int y) { drawn.add(what + " at " + x + "," + y); }

    /**
     * Fills and gradients paint and record nothing in this stub, unlike DrawContext, which paints
     * the rectangle.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {}
    public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) {}

    public int method_51433(class_327 renderer, String text, int x, int y, int color, boolean shadow) {
        record("text '" + text + "'", x, y);
        return x + renderer.method_1727(text);
    }

    public void method_25300(class_327 renderer, String text, int centerX, int y, int color) {
        method_51433(renderer, text, centerX - renderer.method_1727(text) / 2, y, color, true);
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) { method_25300(renderer, text.getString(), centerX, y, color); }

    public void method_51427(class_1799 stack, int x, int y) {
        if (!stack.method_7960()) record("item " + stack, x, y);
    }

    /** The count and durability drawn over an item (already in the item's record). */
    public void method_51431(class_327 renderer, class_1799 stack, int x, int y) {}

    public void method_51446(class_327 renderer, class_1799 stack, int x, int y) { record("tooltip " + stack, x, y); }

    public void method_51447(class_327 renderer, java.util.List<String> lines, int x, int y) { record("tooltip '" + String.join("' '", lines) + "'", x, y); }

    public void method_25302(class_2960 texture, int x, int y, int u, int v, int width, int height) {
        record("texture " + texture + " [" + u + "," + v + " " + width + "x" + height + "]", x, y);
    }
}
