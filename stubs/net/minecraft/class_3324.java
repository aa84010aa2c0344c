// Stand-in for Minecraft's PlayerManager: the players online.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    public List<class_3222> method_14571() { return players; }
    /**
     * Fixed at 20 here; the game returns the configured player limit.
     */
    public int method_14592() { return 20; }
    public int method_14574() { return players.size(); }

    public void method_43514(class_2561 message, boolean overlay) {
        host.Host.print("[broadcast] " + message.getString());
    }

    public class_3222 method_14566(String name) {
        for (class_3222 p : players) if (p.method_7334().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public class_3222 method_14602(UUID id) {
        for (class_3222 p : players) if (p.method_5667().equals(id)) return p;
        return null;
    }
}
