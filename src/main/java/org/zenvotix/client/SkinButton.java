/*
 * A button that draws a skin texture with its label beneath, a hover tint and a two-pixel border
 * instead of the default look. Clicks go to the given press handler, and skinId tells which skin
 * the button stands for.
 */
package org.zenvotix.client;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_7532;

import org.jetbrains.annotations.NotNull;

public class SkinButton extends class_4185 {
    private final String skinId;
    private final String label;

    private static final int BORDER_W = 2;
    private static final int BORDER_COLOR = 0xFF000000;
    private static final int HOVER_BORDER_COLOR = 0xFF2E86FF;
    private static final int HOVER_FILL_COLOR = 0x20000000;
    private static final int TEXT_COLOR = 0xFFFFFFFF;

    public SkinButton(int x, int y, int width, int height, String skinId, String label, class_4185.class_4241 onPress) {
        // Passes empty text so the base button has no label; the label field is drawn by the
        // render method instead.
        super(x, y, width, height, ComponentUtil.text(""), onPress, field_40754);
        this.skinId = skinId;
        this.label = label;
    }

    public String skinId() { return skinId; }

    public void method_48579(@NotNull class_332 gg, int mouseX, int mouseY, float partialTick) {
        if (this.method_49606()) {
            gg.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.method_25368(), this.method_46427() + this.method_25364(), HOVER_FILL_COLOR);
        }

        // If the skin's texture cannot be resolved, only the hover fill and the border are drawn.
        class_2960 tex = ClientSkins.resolveTexture(skinId);
        if (tex != null) {
            // Padding is a twelfth of the shorter side, at least 6. For an 80x100 button, pad is 6
            // and size is 80 - 12 = 68; reserving 12 for the label leaves 56.
            int pad = Math.max(6, Math.min(this.method_25368(), this.method_25364()) / 12);
            int size = Math.min(this.method_25368(), this.method_25364()) - pad * 2;
            int labelSpace = 12;
            size = Math.max(16, size - labelSpace);
            int x = this.method_46426() + (this.method_25368() - size) / 2;
            // Centres the icon in the height left after reserving 12 pixels for the label, which
            // is drawn 2 pixels below the icon.
            int y = this.method_46427() + (this.method_25364() - labelSpace - size) / 2;
            class_7532.method_44443(gg, tex, x, y, size);
            class_327 tr = class_310.method_1551().field_1772;
            gg.method_25300(tr, label, this.method_46426() + this.method_25368() / 2, y + size + 2, TEXT_COLOR);
        }

        int c = this.method_49606() ? HOVER_BORDER_COLOR : BORDER_COLOR;
        int x1 = this.method_46426();
        int y1 = this.method_46427();
        int x2 = this.method_46426() + this.method_25368();
        int y2 = this.method_46427() + this.method_25364();
        // Draws the top, bottom, left and right strips inside the bounds after the content, so the
        // border overlaps it.
        gg.method_25294(x1, y1, x2, y1 + BORDER_W, c);
        gg.method_25294(x1, y2 - BORDER_W, x2, y2, c);
        gg.method_25294(x1, y1, x1 + BORDER_W, y2, c);
        gg.method_25294(x2 - BORDER_W, y1, x2, y2, c);
    }
}
