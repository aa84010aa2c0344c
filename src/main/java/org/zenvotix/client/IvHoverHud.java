/*
 * Shows a panel of six IV values for the entity under the crosshair while the player holds the
 * capsule item in either hand. A tick handler records the targeted entity id, only for types whose
 * id contains "cobblemon". When the cache has no fresh entry for it, the handler asks the server
 * for the values, at most once per 400 ms. The receiver stores each reply with a 1.5 s expiry,
 * deferring the write to the client through execute. The HUD callback draws only while the capsule
 * is held, a target was recorded this tick, and its cache entry has not expired.
 */
package org.zenvotix.client;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3966;
import net.minecraft.class_7923;

import org.zenvotix.net.NetPayloads;
import org.zenvotix.net.payload.ReqIvPayload;
import org.zenvotix.net.payload.RespIvPayload;

/**
 * Kompaktní IV HUD:
 *  - zobrazí IV zaměřeného Cobblemon entity, když hráč drží zenvotix:iv_reset_capsule v hlavní nebo vedlejší ruce,
 *  - střed dole, tmavé pozadí,
 *  - 6 řádků s IV čísly + mini ukazatel doplnění (poměr 0–31) a součet.
 */
@Environment(EnvType.CLIENT)
public final class IvHoverHud {
    private IvHoverHud() {}

    /**
     * Minimum gap between requests across all targets, so switching targets quickly can delay the
     * next request.
     */
    private static final long REQUEST_COOLDOWN_MS = 400L;
    /**
     * After this long, a still-targeted entity counts as stale and is requested again.
     */
    private static final long CACHE_TTL_MS = 1500L;

    // Kompaktní rozměry
    private static final int PAD = 5;
    private static final int LINE_H = 11;
    private static final int BAR_W = 70;   // šířka progress baru
    private static final int BOX_W = 180;  // kompaktní šířka panelu
    private static final int TITLE_EXTRA_H = 10;

    /**
     * Entries are never removed; a later reply for the same entity id overwrites the earlier one.
     */
    private static final Map<Integer, Entry> CACHE = new HashMap<>();
    /**
     * Reset to -1 at the start of every tick, so the panel disappears as soon as the crosshair
     * leaves a matching entity.
     */
    private static int lastTargetId = -1;
    private static long lastReqAt = 0L;

    private static final class_2960 CAPSULE_ID = class_2960.method_60655("zenvotix", "iv_reset_capsule");

    public static void register() {
        NetPayloads.registerTypesOnce();

        ClientPlayNetworking.registerGlobalReceiver(RespIvPayload.TYPE, (payload, ctx) -> {
            int id = payload.entityId();
            String name = payload.name();
            // Order matches the labels in renderHud: HP, ATK, DEF, SPA, SPD, SPE.
            int[] ivs = new int[]{payload.hp(), payload.atk(), payload.def(), payload.spa(), payload.spd(), payload.spe()};
            ctx.client().execute(() -> CACHE.put(id, new Entry(name, ivs, System.currentTimeMillis() + CACHE_TTL_MS)));
        });

        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            lastTargetId = -1;
            if (mc == null || mc.field_1724 == null || mc.field_1687 == null) return;
            if (!isHoldingIvCapsule(mc)) return;
            if (mc.field_1765 instanceof class_3966 ehr) {
                class_1297 e = ehr.method_17782();
                if (e == null) return;
                // Matches a substring of the type id's string form, so any type whose id contains
                // "cobblemon" qualifies.
                if (!e.method_5864().toString().contains("cobblemon")) return;
                lastTargetId = e.method_5628();
                Entry cached = CACHE.get(lastTargetId);
                boolean stale = cached == null || cached.expiresAt < System.currentTimeMillis();
                if (stale && mc.method_1562() != null) {
                    long now = System.currentTimeMillis();
                    if (now - lastReqAt > REQUEST_COOLDOWN_MS) {
                        lastReqAt = now;
                        ClientPlayNetworking.send(new ReqIvPayload(lastTargetId));
                    }
                }
            }
        });

        HudRenderCallback.EVENT.register((gfx, tickDelta) -> renderHud(gfx));
    }

    private static boolean isHoldingIvCapsule(class_310 mc) {
        class_1799 main = mc.field_1724.method_6047();
        class_1799 off = mc.field_1724.method_6079();
        return isStackCapsule(main) || isStackCapsule(off);
    }

    private static boolean isStackCapsule(class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        class_2960 key = class_7923.field_41178.method_10221(stack.method_7909());
        return key != null && key.equals(CAPSULE_ID);
    }

    private static void renderHud(class_332 gfx) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        if (!isHoldingIvCapsule(mc)) return;
        if (lastTargetId == -1) return;
        Entry e = CACHE.get(lastTargetId);
        if (e == null || e.expiresAt < System.currentTimeMillis()) return;

        var font = mc.field_1772;
        int w = mc.method_22683().method_4486();
        int h = mc.method_22683().method_4502();
        String title = "IV – " + e.name;
        String[] labels = new String[]{"HP", "ATK", "DEF", "SPA", "SPD", "SPE"};
        int[] v = e.ivs;

        // Fixed height: rows start at y+15 and the sixth begins at y+70, while the total line sits
        // at y+79, just below the last row.
        int boxH = 94;

        int x = (w - BOX_W) / 2;
        // Centred horizontally and lifted 130 pixels above the bottom edge of the scaled window.
        int y = h - boxH - 130;

        // Tmavé pozadí
        gfx.method_25294(x - 1, y - 1, x + BOX_W + 1, y + boxH + 1, 0xCC000000); // okraj
        gfx.method_25296(x, y, x + BOX_W, y + boxH, 0xF01F1F1F, 0xF0282828);
        gfx.method_51433(font, title, x + PAD, y + PAD, 0xFFFFFF, false);

        // Řádky IV
        int yy = y + PAD + TITLE_EXTRA_H;
        int total = 0;
        for (int i = 0; i < 6; i++) {
            // Clamped to 0–31 so that out-of-range values from the server never overflow the bar
            // or the total.
            int val = Math.max(0, Math.min(31, v[i]));
            total += val;
            String label = labels[i];
            double ratio = val / 31.0;

            // Jen číslo (0-31) + mini ukazatel poměru
            String num = String.format("%2d/31", val);
            String iv = String.format("%-3s %s", label, num);
            gfx.method_51433(font, iv, x + PAD, yy, 0xE0E0E0, false);

            int barX = x + PAD + 64;
            int barY = yy + 1;
            int barH = 8;
            // podklad baru
            gfx.method_25294(barX, barY, barX + BAR_W, barY + barH, 0xFF3A3A3A);
            // výplň (poměr)
            int fill = (int)Math.round(BAR_W * ratio);
            gfx.method_25294(barX, barY, barX + fill, barY + barH, 0xFF6FCF97);

            yy += LINE_H;
        }

        // Součet IV na jednom řádku (0–186 -> 0–100%)
        double totalPct = (total / 186.0) * 100.0;
        gfx.method_51433(font, String.format("Total %d/186 (%.1f%%)", total, totalPct), x + PAD, y + boxH - PAD - 10, 0xFFFFFF, false);
    }

    /**
     * expiresAt is an absolute wall-clock time in milliseconds.
     */
    private record Entry(String name, int[] ivs, long expiresAt) {}
}
