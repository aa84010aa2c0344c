// Stand-in client attached to the console: it plays as the current player (its world and player follow that player),
// gets the payloads sent to that player, ticks after each server tick (its tasks, crosshair target, END_CLIENT_TICK and
// sounds), runs its own commands, opens the screen bound to a menu the server opens, and draws a screen, the HUD or the
// world when a verb asks.
package host;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_3929;
import net.minecraft.class_3966;
import net.minecraft.class_4184;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_465;
import net.minecraft.class_5617;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_7157;
import net.minecraft.class_8710;
import net.minecraft.class_897;
import net.minecraft.class_9779;

public final class Client {
    private static CommandDispatcher<FabricClientCommandSource> commands;
    private static final Map<class_1299<?>, class_897<?>> RENDERERS = new HashMap<>();

    private Client() {}

    /** The client follows the current player: a new world and player when either changes; leaving disconnects it. */
    static void sync() {
        class_310 mc = class_310.method_1551();
        class_3222 p = Host.current;
        class_746 own = mc.field_1724;
        if (p == null) {
            if (own == null) return;
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(own.field_3944, mc);
            mc.method_1483().stopAll();
            mc.method_1507(null);
            mc.field_1687 = null;
            mc.field_1724 = null;
            mc.field_1765 = null;
            commands = null;
            return;
        }
        if (mc.field_1687 == null || mc.field_1687.server() != p.method_51469()) mc.field_1687 = new class_638(p.method_51469());
        if (own == null || own.server() != p || own.method_37908() != mc.field_1687) mc.field_1724 = new class_746(mc.field_1687, p);
        if (commands == null) {
            commands = new CommandDispatcher<>();
            ClientCommandRegistrationCallback.EVENT.invoker().register(commands, new class_7157() {});
        }
    }

    /** A payload the server sent: it reaches the client when it was sent to the current player. */
    public static void deliver(class_3222 player, class_8710 payload) {
        if (player != Host.current) return;
        class_310.method_1551().execute(() -> {
            sync();
            if (class_310.method_1551().field_1724 != null) ClientPlayNetworking.receive(payload);
        });
    }

    /** One client tick, after each server tick. */
    public static void tick() {
        sync();
        class_310 mc = class_310.method_1551();
        mc.runTasks();
        mc.field_1765 = mc.field_1724 == null ? null : crosshair(mc.field_1724.server());
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
        mc.method_1483().tick();
    }

    /** What the player's crosshair is on: an entity within 3 blocks, else a block within 4.5 blocks. */
    private static class_239 crosshair(class_3222 p) {
        class_239 block = p.method_5745(4.5, 1.0F, false);
        class_243 eye = p.method_5836(1.0F), dir = p.method_5828(1.0F);
        double reach = Math.min(3.0, Math.sqrt(eye.method_1025(block.method_17784())));
        class_1297 best = null;
        for (class_1297 e : p.method_51469().entities()) {
            double t = e == p ? -1 : along(e.method_5829(), eye, dir);
            if (t >= 0 && t <= reach) { best = e; reach = t; }
        }
        return best == null ? block : new class_3966(class_310.method_1551().field_1687.method_8469(best.method_5628()));
    }

