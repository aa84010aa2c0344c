package org.zenvotix.skin;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_3222;

/**
 * The chosen skin is kept in the player's tag set as "zenvotix_skin=<value>".
 */
public final class SkinData {

    private static final String TAG_PREFIX = "zenvotix_skin=";

    private SkinData() {}

    public static void set(class_3222 player, String skinIdOrUrl) {
        if (player == null) return;

        // A null or empty value leaves the current tag in place. Use clear() to remove it.
        if (skinIdOrUrl == null || skinIdOrUrl.isEmpty()) {
            return;
        }

        // Clearing first keeps at most one prefixed tag; otherwise get() could return any of
        // several.
        clear(player);

        player.method_5780(TAG_PREFIX + skinIdOrUrl);
    }

    public static Optional<String> get(class_3222 player) {
        if (player == null) return Optional.empty();

        Set<String> tags = player.method_5752();

        for (String tag : tags) {
            if (tag != null && tag.startsWith(TAG_PREFIX)) {
                String val = tag.substring(TAG_PREFIX.length());
                // A bare "zenvotix_skin=" tag is ignored and the search continues.
                if (!val.isEmpty()) {
                    return Optional.of(val);
                }
            }
        }

        return Optional.empty();
    }

    public static void clear(class_3222 player) {
        if (player == null) return;

        Set<String> tags = player.method_5752();
        // Copy first: removing tags while iterating the live set would fail.
        String[] arr = tags.toArray(new String[0]);

        for (String tag : arr) {
            if (tag != null && tag.startsWith(TAG_PREFIX)) {
                player.method_5738(tag);
            }
        }
    }

    /**
     * Same lowercasing as PremiumSkinShop.normalizeName, so names match its stored rows.
     */
    public static String normalizeName(String name) {
        if (name == null) return "";
        return name.toLowerCase(Locale.ROOT);
    }
}
