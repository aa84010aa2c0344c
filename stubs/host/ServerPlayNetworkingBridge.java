// Stand-in client's side of a payload: builds the payload record from the console's words and sends it to the server.
package host;

import java.lang.reflect.Constructor;
import java.lang.reflect.RecordComponent;
import java.util.UUID;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

final class ServerPlayNetworkingBridge {
    private ServerPlayNetworkingBridge() {}

    /** !c2s CLASS [ARG...]: the record's components in order (text, whole numbers, true/false, UUIDs). */
    static void send(class_3222 player, String[] a) {
        try {
            Class<?> type = Class.forName(a[1]);
            RecordComponent[] parts = type.getRecordComponents();
            Object[] values = new Object[parts.length];
            Class<?>[] types = new Class<?>[parts.length];
            for (int i = 0; i < parts.length; i++) {
                types[i] = parts[i].getType();
                String word = a[i + 2];
                values[i] = types[i] == int.class ? Integer.parseInt(word) : types[i] == boolean.class ? Boolean.parseBoolean(word)
                        : types[i] == UUID.class ? UUID.fromString(word) : word;
            }
            Constructor<?> ctor = type.getDeclaredConstructor(types);
            ctor.setAccessible(true);
            ServerPlayNetworking.receive(player, (class_8710) ctor.newInstance(values));
        } catch (ReflectiveOperationException | ArrayIndexOutOfBoundsException e) {
            Host.print("[c2s] cannot build " + String.join(" ", a) + ": " + e);
        }
    }
}
