/*
 * Wires the daily gacha screen over the network. Three payload types are registered once, and a
 * server receiver answers each roll request on the server thread: it rolls, counts a successful
 * claim in profile stats, hands out the rewards as items and replies with up to ten item ids,
 * amounts and rarity names. registerTypesOnce is expected to run before registerServer, because
 * the receiver and the send use the ids and codecs registered there.
 */
package org.zenvotix.net;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.zenvotix.Main;
import org.zenvotix.daily.DailyGacha;
import org.zenvotix.profile.ProfileStatsState;
import org.zenvotix.vip.VipManager;

/**
 * Registrace payloadů pro Daily Gacha GUI (C2S / S2C).
 *
 * - OpenScreenPayload (S2C)    – server řekne klientovi "otevři daily screen"
 * - RollRequestPayload (C2S)   – klient požádá server o denní roll
 * - RollResultPayload (S2C)    – server vrátí výsledek (odměny v max. 10 slotech)
 */
public final class DailyGachaNet {

    /**
     * Guard flag that turns later calls of registerTypesOnce into no-ops.
     */
    private static boolean TYPES_REGISTERED = false;

    private DailyGachaNet() {}

    /**
     * Jednorázově zaregistruje payload typy v PayloadTypeRegistry.
     */
    public static void registerTypesOnce() {
        // Returning early on repeat calls keeps the same ids from being registered a second time.
        if (TYPES_REGISTERED) return;
        TYPES_REGISTERED = true;

        // The open-screen and result types go into the server-to-client registry and the request
        // goes into the client-to-server one, matching the direction each payload travels.
        PayloadTypeRegistry.playS2C().register(OpenScreenPayload.ID, OpenScreenPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RollRequestPayload.ID, RollRequestPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(RollResultPayload.ID, RollResultPayload.CODEC);
    }

    /**
     * Registruje server-side receivery pro Daily Gacha.
     */
    public static void registerServer() {
        // Klient požádá o roll → server provede daily roll a pošle výsledek.
        ServerPlayNetworking.registerGlobalReceiver(RollRequestPayload.ID, (payload, ctx) -> {
            // The player is captured on the receiving thread, and all game work below is handed to
            // the server through execute.
            class_3222 player = ctx.player();

            // Running here keeps the roll, the stats update and the inventory changes on the
            // server's own thread.
            ctx.server().execute(() -> {
                // Počet rollů dnes podle VIP
                int rolls = VipManager.getDailyTotalRolls(player);

                // Samotný daily roll
                DailyGacha.DailyResult result = DailyGacha.rollDaily(
                        player.method_5667(),
                        player.method_7334().getName(),
                        rolls
                );

                // Only a successful roll counts as a daily claim, keyed by the player's UUID. An
                // already-claimed or failed result leaves the stats unchanged.
                if (result.success()) ProfileStatsState.get(ctx.server()).incDailyClaim(player.method_5667());

                // Vydání itemů do inventáře
                if (result.success() && result.rolls() != null && !result.rolls().isEmpty()) {
                    // Items are given only when the roll succeeded and the roll list is non-null
                    // and non-empty.
                    for (DailyGacha.Roll r : result.rolls()) {
                        // Null rolls, rolls without a reward, and zero or negative amounts give
                        // nothing. For example, a roll with amount 0 is skipped.
                        if (r == null || r.reward() == null || r.amount() <= 0) continue;
                        giveRewardToPlayer(player, r.reward().itemId(), r.amount());
                    }
                }

                // Připravíme seznam itemId, amounts a rarity pro klienta
                List<String> itemIds = new ArrayList<>();
                // The three lists stay index-aligned, so entry i of each one describes the same
                // roll.
                List<Integer> amounts = new ArrayList<>();
                List<String> rarities = new ArrayList<>();
                // Unlike the granting loop, this runs even when success is false. It also lists
                // rolls whose amount was 0 or less, even though those gave no items.
                if (result.rolls() != null) {
                    for (DailyGacha.Roll r : result.rolls()) {
                        if (r == null || r.reward() == null) continue;
                        itemIds.add(r.reward().itemId());
                        amounts.add(r.amount());
                        // A roll without a rarity sends an empty string, so all three lists keep
                        // the same length.
                        rarities.add(r.rarity() != null ? r.rarity().name() : "");
                    }
                }

                // The result is sent even when nothing was granted, so the client always receives
                // the message and both flags.
                ServerPlayNetworking.send(player, new RollResultPayload(
                        result.success(),
                        result.alreadyClaimed(),
                        result.message(),
                        itemIds,
                        amounts,
                        rarities
                ));
            });
        });
    }

    /**
     * Přidá item hráči do inventáře; když se nevejde, hodí ho na zem.
     */
    private static void giveRewardToPlayer(class_3222 player, String itemId, int amount) {
        // Any exception while resolving or giving the item is logged with the item id and player
        // name and then swallowed. A bad reward therefore does not stop the remaining rolls in the
        // caller's loop.
        try {
            // If the id string cannot be turned into an identifier and this throws, control ends
            // in the catch below.
            class_2960 itemRl = class_2960.method_60654(itemId);
            // The registry lookup returns an Optional that is empty for an unknown id. That case
            // becomes null and is only logged as a warning.
            class_1792 item = class_7923.field_41178.method_17966(itemRl).orElse(null);
            if (item == null) {
                Main.LOGGER.warn("DailyGachaNet: Neznámý item '{}' pro daily reward", itemId);
                return;
            }
            class_1799 stack = new class_1799(item, amount);
            // A false result means the stack was not added, so it is passed on to method_7328
            // rather than being lost.
            boolean added = player.method_31548().method_7394(stack);
            if (!added) {
                player.method_7328(stack, false);
            }
        } catch (Exception e) {
            Main.LOGGER.error("DailyGachaNet: Chyba při přidávání itemu '{}' hráči {}", itemId, player.method_7334().getName(), e);
        }
    }

    // -------------------------------------------------------------
    // Payload: S2C "OpenScreenPayload"
    // -------------------------------------------------------------
    public record OpenScreenPayload() implements class_8710 {
        /**
         * The three ids use distinct paths in the zenvotix namespace, so each payload type
         * registers separately.
         */
        public static final class_8710.class_9154<OpenScreenPayload> ID =
                new class_8710.class_9154(class_2960.method_60655("zenvotix", "daily_open_screen"));

        /**
         * Unit codec built from one instance: encode writes no bytes, and decode always yields
         * that instance. The opening signal itself is the whole message.
         */
        public static final class_9139<class_9129, OpenScreenPayload> CODEC =
                class_9139.method_56431(new OpenScreenPayload());

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    // -------------------------------------------------------------
    // Payload: C2S "RollRequestPayload"
    // -------------------------------------------------------------
    public record RollRequestPayload() implements class_8710 {
        public static final class_8710.class_9154<RollRequestPayload> ID =
                new class_8710.class_9154(class_2960.method_60655("zenvotix", "daily_roll_request"));

        /**
         * Like the open-screen payload, no bytes are sent, because receiving the request is the
         * entire request.
         */
        public static final class_9139<class_9129, RollRequestPayload> CODEC =
                class_9139.method_56431(new RollRequestPayload());

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    // -------------------------------------------------------------
    // Payload: S2C "RollResultPayload"
    // -------------------------------------------------------------
    public record RollResultPayload(boolean success, boolean alreadyClaimed, String message, List<String> itemIds, List<Integer> amounts, List<String> rarities) implements class_8710 {
        // itemIds: seznam identifikátorů itemů (max 10)
        // amounts: seznam množství k itemům
        // rarities: seznam rarit jako rarity.name() nebo prázdný string
        public static final class_8710.class_9154<RollResultPayload> ID =
                new class_8710.class_9154(class_2960.method_60655("zenvotix", "daily_roll_result"));

        public static final class_9139<class_9129, RollResultPayload> CODEC =
                new class_9139<class_9129, RollResultPayload>() {
                    @Override
                    public RollResultPayload decode(class_9129 buf) {
                        // Decode reads in exactly the encode order: two booleans, the message, a
                        // count, then for each entry an id, an amount and a rarity.
                        boolean success = buf.readBoolean();
                        boolean alreadyClaimed = buf.readBoolean();
                        String message = buf.method_19772();
                        int n = buf.method_10816();
                        // Clamping the count to 0..10 bounds both the list capacity and the loop.
                        // For example, a count of 25 reads only 10 entries and leaves the
                        // remaining bytes unread.
                        if (n < 0) n = 0;
                        if (n > 10) n = 10;
                        List<String> itemIds = new ArrayList<>(n);
                        List<Integer> amounts = new ArrayList<>(n);
                        List<String> rarities = new ArrayList<>(n);
                        for (int i = 0; i < n; i++) {
                            itemIds.add(buf.method_19772());
                            amounts.add(buf.method_10816());
                            rarities.add(buf.method_19772());
                        }
                        return new RollResultPayload(success, alreadyClaimed, message, itemIds, amounts, rarities);
                    }

                    @Override
                    public void encode(class_9129 buf, RollResultPayload payload) {
                        buf.method_52964(payload.success());
                        buf.method_52964(payload.alreadyClaimed());
                        buf.method_10814(payload.message());
                        // The count comes from itemIds alone, while amounts and rarities are read
                        // with the same index, so both must be at least as long as itemIds.
                        int n = payload.itemIds() != null ? payload.itemIds().size() : 0;
                        // More than 10 items are cut to the first 10, matching the limit applied
                        // on decode.
                        if (n > 10) n = 10;
                        buf.method_10804(n);
                        for (int i = 0; i < n; i++) {
                            String itemId = payload.itemIds().get(i);
                            // Unboxing means a null amount entry throws here, whereas null ids and
                            // rarities are written as empty strings.
                            int amount = payload.amounts().get(i);
                            String rarity = payload.rarities().get(i);
                            buf.method_10814(itemId != null ? itemId : "");
                            buf.method_10804(amount);
                            buf.method_10814(rarity != null ? rarity : "");
                        }
                    }
                };

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }
}
