/*
 * Shows a roll screen whose button sends a roll request to the server and then plays a two-second
 * spin that cycles through preview items while the reply is awaited. onRollClicked sets the
 * waiting and rolling flags, clears old results and sends the request. handleResult takes the
 * server's reply, fills parallel lists of stacks and rarity strings, and clears only the waiting
 * flag. The render method ends the spin once two seconds have passed, shows up to three results
 * with their rarity labels, and plays one reveal sound for the highest-ranked rarity. A new roll
 * is refused while either flag is set.
 */
package org.zenvotix.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7923;

import org.zenvotix.net.DailyGachaNet;

public class DailyGachaScreen extends class_437 {
    /**
     * Set on click and cleared by handleResult; together with rollingAnimation it blocks repeated
     * clicks.
     */
    private boolean waitingForResult = false;
    /**
     * Cleared only by the render method, two seconds after rollStartMs, whether or not the reply
     * has arrived.
     */
    private boolean rollingAnimation = false;
    private long rollStartMs = 0L;
    private static final long ROLL_ANIM_DURATION_MS = 2000L;
    /**
     * Time of the last spin tick sound; render plays another one only after more than 90 ms have
     * passed.
     */
    private long lastTickSound = 0L;
    private String lastMessage = "";
    /**
     * Picks red or green message text, and suppresses the result icons and reveal sound when set.
     */
    private boolean lastWasError = false;

    /**
     * Parallel to resultRarities, so index i in both lists describes the same reward. An entry
     * whose id failed to resolve is kept as the empty stack so that the indexes stay aligned.
     */
    private final List<class_1799> resultStacks = new ArrayList<>();
    private final List<String> resultRarities = new ArrayList<>();
    private boolean resultVisible = false;

    /**
     * Starts empty so render skips the spin icon until initPreviewItems has filled it.
     */
    private class_1799[] spinPreviewItems = new class_1799[0];

    /**
     * Ids that fail to parse or are absent from the registry are skipped by initPreviewItems, so
     * listing an item that is not installed does no harm.
     */
    private static final String[] PREVIEW_ITEM_IDS = new String[]{
            "cobblemon:rare_candy",
            "cobblemon:potion",
            "cobblemon:ultra_ball",
            "cobblemon:great_ball",
            "cobblemon:pokeball",
            "cobblemon:master_ball",
            "cobblemon:revive",
            "cobblemon:max_revive",
            "cobblemon:super_potion",
            "cobblemon:hyper_potion",
            "cobblemon:max_potion",
            "cobblemon:exp_candy_s",
            "cobblemon:exp_candy_m",
            "cobblemon:exp_candy_l",
            "cobblemon:poke_doll",
            "cobblemon:soothe_bell",
            "cobblemon:eviolite",
            "cobblemon:everstone",
            "cobblemon:destiny_knot",
            "cobblemon:ability_capsule",
            "cobblemon:ability_patch",
            "cobblemon:shiny_stone",
            "cobblemon:dusk_stone",
            "cobblemon:dawn_stone",
            "cobblemon:fire_stone",
            "cobblemon:water_stone",
            "cobblemon:thunder_stone",
            "cobblemon:leaf_stone",
            "cobblemon:ice_stone",
            "zenvotix:escape_rope",
            "zenvotix:primator",
            "zenvotix:madmonq",
            "zenvotix:iv_reset_capsule",
            "zenvotix:shiny_charm"
    };

    public DailyGachaScreen() { super(class_2561.method_43470("Daily Gacha")); }

    @Override protected void method_25426() {
        super.method_25426();
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        // Rebuilt on every init; the 160x20 button is centred horizontally and sits just above the
        // vertical middle.
        var rollButton = class_4185.method_46430(class_2561.method_43470("Rollnout daily"), btn -> onRollClicked())
                .method_46434(centerX - 80, centerY - 10, 160, 20)
                .method_46431();
        this.method_37063(rollButton);
        initPreviewItems();
    }

