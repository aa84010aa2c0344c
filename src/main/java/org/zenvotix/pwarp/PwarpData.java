/*
 * Keeps every player warp in one map keyed by owner UUID plus name key, and turns it into and back
 * from a tag list under "warps" through method_75 and load. get fetches one instance through the
 * overworld with FACTORY, so commands and menus on any dimension work on the same map. The
 * mutating methods call method_80 after a successful change. WarpEntry holds one warp's owner,
 * names, dimension id, position, facing, visibility and creation time, and its toNbt/fromNbt pair
 * converts one entry. resolveLevel turns a stored dimension id back into a level for teleporting.
 */
package org.zenvotix.pwarp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public class PwarpData extends class_18 {
    /**
     * A plain mutable record. The list methods return the same objects the map holds, so setting a
     * field on a listed entry changes the stored warp.
     */
    public static final class WarpEntry {
        public UUID ownerUuid;
        public String ownerName;   // display name snapshot
        public String name;        // display name
        public String nameKey;     // lowercase lookup key
        public String dimensionId; // e.g. minecraft:overworld
        public double x;
        public double y;
        public double z;
        public float yaw;
        public float pitch;
        public boolean isPublic;
        public long createdAtMs;

        /**
         * Null strings and a null owner are left out rather than written as placeholders. fromNbt
         * reads those gaps back as null, except dimensionId.
         */
        public class_2487 toNbt() {
            class_2487 t = new class_2487();
            if (ownerUuid != null) t.method_25927("ownerUuid", ownerUuid);
            if (ownerName != null) t.method_10582("ownerName", ownerName);
            if (name != null) t.method_10582("name", name);
            if (nameKey != null) t.method_10582("nameKey", nameKey);
            if (dimensionId != null) t.method_10582("dimensionId", dimensionId);
            t.method_10549("x", x);
            t.method_10549("y", y);
            t.method_10549("z", z);
            t.method_10548("yaw", yaw);
            t.method_10548("pitch", pitch);
            t.method_10556("isPublic", isPublic);
            t.method_10544("createdAtMs", createdAtMs);
            return t;
        }

        /**
         * Every key is optional, and a missing one falls back to a default instead of failing. For
         * example, an empty tag gives a private warp in minecraft:overworld at 0, 64, 0 with yaw
         * 0, pitch 0 and null owner and names. load then drops that entry because ownerUuid is
         * null.
         */
        public static WarpEntry fromNbt(class_2487 t) {
            WarpEntry e = new WarpEntry();
            if (t.method_25928("ownerUuid")) e.ownerUuid = t.method_25926("ownerUuid");
            e.ownerName = t.method_10545("ownerName") ? t.method_10558("ownerName") : null;
            e.name = t.method_10545("name") ? t.method_10558("name") : null;
            e.nameKey = t.method_10545("nameKey") ? t.method_10558("nameKey") : null;
            e.dimensionId = t.method_10545("dimensionId") ? t.method_10558("dimensionId") : "minecraft:overworld";
            e.x = t.method_10545("x") ? t.method_10574("x") : 0.0;
            e.y = t.method_10545("y") ? t.method_10574("y") : 64.0;
            e.z = t.method_10545("z") ? t.method_10574("z") : 0.0;
            e.yaw = t.method_10545("yaw") ? t.method_10583("yaw") : 0.0f;
            e.pitch = t.method_10545("pitch") ? t.method_10583("pitch") : 0.0f;
            // The && makes a missing flag read as private.
            e.isPublic = t.method_10545("isPublic") && t.method_10577("isPublic");
            e.createdAtMs = t.method_10545("createdAtMs") ? t.method_10537("createdAtMs") : 0L;
            return e;
        }
    }

    /**
     * Each value is stored under key(ownerUuid, nameKey). renameWarp, upsertWarp and load all
     * build the key from the entry, so an entry's owner or nameKey must not change without
     * re-keying it.
     */
    private final Map<String, WarpEntry> warps = new HashMap<>();

    /**
     * Pairs the private constructor, which gives an empty store, with load for stored data. get
     * passes this factory together with the storage name.
     */
    public static final class_18.class_8645<PwarpData> FACTORY =
            new class_18.class_8645<>(PwarpData::new, PwarpData::load, null);

    /**
     * Every call goes through the overworld under the name "zenvotix_pwarps", so callers in any
     * dimension get the same store. Throws rather than returning null when the server or overworld
     * is missing.
     */
    public static PwarpData get(MinecraftServer server) {
        if (server == null) {
            throw new IllegalArgumentException("server==null");
        }
        class_3218 overworld = server.method_3847(class_1937.field_25179);
        if (overworld == null) {
            throw new IllegalStateException("Overworld is null");
        }
        return overworld.method_17983().method_17924(FACTORY, "zenvotix_pwarps");
    }

    /**
     * Private, so instances come only from FACTORY or load.
     */
    private PwarpData() {}

    /**
     * Does a linear scan over all warps. A null owner yields 0 instead of throwing.
     */
    public int countForOwner(UUID owner) {
        if (owner == null) return 0;
        int c = 0;
        for (WarpEntry e : warps.values()) {
            if (owner.equals(e.ownerUuid)) c++;
        }
        return c;
    }

    /**
     * Returns an immutable empty list for a null owner, otherwise a fresh ArrayList sorted by
     * nameKey. A null key sorts as the empty string, so it comes first.
     */
    public List<WarpEntry> listOwned(UUID owner) {
        if (owner == null) return List.of();
        ArrayList<WarpEntry> out = new ArrayList<>();
        for (WarpEntry e : warps.values()) {
            if (owner.equals(e.ownerUuid)) out.add(e);
        }
        out.sort(Comparator.comparing(a -> a.nameKey == null ? "" : a.nameKey));
        return out;
    }

    /**
     * Sorts by owner name ignoring case, then by nameKey. For example, owners "bob" and "Alice"
     * give Alice first, and one owner's "zoo" and "base" give base first. The caller's own public
     * warps are included; PwarpMenu filters them out.
     */
    public List<WarpEntry> listPublicAll() {
        ArrayList<WarpEntry> out = new ArrayList<>();
        for (WarpEntry e : warps.values()) {
            if (e == null) continue;
            if (!e.isPublic) continue;
            out.add(e);
        }
        out.sort((a, b) -> {
            String an = (a.ownerName == null ? "" : a.ownerName).toLowerCase(Locale.ROOT);
            String bn = (b.ownerName == null ? "" : b.ownerName).toLowerCase(Locale.ROOT);
            int c = an.compareTo(bn);
            if (c != 0) return c;
            String ak = a.nameKey == null ? "" : a.nameKey;
            String bk = b.nameKey == null ? "" : b.nameKey;
            return ak.compareTo(bk);
        });
        return out;
    }

    /**
     * This is an exact string match on the composite key, so "Home" does not find a warp stored as
     * "home".
     */
    public WarpEntry getWarp(UUID owner, String nameKey) {
        if (owner == null || nameKey == null) return null;
        return warps.get(key(owner, nameKey));
    }

    /**
     * Takes an already built key(owner, nameKey) string, like the ones PwarpMenu records per slot.
     */
    public WarpEntry getByCompositeKey(String compositeKey) {
        if (compositeKey == null) return null;
        return warps.get(compositeKey);
    }

    /**
     * Returns false and skips method_80 when no warp had that key.
     */
    public boolean deleteWarp(UUID owner, String nameKey) {
        if (owner == null || nameKey == null) return false;
        String k = key(owner, nameKey);
        WarpEntry removed = warps.remove(k);
        if (removed != null) {
            this.method_80();
            return true;
        }
        return false;
    }

    /**
     * Returns false and changes nothing if the old warp is missing or the owner already has
     * another warp under newKey.
     */
    public boolean renameWarp(UUID owner, String oldKey, String newKey, String newDisplayName) {
        if (owner == null || oldKey == null || newKey == null) return false;
        String oldComposite = key(owner, oldKey);
        WarpEntry e = warps.get(oldComposite);
        if (e == null) return false;

        String newComposite = key(owner, newKey);
        // When the old and new keys are equal, as in a display-name-only rename, the collision
        // check is skipped. The remove-then-put below then puts the entry back under the same key.
        if (!oldComposite.equals(newComposite) && warps.containsKey(newComposite)) {
            return false;
        }

        warps.remove(oldComposite);
        e.nameKey = newKey;
        // A null or blank display name falls back to the key itself, so renaming to "base" without
        // a display name shows "base".
        e.name = (newDisplayName == null || newDisplayName.isBlank()) ? newKey : newDisplayName;
        warps.put(newComposite, e);
        this.method_80();
        return true;
    }

    /**
     * Calls method_80 even when the flag already had the requested value.
     */
    public boolean setPublic(UUID owner, String nameKey, boolean isPublic) {
        WarpEntry e = getWarp(owner, nameKey);
        if (e == null) return false;
        e.isPublic = isPublic;
        this.method_80();
        return true;
    }

    /**
     * Entries without an owner or name key are ignored silently. An entry whose composite key
     * already exists replaces the old one, which is how PwarpMenu writes back a toggled warp.
     */
    public void upsertWarp(WarpEntry e) {
        if (e == null || e.ownerUuid == null || e.nameKey == null) return;
        warps.put(key(e.ownerUuid, e.nameKey), e);
        this.method_80();
    }

    /**
     * Joins the UUID string and the name key with "|". For example,
     * 123e4567-e89b-12d3-a456-426614174000 and "home" give
     * "123e4567-e89b-12d3-a456-426614174000|home". The UUID part is always 36 characters, so a "|"
     * inside a name key cannot make two keys collide. A null owner throws, so callers check for it
     * first.
     */
    public static String key(UUID owner, String nameKey) {
        return owner.toString() + "|" + nameKey;
    }

    /**
     * Writes every entry as a compound into one list. The map keys are not written; load rebuilds
     * them from each entry.
     */
    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (WarpEntry e : warps.values()) {
            list.add(e.toNbt());
        }
        tag.method_10566("warps", list);
        return tag;
    }

    public static PwarpData load(class_2487 tag, class_7225.class_7874 registries) {
        // Starts from an empty store, so anything missing from the tag yields no warps.
        PwarpData d = new PwarpData();
        if (tag.method_10545("warps")) {
            class_2499 list = tag.method_10554("warps", 10);
            for (int i = 0; i < list.size(); i++) {
                class_2487 wt = list.method_10602(i);
                WarpEntry e = WarpEntry.fromNbt(wt);
                if (e.ownerUuid == null) continue;
                // A missing or blank key is derived from the display name lowercased with
                // Locale.ROOT, so "Home" gives "home". If the key is still blank, the entry is
                // dropped.
                if (e.nameKey == null || e.nameKey.isBlank()) {
                    if (e.name != null) e.nameKey = e.name.toLowerCase(Locale.ROOT);
                }
                if (e.nameKey == null || e.nameKey.isBlank()) continue;
                // Two stored entries with the same composite key collapse to the later one in list
                // order.
                d.warps.put(key(e.ownerUuid, e.nameKey), e);
            }
        }
        return d;
    }

    /**
     * Returns null instead of throwing in three cases: null or blank input, an id that
     * class_2960.method_60654 rejects (any Throwable is caught), or an id that matches no level on
     * the server. Callers only need a null check.
     */
    public static class_3218 resolveLevel(MinecraftServer server, String dimensionId) {
        if (server == null || dimensionId == null || dimensionId.isBlank()) return null;
        class_2960 rl;
        try {
            rl = class_2960.method_60654(dimensionId);
        } catch (Throwable t) {
            return null;
        }
        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, rl);
        return server.method_3847(key);
    }
}
