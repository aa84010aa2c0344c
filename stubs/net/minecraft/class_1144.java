// Stand-in for Minecraft's SoundManager: knows the sounds in the assets' sounds.json files and prints what plays, how
// loud a ticking sound is whenever that changes, and what stops.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1144 {
    private final Map<String, JsonObject> soundsJson = new HashMap<>();
    private final Map<class_1101, String> ticking = new LinkedHashMap<>();

    private JsonObject sounds(String namespace) {
        return soundsJson.computeIfAbsent(namespace, ns -> {
            // Reads the first sounds.json on the class path, not Minecraft's merge across resource
            // packs.
            try (InputStream in = class_1144.class.getClassLoader().getResourceAsStream("assets/" + ns + "/sounds.json")) {
                if (in == null) return new JsonObject();
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
    }

    public class_1146 method_4869(class_2960 id) {
        JsonObject all = sounds(id.method_12836());
        return all.has(id.method_12832()) ? new class_1146(id, all.getAsJsonObject(id.method_12832())) : null;
    }

    public void method_4873(class_1113 sound) {
        if (!sound.method_26273()) return;
        class_1102 s = (class_1102) sound;
        host.Host.print("[client sound] play " + s.describe());
        if (s instanceof class_1101 t) ticking.put(t, s.describe());
    }

    /** One client tick of the ticking sounds. */
    public void tick() {
        // A sound stays until stopAll() because there is no done check. Minecraft drops a tickable
        // sound once it reports done.
        for (class_1101 t : new ArrayList<>(ticking.keySet())) {
            if (t.method_26273()) t.method_16896();
            String now = t.describe();
            if (!now.equals(ticking.put(t, now))) host.Host.print("[client sound] " + now);
        }
    }

    public void stopAll() {
        for (class_1101 t : ticking.keySet()) host.Host.print("[client sound] stop " + t.describe());
        ticking.clear();
    }
}
