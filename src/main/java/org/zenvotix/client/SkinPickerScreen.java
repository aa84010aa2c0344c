package org.zenvotix.client;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.zenvotix.net.SetSkinPayload;

/**
 * Six fixed choices in a 3×2 grid: top row s1–s3 labelled "M", bottom row a1–a3 labelled "Ž". Each
 * button only passes its id to onPick.
 */
public class SkinPickerScreen extends class_437 {

    public SkinPickerScreen() {
        super(class_2561.method_43470("Skin Picker"));
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // --- rozměry a mezery ---
        final int cols = 3, rows = 2;
        // The gaps scale with the window but never fall below 12 px horizontally or 10 px
        // vertically.
        final int gapX = Math.max(12, Math.round(this.field_22789 * 0.02f)); // ~2 % šířky jako horizontální mezera
        final int gapY = Math.max(10, Math.round(this.field_22790 * 0.02f)); // ~2 % výšky jako vertikální mezera

        // kandidát šířky z horizontálního omezení (88 % šířky obrazovky)
        final int safeW = (int)(this.field_22789 * 0.88f);
        final int safeH = (int)(this.field_22790 * 0.88f); // a 88 % výšky pro oba řádky
        // The smaller of the two fits sizes the boxes. 1000×600 gives gapX 20, gapY 12, width fit
        // (880-40)/3 = 280 and height fit (528-12)/2 = 258, so boxW 258.
        int boxW = Math.min((safeW - (cols - 1) * gapX) / cols, (safeH - (rows - 1) * gapY) / rows);
        int boxH = boxW; // čtverec. Chcete-li jiný poměr, změňte to.

        // výpočet celkové šířky a výšky mřížky
        int totalW = cols * boxW + (cols - 1) * gapX;
        int totalH = rows * boxH + (rows - 1) * gapY;

        // Centres the grid. For 1000×600 this gives totalW 814, totalH 528, startX 93 and startY
        // 36.
        int startX = (this.field_22789 - totalW) / 2;
        int startY = (this.field_22790 - totalH) / 2;

        // vytvoření tlačítek => SkinButton
        // první řádek
        method_37063(new SkinButton(startX + 0*(boxW+gapX), startY + 0*(boxH+gapY), boxW, boxH, "s1", "M",
                btn -> onPick("s1")));
        method_37063(new SkinButton(startX + 1*(boxW+gapX), startY + 0*(boxH+gapY), boxW, boxH, "s2", "M",
                btn -> onPick("s2")));
        method_37063(new SkinButton(startX + 2*(boxW+gapX), startY + 0*(boxH+gapY), boxW, boxH, "s3", "M",
                btn -> onPick("s3")));

        // druhý řádek
        method_37063(new SkinButton(startX + 0*(boxW+gapX), startY + 1*(boxH+gapY), boxW, boxH, "a1", "Ž",
                btn -> onPick("a1")));
        method_37063(new SkinButton(startX + 1*(boxW+gapX), startY + 1*(boxH+gapY), boxW, boxH, "a2", "Ž",
                btn -> onPick("a2")));
        method_37063(new SkinButton(startX + 2*(boxW+gapX), startY + 1*(boxH+gapY), boxW, boxH, "a3", "Ž",
                btn -> onPick("a3")));
    }

    /**
     * The local cache is written only when field_1724 is non-null. The payload is sent either way.
     */
    private void onPick(String skinId) {
        class_310 mc = class_310.method_1551();

        // Update the local cache immediately, without waiting for the server round-trip.
        if (mc.field_1724 != null) {
            ClientSkins.BY_PLAYER.put(mc.field_1724.method_5667(), skinId);
        }

        // Send to server
        ClientPlayNetworking.send(new SetSkinPayload(skinId));

        this.method_25419();
    }

    @Override
    public void method_25394(class_332 gg, int mouseX, int mouseY, float partialTick) {
        // The super call draws the background (with or without a world) once, then the buttons.
        super.method_25394(gg, mouseX, mouseY, partialTick);
    }
}
