package org.zenvotix.region;

import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_3222;

/**
 * UI helpers without hard dependencies.
 * Prefers ClientboundSetTitlesAnimationPacket + title/subtitle packets when present.
 * Falls back to action-bar (overlay) if those classes are unavailable or anything fails.
 */
public class RegionUi {

    /** Animation: fadeIn=10, stay=60, fadeOut=10 (ticks) */
    public static void showRegionAnnounce(class_3222 player, String title, String subtitle) {
        showRegionAnnounce(player, title, subtitle, 10, 60, 10);
    }

    /**
     * Packet classes are looked up by name at run time. Any failure, including a missing class or
     * constructor, lands in the action-bar fallback. The animation packet goes first, so its
     * timings are sent before the text.
     */
    public static void showRegionAnnounce(class_3222 player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        if (player == null) return;
        try {
            // ClientboundSetTitlesAnimationPacket(int,int,int)
            Class<?> anim = Class.forName("net.minecraft.class_5905");
            Object pktAnim = anim.getConstructor(int.class, int.class, int.class).newInstance(fadeIn, stay, fadeOut);
            player.field_13987.method_14364((class_2596) pktAnim);

            if (title != null && !title.isEmpty()) {
                Class<?> titlePkt = Class.forName("net.minecraft.class_5904");
                Object pkt = titlePkt.getConstructor(class_2561.class)
                        .newInstance(class_2561.method_43470(title));
                player.field_13987.method_14364((class_2596) pkt);
            }
            if (subtitle != null && !subtitle.isEmpty()) {
                Class<?> subPkt = Class.forName("net.minecraft.class_5903");
                Object pkt = subPkt.getConstructor(class_2561.class)
                        .newInstance(class_2561.method_43470(subtitle));
                player.field_13987.method_14364((class_2596) pkt);
            }
        } catch (Throwable t) {
            // Fallback: action bar with title only (overlay = action bar)
            if (title != null && !title.isEmpty()) {
                // Packets sent before a failure are not withdrawn, so the action-bar text can
                // appear in addition to them. The subtitle is never shown in the fallback.
                player.method_7353(class_2561.method_43470(title), true);
            }
        }
    }
}
