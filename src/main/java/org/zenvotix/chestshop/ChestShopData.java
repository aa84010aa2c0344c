/*
 * Keeps chest shop entries in the saved data named zenvotix_chestshop, in a map keyed by a string
 * made from the dimension id and the packed block position. Each ShopEntry holds owner, buy and
 * sell prices, the sell toggle and entity UUIDs, converted to and from compound tags field by
 * field. method_75 writes every entry into a "shops" list of rows holding "key" and "data", and
 * load reads the same list back. put and remove call method_80 after changing the map, but direct
 * field edits on a returned entry do not.
 */
package org.zenvotix.chestshop;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7225;
import net.minecraft.class_7924;

public class ChestShopData extends class_18 {

    /**
     * ShopKey defines no equals or hashCode, so the store looks entries up by asStringKey rather
     * than by the key object.
     */
    public static final class ShopKey {
        public final class_5321<class_1937> dimension;
        public final class_2338 pos;

        public ShopKey(class_5321<class_1937> dimension, class_2338 pos) {
            this.dimension = dimension;
            this.pos = pos;
        }

        public String asStringKey() {
            // Format is the dimension id, '|', then the position packed by method_10063 as a
            // decimal long; fromStringKey splits at the first '|' and parses both parts back.
            return dimension.method_29177().toString() + "|" + pos.method_10063();
        }

        public static ShopKey fromStringKey(String key) {
            int i = key.indexOf('|');
            // A missing separator (-1) or an empty dimension part (0) is rejected.
            if (i <= 0) throw new IllegalArgumentException("Bad key: " + key);

            class_2960 dimRl = class_2960.method_60654(key.substring(0, i));
            class_5321<class_1937> dim = class_5321.method_29179(class_7924.field_41223, dimRl);
            // parseLong throws NumberFormatException when the part after '|' is not a valid long.
            long posLong = Long.parseLong(key.substring(i + 1));
            class_2338 pos = class_2338.method_10092(posLong);
            return new ShopKey(dim, pos);
        }
    }

    public static final class ShopEntry {
        public UUID ownerUuid;
        public String ownerName;

        // peníze: double (pro desetinné hodnoty)
        public double buyPrice;
        public double sellPrice;

        public boolean allowSell;

        public UUID textDisplayUuid;
        public UUID hologramUuid0;
        public UUID hologramUuid1;
        public UUID hologramUuid2;

        public UUID hologramUuid;

        public class_2487 toNbt() {
            class_2487 tag = new class_2487();
            // Null owner fields and UUIDs are left out of the tag; fromNbt checks for each before
            // reading, so absent ones stay null.
            if (ownerUuid != null) tag.method_25927("ownerUuid", ownerUuid);
            if (ownerName != null) tag.method_10582("ownerName", ownerName);

            tag.method_10549("buyPrice", buyPrice);
            tag.method_10549("sellPrice", sellPrice);

            tag.method_10556("allowSell", allowSell);

            if (textDisplayUuid != null) tag.method_25927("textDisplayUuid", textDisplayUuid);
            if (hologramUuid0 != null) tag.method_25927("holo0", hologramUuid0);
            if (hologramUuid1 != null) tag.method_25927("holo1", hologramUuid1);
            if (hologramUuid2 != null) tag.method_25927("holo2", hologramUuid2);

            if (hologramUuid != null) tag.method_25927("hologramUuid", hologramUuid);
            return tag;
        }

        public static ShopEntry fromNbt(class_2487 tag) {
            ShopEntry e = new ShopEntry();
            if (tag.method_25928("ownerUuid")) e.ownerUuid = tag.method_25926("ownerUuid");
            if (tag.method_10545("ownerName")) e.ownerName = tag.method_10558("ownerName");

            // Missing prices load as 0, unlike the 100 and 50 that mustGet in the menu gives a new
            // entry.
            e.buyPrice = tag.method_10545("buyPrice") ? tag.method_10574("buyPrice") : 0;
            e.sellPrice = tag.method_10545("sellPrice") ? tag.method_10574("sellPrice") : 0;

            e.allowSell = tag.method_10577("allowSell");

            if (tag.method_25928("textDisplayUuid")) e.textDisplayUuid = tag.method_25926("textDisplayUuid");
            if (tag.method_25928("holo0")) e.hologramUuid0 = tag.method_25926("holo0");
            if (tag.method_25928("holo1")) e.hologramUuid1 = tag.method_25926("holo1");
            if (tag.method_25928("holo2")) e.hologramUuid2 = tag.method_25926("holo2");

            if (tag.method_25928("hologramUuid")) e.hologramUuid = tag.method_25926("hologramUuid");
            return e;
        }
    }

    /**
     * One entry per string key, so a later put for the same dimension and position replaces the
     * earlier entry.
     */
    private final Map<String, ShopEntry> shops = new HashMap<>();

    public static final class_18.class_8645<ChestShopData> FACTORY =
            new class_18.class_8645<>(
                    // 1) vytvoření prázdného SavedData, pokud neexistuje
                    ChestShopData::new,
                    // 2) načtení ze save
                    ChestShopData::load,
                    // 3) DataFix type: null
                    null
            );

    public static ChestShopData get(class_1937 level) {
        // The cast requires a class_3218; any other level type throws ClassCastException.
        class_3218 serverLevel = (class_3218) level;
        // Every call passes the same name and FACTORY, so all callers get the instance held by
        // that level's storage.
        return serverLevel.method_17983().method_17924(FACTORY, "zenvotix_chestshop");
    }

    private ChestShopData() { }

    public ShopEntry get(ShopKey key) {
        return shops.get(key.asStringKey());
    }

    public void put(ShopKey key, ShopEntry entry) {
        shops.put(key.asStringKey(), entry);
        // Called after each map change; an entry edited in place needs another put to trigger it.
        method_80();
    }

    public void remove(ShopKey key) {
        shops.remove(key.asStringKey());
        method_80();
    }

    public static ChestShopData load(class_2487 tag, class_7225.class_7874 provider) {
        ChestShopData d = new ChestShopData();
        // 10 = typ compound tagu
        class_2499 list = tag.method_10554("shops", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 row = list.method_10602(i);
            String key = row.method_10558("key");
            class_2487 data = row.method_10562("data");
            // Keys are stored as raw strings and never parsed here, so a malformed key only fails
            // when fromStringKey is called on it.
            d.shops.put(key, ShopEntry.fromNbt(data));
        }
        return d;
    }

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        class_2499 list = new class_2499();
        // HashMap iteration order decides the row order, so the saved list order can differ
        // between saves.
        for (Map.Entry<String, ShopEntry> e : shops.entrySet()) {
            class_2487 row = new class_2487();
            row.method_10582("key", e.getKey());
            row.method_10566("data", e.getValue().toNbt());
            list.add(row);
        }
        tag.method_10566("shops", list);
        return tag;
    }
}