    /** How far along the ray the box is first met (-1: never). */
    private static double along(class_238 b, class_243 o, class_243 d) {
        double[] lo = {b.field_1323, b.field_1322, b.field_1321}, hi = {b.field_1320, b.field_1325, b.field_1324};
        double[] from = {o.field_1352, o.field_1351, o.field_1350}, step = {d.field_1352, d.field_1351, d.field_1350};
        double near = 0, far = Double.MAX_VALUE;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(step[i]) < 1e-9) {
                if (from[i] < lo[i] || from[i] > hi[i]) return -1;
                continue;
            }
            double t1 = (lo[i] - from[i]) / step[i], t2 = (hi[i] - from[i]) / step[i];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
        }
        return near <= far ? near : -1;
    }

    /** A command the player typed: the client's own command when it knows it (true), else for the server (false). */
    public static boolean command(String command) {
        if (commands == null || commands.getRoot().getChild(command.split(" ", 2)[0]) == null) return false;
        String name = class_310.method_1551().field_1724.method_7334().getName();
        try {
            commands.execute(command, message -> Host.print("[chat " + name + "] " + message.getString()));
        } catch (CommandSyntaxException e) {
            Host.print("[chat " + name + "] " + e.getMessage());
        }
        return true;
    }

    /** `/command` on the console: typed in the current player's chat. */
    static void typed(String command) {
        sync();
        boolean own = commands != null && commands.getRoot().getChild(command.split(" ", 2)[0]) != null;
        class_310.method_1551().field_1724.field_3944.method_45730(command);
        if (own) class_310.method_1551().method_1507(null); // Enter closes the chat screen once a client command ran (a server's answer comes later)
    }

    /** The server opened a menu for a player: the client's player sees the screen bound to it. */
    public static void menuOpened(class_1657 player, class_1703 handler, class_2561 title) {
        if (player != Host.current) return;
        sync();
        class_3929.open(handler, player.method_31548(), title);
    }

    /** The server closed a player's menu: the client's screen of it closes. */
    public static void menuClosed(class_1703 handler) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1755 instanceof class_465<?> s && s.method_17577() == handler) mc.method_1507(null);
    }

    /** !screen [X Y], !press N (a button) or !press X Y (a place), !hud, !world. */
    static void verb(String[] a) {
        sync();
        class_310 mc = class_310.method_1551();
        class_437 screen = mc.field_1755;
        switch (a[0]) {
            case "screen" -> {
                if (screen == null) { Host.print("[screen] none"); return; }
                class_332 context = new class_332();
                screen.method_25394(context, a.length > 2 ? Integer.parseInt(a[1]) : -1, a.length > 2 ? Integer.parseInt(a[2]) : -1, 0);
                Host.print("[screen] " + screen.getClass().getSimpleName() + " '" + screen.title().getString() + "'");
                int i = 0;
                for (var c : screen.method_25396())
                    if (c instanceof class_4185 b) Host.print("[button " + i++ + "] '" + b.method_25369().getString() + "' at " + b.method_46426() + "," + b.method_46427()
                            + " " + b.method_25368() + "x" + b.method_25364() + (b.field_22763 ? "" : " inactive"));
                for (String d : context.drawn()) Host.print("[draw] " + d);
            }
            case "press" -> {
                if (screen == null) { Host.print("[press] no screen"); return; }
                double x = -1, y = -1;
                if (a.length > 2) { x = Double.parseDouble(a[1]); y = Double.parseDouble(a[2]); }
                int i = 0;
                for (var c : screen.method_25396())
                    if (a.length == 2 && c instanceof class_4185 b && i++ == Integer.parseInt(a[1])) { x = b.method_46426() + b.method_25368() / 2.0; y = b.method_46427() + b.method_25364() / 2.0; }
                screen.method_25394(new class_332(), (int) x, (int) y, 0); // the frame the player clicks on
                if (!screen.method_25402(x, y, 0)) Host.print("[press] nothing happens");
            }
            case "hud" -> {
                class_332 context = new class_332();
                HudRenderCallback.EVENT.invoker().onHudRender(context, new class_9779() {});
                if (context.drawn().isEmpty()) Host.print("[hud] nothing drawn");
                for (String d : context.drawn()) Host.print("[hud] " + d);
            }
            case "world" -> {
                class_638 world = mc.field_1687;
                if (world == null) { Host.print("[render] no world"); return; }
                for (class_1297 e : world.method_18112()) {
                    class_268 team = world.method_8428().method_1164(e.method_5845());
                    String drawn = render(e);
                    Host.print("[render] #" + e.method_5628() + " " + e.method_5864() + " '" + (team == null ? e.method_5820() : team.decorate(e.method_5820())) + "'" + (drawn.isEmpty() ? "" : " " + drawn));
                }
                class_3222 p = mc.field_1724.server();
                class_4597 consumers = new class_4597();
                WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new WorldRenderContext(world, new class_4184(p.method_5836(1.0F)), new class_4587(), consumers));
                for (String d : consumers.drawn()) Host.print("[render] " + d);
            }
            default -> Host.print("[console] unknown verb !" + a[0]);
        }
    }

    /** What the entity's renderer draws: a player's skin, else the renderer registered for its type. */
    @SuppressWarnings("unchecked")
    private static String render(class_1297 e) {
        if (e instanceof class_742 player) return "skin " + player.method_52814();
        class_897<class_1297> r = (class_897<class_1297>) RENDERERS.computeIfAbsent(e.method_5864(), t -> {
            class_5617<?> factory = EntityRendererRegistry.get(t);
            return factory == null ? null : factory.create(new class_5617.class_5618());
        });
        return r == null ? "" : r.render(e, 0);
    }
}
