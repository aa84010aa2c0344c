package org.zenvotix.events;

import net.minecraft.class_3222;

import org.zenvotix.vip.VipManager;

/**
 * Centralizovaný výpočet "štěstí" (luck) pro eventové dropy.
 *
 * Co je samostatně řízené:
 *  - VIP luck (VIP1/VIP2)
 *  - Event luck (globální nastavení při startu eventu)
 *
 * Hook (neimplementuje se tady):
 *  - RNG patch má zavolat applyToChance(player, baseChance).
 */
public final class EventLuckManager {
    private EventLuckManager() {}

    // --- VIP luck ---
    public static final double VIP1_LUCK = 0.10;
    public static final double VIP2_LUCK = 0.15;

    // --- Event luck ---
    private static volatile double eventMultiplier = 1.0; // 1.0 = žádný bonus

    /**
     * Nastav event luck v procentech (např. 0.00 .. 3.00 pro +0..300%).
     * Je to "globální" multiplikátor, kterým se násobí VIP luck.
     */
    public static void setEventLuckPercent(double percent) {
        if (percent < 0.0) percent = 0.0;
        if (percent > 5.0) percent = 5.0; // anti-nonsense limit
        // Stored as a multiplier rather than a percent, so percent 0.5 gives 1.5. The clamp keeps
        // the multiplier within 1.0..6.0.
        eventMultiplier = 1.0 + percent;
    }

    public static double getEventMultiplier() {
        return eventMultiplier;
    }

    /** VIP luck jako procentní přírůstek (např. 0.10 = +10%). */
    public static double getVipLuckPercent(class_3222 player) {
        // A null player counts as having no VIP tier.
        if (player == null) return 0.0;
        VipManager.VipTier tier = VipManager.getVipTier(player);
        return switch (tier) {
            case VIP2 -> VIP2_LUCK;
            case VIP1 -> VIP1_LUCK;
            default -> 0.0;
        };
    }

    /** Celkový mult = (1 + vipLuck) * eventMultiplier. */
    public static double getTotalLuckMultiplier(class_3222 player) {
        double vipPct = getVipLuckPercent(player);
        double vipMult = 1.0 + vipPct;
        // Event luck multiplies VIP luck instead of adding to it. For example, VIP2 with event
        // percent 0.5 gives 1.15 * 1.5.
        return vipMult * eventMultiplier;
    }

    /**
     * Pomocná metoda pro RNG patch.
     * baseChance musí být 0..1
     */
    public static double applyToChance(class_3222 player, double baseChance) {
        // Chances at or outside the 0..1 bounds come back clamped with no luck applied, so a
        // certain drop stays certain and an impossible one stays impossible.
        if (baseChance <= 0.0) return 0.0;
        if (baseChance >= 1.0) return 1.0;
        double mult = getTotalLuckMultiplier(player);
        // For example, base 0.4 with multiplier 1.5 gives 0.6, while base 0.8 would give 1.2 and
        // is capped to 1.
        double out = baseChance * mult;
        if (out < 0.0) out = 0.0;
        if (out > 1.0) out = 1.0;
        return out;
    }

    // --- Display helpers ---

    public static String formatVipLuck(class_3222 player) {
        double pct = getVipLuckPercent(player);
        int p = (int) Math.round(pct * 100.0);
        return p <= 0 ? "+0%" : ("+" + p + "%");
    }

    public static String formatEventLuck() {
        double pct = eventMultiplier - 1.0;
        int p = (int) Math.round(pct * 100.0);
        return p <= 0 ? "+0%" : ("+" + p + "%");
    }

    public static String formatTotalLuck(class_3222 player) {
        double totalMult = getTotalLuckMultiplier(player);
        double pct = totalMult - 1.0;
        // Rounded to a whole percent, so a multiplier of 1.65 shows as +65%.
        int p = (int) Math.round(pct * 100.0);
        return p <= 0 ? "+0%" : ("+" + p + "%");
    }
}