    private void initPreviewItems() {
        class_1799[] resolved = new class_1799[PREVIEW_ITEM_IDS.length];
        int count = 0;
        for (String id : PREVIEW_ITEM_IDS) {
            try {
                class_2960 rl = class_2960.method_60654(id);
                // An unknown id gives an empty Optional and is skipped, and a malformed id throws
                // and is swallowed, so one bad entry never stops the rest.
                class_1792 item = class_7923.field_41178.method_17966(rl).orElse(null);
                if (item != null) resolved[count++] = new class_1799(item);
            } catch (Exception ignored) {}
        }
        // Trims the array to the resolved count so that an index modulo the length never lands on a null
        // slot.
        if (count == 0) {
            spinPreviewItems = new class_1799[0];
        } else {
            spinPreviewItems = new class_1799[count];
            System.arraycopy(resolved, 0, spinPreviewItems, 0, count);
        }
    }

    private void playTickSound() {
        class_310 mc = this.field_22787;
        if (mc == null || mc.field_1724 == null) return;
        // A quiet, higher-pitched version of the click played on roll, repeated throughout the
        // spin.
        mc.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.15f, 1.3f);
    }
    private void playRevealSound(String rarity) {
        class_310 mc = this.field_22787;
        if (mc == null || mc.field_1724 == null) return;
        // A rarity string other than these four plays nothing.
        switch (rarity) {
            case "COMMON" -> mc.field_1724.method_5783(class_3417.field_14627, 0.6f, 1.2f);
            case "UNCOMMON" -> mc.field_1724.method_5783(class_3417.field_26980, 0.8f, 1.0f);
            case "RARE" -> mc.field_1724.method_5783(class_3417.field_14709, 0.9f, 0.9f);
            case "ULTRA_RARE" -> mc.field_1724.method_5783(class_3417.field_15024, 0.4f, 1.0f);
        }
    }

    private void onRollClicked() {
        // Ignores clicks until both the reply and the animation are finished, so only one request
        // is in flight at a time.
        if (waitingForResult || rollingAnimation) return;
        class_310 mc = this.field_22787;
        if (mc == null || mc.field_1724 == null) return;
        mc.field_1724.method_5783(class_3417.field_15015.comp_349(), 0.7f, 1.0f);
        waitingForResult = true;
        rollingAnimation = true;
        resultVisible = false;
        rollStartMs = System.currentTimeMillis();
        lastTickSound = rollStartMs;
        lastWasError = false;
        lastMessage = "Rolluje se daily odměna...";
        // Old results are cleared before sending so that a slow reply never shows the previous
        // roll's rewards.
        resultStacks.clear(); resultRarities.clear();
        ClientPlayNetworking.send(new DailyGachaNet.RollRequestPayload());
    }

    /**
     * Does not end the animation, so a fast reply is still revealed only after the two-second
     * spin.
     */
    public void handleResult(DailyGachaNet.RollResultPayload payload) {
        waitingForResult = false;
        lastMessage = payload.message();
        lastWasError = !payload.success();
        resultStacks.clear();
        resultRarities.clear();
        if (payload.itemIds() != null && payload.amounts() != null) {
            // Pairs ids and amounts only up to the shorter list, so 3 ids with 2 amounts give two
            // entries. When the rarities list is shorter, the remaining entries get an empty
            // string.
            int n = Math.min(payload.itemIds().size(), payload.amounts().size());
            for (int i=0;i<n;i++) {
                String id = payload.itemIds().get(i);
                int amt = payload.amounts().get(i);
                // Stays the empty stack for a missing id, a non-positive amount or an unknown
                // item; render leaves such slots blank.
                class_1799 st = class_1799.field_8037;
                if (id != null && !id.isEmpty() && amt > 0) {
                    try {
                        class_2960 rl = class_2960.method_60654(id);
                        class_1792 item = class_7923.field_41178.method_17966(rl).orElse(null);
                        if (item != null) st = new class_1799(item, amt);
                    } catch (Exception ignored){}
                }
                resultStacks.add(st);
                String rar = "";
                if (payload.rarities()!=null && i < payload.rarities().size()) rar = payload.rarities().get(i);
                resultRarities.add(rar==null?"":rar);
            }
        }
    }

    @Override public void method_25394(class_332 gg, int mouseX, int mouseY, float partialTick) {
        super.method_25394(gg, mouseX, mouseY, partialTick); // draws the background once, then the button
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        gg.method_27534(this.field_22793, this.field_22785, centerX, centerY - 60, 0xFFFFFF);

        long now = System.currentTimeMillis();
        // Po doběhnutí animace odhalí výsledek a zahraje zvuk nejvyšší rarity
        if (rollingAnimation && now - rollStartMs >= ROLL_ANIM_DURATION_MS) {
            // If the reply is still pending, the lists are empty here, so no sound plays. The late
            // reply then shows at once because resultVisible stays true, but it gets no reveal
            // sound.
            rollingAnimation = false;
            resultVisible = true;
            if (!lastWasError) {
                // Keeps the first non-null rarity and replaces it only with a strictly higher
                // rank. For example, [UNCOMMON, RARE, COMMON] picks RARE.
                String best = "";
                for (String r : resultRarities) {
                    if (r == null) continue;
                    if (best.isEmpty()) { best = r; continue; }
                    if (rarityRank(r) > rarityRank(best)) best = r;
                }
                if (!best.isEmpty()) playRevealSound(best);
            }
        }

        int iconX = centerX - 16;
        int iconY = centerY - 45;
        if (rollingAnimation && spinPreviewItems.length > 0) {
            // Changes frame every 80 ms. With now = 1000 and 34 resolved items, the index is
            // (1000/80) % 34 = 12.
            int idx = (int)((now / 80L) % spinPreviewItems.length);
            class_1799 spinStack = spinPreviewItems[idx];
            if (now - lastTickSound > 90L) { playTickSound(); lastTickSound = now; }
            gg.method_51427(spinStack, iconX, iconY);
            gg.method_51431(this.field_22793, spinStack, iconX, iconY);
        }

        int msgY = centerY + 20;
        int color = lastWasError ? 0xFF5555 : 0x55FF55;
        gg.method_27534(this.field_22793, class_2561.method_43470(lastMessage), centerX, msgY, color);

        if (resultVisible && !lastWasError && !resultStacks.isEmpty()) {
            int n = Math.min(resultStacks.size(), 3);
            // Each icon takes 24 pixels and each gap 14, giving a 38-pixel step. For three stacks,
            // totalWidth is 3*24 + 2*14 = 100, so the row starts 50 pixels left of centre.
            int totalWidth = n*24 + (n-1)*14;
            int startX = centerX - totalWidth/2;
            int y = centerY - 45;
            for (int i=0;i<n;i++) {
                class_1799 st = resultStacks.get(i);
                int x = startX + i*38;
                // An empty placeholder stack leaves its slot blank but still takes its position in
                // the row.
                if (!st.method_7960()) {
                    gg.method_51427(st, x, y);
                    gg.method_51431(this.field_22793, st, x, y);
                    String rar = i < resultRarities.size()? resultRarities.get(i) : "";
                    if (rar != null && !rar.isEmpty()) gg.method_27534(this.field_22793, class_2561.method_43470(rar), x+8, y+22, 0xFFFFFF);
                }
            }
        }
    }
    /**
     * Any string outside the four known rarities ranks 0, below COMMON.
     */
    private int rarityRank(String r) {
        return switch (r) { case "COMMON" -> 1; case "UNCOMMON" -> 2; case "RARE" -> 3; case "ULTRA_RARE" -> 4; default -> 0; };
    }
}
