/*
 * Shows a centered column of four buttons, each sending one fixed stage command to the server
 * through the player's connection, with the title drawn above them. method_25426 computes the
 * layout from field_22789 and field_22790, so positions follow the values those hold when it runs.
 */
package org.zenvotix.stage.client;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class StageControlScreen extends class_437 {

    public StageControlScreen() {
        super(class_2561.method_43470("Stage Control"));
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;

        int w = 150;
        int h = 20;
        int gap = 5;

        // Four 20-pixel buttons with three 5-pixel gaps total 95. With field_22790 at 240, centerY
        // is 120 and startY is 120 - 47 = 73, giving rows at 73, 98, 123 and 148, each 150 wide
        // starting at centerX - 75.
        int totalHeight = h * 4 + gap * 3;
        int startY = centerY - totalHeight / 2;

        // 1) Spawn kapely
        this.method_37063(
                class_4185.method_46430(
                                class_2561.method_43470("Spawn kapely"),
                                button -> sendCommandToServer("stage spawn")
                        )
                        .method_46434(centerX - w / 2, startY, w, h)
                        .method_46431()
        );

        // 2) Song A
        this.method_37063(
                class_4185.method_46430(
                                class_2561.method_43470("Přehrát song A"),
                                button -> sendCommandToServer("stage songA")
                        )
                        .method_46434(centerX - w / 2, startY + (h + gap), w, h)
                        .method_46431()
        );

        // 3) Song B
        this.method_37063(
                class_4185.method_46430(
                                class_2561.method_43470("Přehrát song B"),
                                button -> sendCommandToServer("stage songB")
                        )
                        .method_46434(centerX - w / 2, startY + 2 * (h + gap), w, h)
                        .method_46431()
        );

        // 4) Stop
        this.method_37063(
                class_4185.method_46430(
                                class_2561.method_43470("Stop"),
                                button -> sendCommandToServer("stage stop")
                        )
                        .method_46434(centerX - w / 2, startY + 3 * (h + gap), w, h)
                        .method_46431()
        );
    }

    /**
     * Sends only when both field_1724 and its field_3944 are non-null; otherwise the click is
     * silently dropped. The command text carries no leading slash.
     */
    private void sendCommandToServer(String command) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null && mc.field_1724.field_3944 != null) {
            mc.field_1724.field_3944.method_45730(command);
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // The super call draws the background and then the buttons, then comes the title, so each
        // layer paints over the previous one.
        super.method_25394(graphics, mouseX, mouseY, delta);

        // The title is centered horizontally, 80 above the vertical middle; at height 240 that is
        // y 40, above the first button row at 73.
        graphics.method_27534(
                this.field_22793,
                this.field_22785,
                this.field_22789 / 2,
                this.field_22790 / 2 - 80,
                0xFFFFFF
        );
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
