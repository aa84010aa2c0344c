// Stand-in for Minecraft's ServerBossBar: shown to the players added to it, printed as [bossbar NAME] title.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

public class class_3213 extends class_1259 {
    private final Set<class_3222> players = new LinkedHashSet<>();
    private boolean visible = true;

    public class_3213(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 style) { super(name); }

    public boolean method_14093() { return visible; }
    public void method_14091(boolean visible) { this.visible = visible; }

    /** A new title is shown to the bar's players (printed when its text changes). */
    @Override
    public void method_5413(class_2561 name) {
        boolean changed = !name.getString().equals(this.name.getString());
        super.method_5413(name);
        if (changed) for (class_3222 p : players) host.Host.print("[bossbar " + p.method_7334().getName() + "] " + name.getString() + " (" + Math.round(percent * 100) + "%)");
    }

    public void method_14088(class_3222 player) {
        if (players.add(player)) host.Host.print("[bossbar " + player.method_7334().getName() + "] " + name.getString() + " (" + Math.round(percent * 100) + "%)");
    }

    public void method_14089(class_3222 player) {
        if (players.remove(player)) host.Host.print("[bossbar " + player.method_7334().getName() + "] removed");
    }
}
