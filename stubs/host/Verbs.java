// Stand-in server's `!` verbs: a player's or the game's part (joining, clicking, breaking, menus, time passing).
package host;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.server.MinecraftServer;

/**
 * Carries out one console verb split into words: a[0] chooses the case, and the remaining words
 * are its arguments, parsed where they are used, so a missing or non-numeric argument throws out
 * of run. Verbs that run does not handle go to playerVerb for Host.current. Only join and as set
 * that player, and leave clears it, so those verbs throw until a player has been chosen.
 */
final class Verbs {
    private Verbs() {}

    static void run(MinecraftServer server, String[] a) {
        switch (a[0]) {
            case "join" -> Host.current = Players.join(server, a[1]);
            case "as" -> {
                class_3222 p = server.method_3760().method_14566(a[1]);
                if (p == null) Host.print("[console] " + a[1] + " is not online"); else Host.current = p;
            }
            case "leave" -> {
                class_3222 p = server.method_3760().method_14566(a[1]);
                if (p == null) { Host.print("[console] " + a[1] + " is not online"); return; }
                Players.leave(server, p);
                if (p == Host.current) Host.current = null;
            }
            case "wait" -> { for (int i = Integer.parseInt(a[1]); i > 0; i--) server.tick(); }
            case "sleep" -> {
                try { Thread.sleep(Long.parseLong(a[1])); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            }
            case "entities" -> {
                for (class_3218 w : server.worldList())
                    for (class_1297 e : w.entities()) {
                        var team = server.method_3845().method_1164(e.method_5845());
                        Host.print("[entity] #" + e.method_5628() + " " + e.method_5864() + " '" + e.method_5820() + "' in " + w.method_27983().method_29177() + String.format(" at %.1f %.1f %.1f", e.method_23317(), e.method_23318(), e.method_23321())
                                + (e.method_5851() ? " glowing" : "") + (team == null ? "" : " team=" + team.method_1197()));
                    }
            }
            case "tabs" -> {
                for (net.minecraft.class_2960 id : net.minecraft.class_7923.field_44687.method_10235()) {
                    java.util.List<class_1799> entries = new java.util.ArrayList<>();
                    net.minecraft.class_7923.field_44687.method_10223(id).collect(entries);
                    var event = net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents.of(id);
                    if (event != null) event.invoker().modifyEntries(new net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries(entries));
                    Host.print("[tab " + id + "] " + net.minecraft.class_7923.field_44687.method_10223(id).method_7737().getString() + ": "
                            + entries.stream().map(st -> net.minecraft.class_7923.field_41178.method_10221(st.method_7909()).toString()).collect(java.util.stream.Collectors.joining(", ")));
                }
            }
            case "screen", "press", "hud", "world" -> Client.verb(a);
            case "kill" -> {
                // The entity dies: it leaves the world and, as the game clears a dead entity's, its team.
                class_1297 e = entity(server, Integer.parseInt(a[1]));
                e.method_31472();
                var team = server.method_3845().method_1164(e.method_5845());
                if (team != null) server.method_3845().method_1157(e.method_5845(), team);
                Host.print("[kill] " + e.method_5820() + " (#" + a[1] + ") died");
            }
            case "pokemon" -> {
                class_1297 e = entity(server, Integer.parseInt(a[1]));
                Host.print("[pokemon #" + a[1] + "] " + (e instanceof com.cobblemon.mod.common.entity.pokemon.PokemonEntity pe ? pe.getPokemon() : "not a Pokémon"));
            }
            default -> playerVerb(server, player(), a);
        }
    }

    private static class_3222 player() {
        if (Host.current == null) throw new IllegalStateException("no current player: use !join NAME");
        return Host.current;
    }

    private static class_2338 pos(String[] a, int i) { return new class_2338(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2])); }

    private static String name(class_3222 p) { return p.method_7334().getName(); }

    private static void playerVerb(MinecraftServer server, class_3222 p, String[] a) {
        class_3218 world = p.method_51469();
        switch (a[0]) {
            case "sneak" -> { p.method_5660(a.length < 2 || a[1].equals("on")); Host.print("[sneak " + name(p) + "] " + p.method_5715()); }
            case "look" -> {
                class_2338 t = pos(a, 1);
                double dx = t.method_10263() + 0.5 - p.method_23317(), dy = t.method_10264() + 0.5 - (p.method_23318() + p.eyeHeight()), dz = t.method_10260() + 0.5 - p.method_23321();
                p.method_36456((float) Math.toDegrees(Math.atan2(dz, dx)) - 90f);
                p.method_36457((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
            }
            case "hold" -> p.method_31548().field_7545 = Integer.parseInt(a[1]);
            case "food" -> { p.setFoodLevel(Integer.parseInt(a[1])); Host.print("[food " + name(p) + "] " + p.foodLevel()); }
            case "use" -> useBlock(p, world, pos(a, 1));
            case "spawnpokemon", "sendout" -> CobblemonVerbs.spawn(p, a[0].equals("sendout"), a[1], a.length > 2 ? Integer.parseInt(a[2]) : 5, a.length > 3 ? a[3] : null);
            case "evolve", "levelup" -> CobblemonVerbs.grow(p, entity(server, Integer.parseInt(a[1])), a[0].equals("evolve"));
            case "c2s" -> ServerPlayNetworkingBridge.send(p, a);
            case "faint" -> CobblemonVerbs.faint(p, entity(server, Integer.parseInt(a[1])));
            case "catch" -> CobblemonVerbs.capture(p, entity(server, Integer.parseInt(a[1])));
            case "throw" -> CobblemonVerbs.throwBall(p, entity(server, Integer.parseInt(a[1])));
            case "battle" -> CobblemonVerbs.battle(p, entity(server, Integer.parseInt(a[1])));
            case "endbattle" -> CobblemonVerbs.endBattle(p, a.length > 1 ? a[1] : null);
            case "shape" -> {
                class_2338 pos = pos(a, 1);
                class_1297 who = a.length > 4 ? entity(server, Integer.parseInt(a[4])) : p;
                class_2680 state = world.method_8320(pos);
                Host.print("[shape] " + state + " at " + pos.method_23854() + " for " + who.method_5820() + ": "
                        + state.method_26204().method_9549(state, world, pos, net.minecraft.class_3726.method_16194(who)));
            }
            case "hit" -> {
                class_2338 pos = pos(a, 1);
                class_1269 r = net.fabricmc.fabric.api.event.player.AttackBlockCallback.EVENT.invoker().interact(p, world, class_1268.field_5808, pos, class_2350.field_11036);
                Host.print("[hit " + name(p) + "] " + world.method_8320(pos) + " at " + pos.method_23854() + " -> " + r);
            }
            case "break" -> {
                class_2338 pos = pos(a, 1);
                class_2680 state = world.method_8320(pos);
                class_2586 be = world.method_8321(pos);
                // Breaking here only runs the two Fabric break events around a direct set of the
                // block to field_10124's default state. Unlike the game's survival breaking,
                // nothing is dropped and there is no mining time or reach check.
                if (state.method_26204().hardness() < 0) { Host.print("[break " + name(p) + "] " + state + " at " + pos.method_23854() + " is unbreakable"); return; }
                if (!PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(world, p, pos, state, be)) { Host.print("[break " + name(p) + "] refused: " + state + " at " + pos.method_23854()); return; }
                world.method_8501(pos, net.minecraft.class_2246.field_10124.method_9564());
                PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, p, pos, state, be);
                Host.print("[break " + name(p) + "] broke " + state + " at " + pos.method_23854());
            }
            case "attack", "useentity" -> {
                class_1297 target = entity(server, Integer.parseInt(a[1]));
                // a right-click with an empty main hand is the off hand's, as in the game
                class_1268 hand = a[0].equals("useentity") && p.method_5998(class_1268.field_5808).method_7960() && !p.method_5998(class_1268.field_5810).method_7960() ? class_1268.field_5810 : class_1268.field_5808;
                class_1269 r = a[0].equals("attack")
                        ? AttackEntityCallback.EVENT.invoker().interact(p, world, class_1268.field_5808, target, null)
                        : UseEntityCallback.EVENT.invoker().interact(p, world, hand, target, new class_3966(target));
                Host.print("[" + a[0] + " " + name(p) + "] " + target + " -> " + (r == class_1269.field_5811 ? "allowed" : r == class_1269.field_5814 ? "refused" : r));
                class_1799 held = p.method_5998(hand);
                if (a[0].equals("useentity") && r == class_1269.field_5811 && target instanceof net.minecraft.class_1309 living && !held.method_7960()) {
                    if (p.method_7357().method_7904(held.method_7909())) { Host.print("[useentity " + name(p) + "] " + held + " is cooling down"); return; }
                    Host.print("[useentity " + name(p) + "] " + (hand == class_1268.field_5810 ? "off hand " : "") + held + " on " + target.method_5820() + " -> " + held.method_7909().method_7847(held, p, living, hand));
                }
            }
            case "useitem" -> {
                for (class_1268 hand : class_1268.values()) { // the off hand has its turn when the main hand's use is not taken, as in the game
                    class_1799 held = p.method_5998(hand);
                    if (hand == class_1268.field_5810 && held.method_7960()) return;
                    if (!held.method_7960() && p.method_7357().method_7904(held.method_7909())) { Host.print("[useitem " + name(p) + "] " + held + " is cooling down"); return; }
                    String before = held.toString();
                    class_1271<class_1799> r = UseItemCallback.EVENT.invoker().interact(p, world, hand);
                    if (r.method_5467() == class_1269.field_5811) {
                        r = held.method_7909().method_7836(world, p, hand);
                        if (r.method_5466() != held) p.method_6122(hand, r.method_5466());
                    }
                    Host.print("[useitem " + name(p) + "] " + (hand == class_1268.field_5810 ? "off hand " : "") + before + " -> " + r.method_5467());
                    // Holding use is played out by ticking the server while p.method_6115() holds,
                    // capped at 200 ticks, which is ten seconds at the game's 20 ticks per second.
                    for (int i = 0; i < 200 && p.method_6115(); i++) server.tick();
                    if (r.method_5467().method_23665()) return;
                }
            }
            case "click" -> {
                class_1703 menu = p.field_7512;
                class_1713 action = a.length > 3 ? class_1713.valueOf(switch (a[3]) { case "quick_move" -> "field_7794"; case "swap" -> "field_7791"; case "pickup_all" -> "field_7793"; default -> "field_7790"; }) : class_1713.field_7790;
                menu.method_7593(Integer.parseInt(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 0, action, p);
            }
            case "craft" -> {
                p.field_7498.craftResult.method_5447(0, new class_1799(net.minecraft.class_7923.field_41178.method_10223(net.minecraft.class_2960.method_12829(a[1])), a.length > 2 ? Integer.parseInt(a[2]) : 1));
                Host.print("[craft " + name(p) + "] result slot " + (p.field_7498.field_7761.size() - 1) + " = " + p.field_7498.craftResult.method_5438(0));
            }
            case "close" -> p.method_7346();
            case "menu" -> {
                class_1703 menu = p.field_7512;
                if (menu == p.field_7498) { Host.print("[menu " + name(p) + "] none"); return; }
                StringBuilder sb = new StringBuilder("[menu " + name(p) + "] " + menu.method_17358() + " cursor=" + menu.method_34255() + ":");
                for (int i = 0; i < menu.field_7761.size(); i++) {
                    class_1799 s = menu.method_7611(i).method_7677();
                    if (!s.method_7960()) sb.append(" ").append(i).append("=").append(s);
                }
                Host.print(sb.toString());
            }
            case "molangdata" -> {
                class_3222 who = a.length > 1 ? server.method_3760().method_14566(a[1]) : p;
                java.nio.file.Path f = Molang.file(server, who);
                try {
                    Host.print("[molang " + name(who) + "] " + (java.nio.file.Files.exists(f) ? net.minecraft.class_2507.method_30613(f, net.minecraft.class_2505.method_53898()) : "{}"));
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            }
            case "inv" -> {
                class_3222 who = a.length > 1 ? server.method_3760().method_14566(a[1]) : p;
                StringBuilder sb = new StringBuilder("[inv " + name(who) + "]");
                for (int i = 0; i < who.method_31548().method_5439(); i++) {
                    class_1799 s = who.method_31548().method_5438(i);
                    if (!s.method_7960()) sb.append(" ").append(i).append("=").append(s);
                }
                Host.print(sb.toString());
            }
            default -> Host.print("[console] unknown verb !" + a[0]);
        }
    }

    private static class_1297 entity(MinecraftServer server, int id) {
        for (class_3218 w : server.worldList()) for (class_1297 e : w.entities()) if (e.method_5628() == id) return e;
        throw new IllegalArgumentException("no entity #" + id);
    }

    /** Right-click on a block: the use callbacks, then the block's own use, then placing a held block item on top. */
    private static void useBlock(class_3222 p, class_3218 world, class_2338 pos) {
        // Unlike the game, where the face and hit point follow the player's aim and the off hand
        // also gets a turn, the hit here is always the top face at the block's top centre. Only
        // the main hand is tried, and a held block item is always placed on the block above.
        class_3965 hit = new class_3965(new class_243(pos.method_10263() + 0.5, pos.method_10264() + 1, pos.method_10260() + 0.5), class_2350.field_11036, pos, false);
        class_1269 r = UseBlockCallback.EVENT.invoker().interact(p, world, class_1268.field_5808, hit);
        class_2680 state = world.method_8320(pos);
        if (r != class_1269.field_5811) { Host.print("[use " + name(p) + "] " + state + " at " + pos.method_23854() + " -> " + (r == class_1269.field_5814 ? "refused" : r)); return; }
        class_1799 held = p.method_5998(class_1268.field_5808);
        // The game skips the block's own use when the player sneaks holding an item in either
        // hand. Here only the main hand is checked, so sneaking with just an off-hand item still
        // uses the block.
        if (!p.method_5715() || held.method_7960()) {
            if (state.method_26204().onUse(state, world, pos, p).method_23665()) return;
        }
        if (held.method_7909() instanceof class_1747 bi) {
            class_2338 at = pos.method_10093(class_2350.field_11036);
            world.method_8501(at, bi.method_7711().method_9564());
            held.method_7934(1);
            Host.print("[place " + name(p) + "] " + world.method_8320(at) + " at " + at.method_23854());
        } else {
            Host.print("[use " + name(p) + "] " + state + " at " + pos.method_23854() + " -> nothing happens");
        }
    }
}
