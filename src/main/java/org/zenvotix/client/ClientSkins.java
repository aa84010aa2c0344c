/*
 * Holds a fixed catalogue of twelve built-in skins: s1–s6 are wide and a1–a6 are slim. It also
 * holds BY_PLAYER, the per-player choice map that ClientRemoteSkins writes. The lookups go from a
 * skin id through SKINS to a texture id or a slim flag; an unknown id gives null or false.
 */
package org.zenvotix.client;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2960;

/**
 * Drží mapu textur skinů a informaci o slim/wide variantě.
 * Klíče skinů:
 *  - "s1".."s6" = kluk (wide)
 *  - "a1".."a6" = holka (slim)
 */
public final class ClientSkins {
    private ClientSkins() {}

    public record SkinMeta(class_2960 texture, boolean slim) {}

    // UUID -> skinId ("s1"/"a3"/...)
    public static final Map<UUID, String> BY_PLAYER = Maps.newHashMap();

    // skinId -> meta
    public static final Map<String, SkinMeta> SKINS;
    static {
        // LinkedHashMap keeps insertion order, so the picker sees s1..s6 followed by a1..a6.
        Map<String, SkinMeta> m = new LinkedHashMap<>();
        // kluk – wide
        for (int i = 1; i <= 6; i++) {
            // The index maps straight to a file, for example "s3" gives textures/skin/boy/b3.png
            // with slim set to false.
            m.put("s" + i, new SkinMeta(
                    class_2960.method_60655("zenvotix", "textures/skin/boy/b" + i + ".png"),
                    false
            ));
        }
        // holka – slim
        for (int i = 1; i <= 6; i++) {
            m.put("a" + i, new SkinMeta(
                    class_2960.method_60655("zenvotix", "textures/skin/girl/g" + i + ".png"),
                    true
            ));
        }
        // Wrapping the map as unmodifiable keeps the catalogue fixed after class initialization.
        SKINS = Collections.unmodifiableMap(m);
    }

    public static class_2960 resolveTexture(String skinId) {
        SkinMeta meta = SKINS.get(skinId);
        return meta == null ? null : meta.texture();
    }

    public static boolean isSlimId(String skinId) {
        SkinMeta meta = SKINS.get(skinId);
        return meta != null && meta.slim();
    }

    public static boolean isPlayerSlim(UUID playerId) {
        // A player with a URL skin has no entry here, so this reports wide (false) for them.
        String id = BY_PLAYER.get(playerId);
        return id != null && isSlimId(id);
    }

    /** Pro GUI: pořadí ve výběru */
    public static List<String> orderedIds() {
        // Each call returns a fresh copy, so callers may change the list without affecting SKINS.
        return new ArrayList<>(SKINS.keySet());
    }
}
