// Stand-in for Minecraft's Entity: id, UUID, position, rotation, world, name, flags and command tags.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.server.MinecraftServer;

public class class_1297 implements class_2165 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final class_1299<?> type;
    private final int id = this instanceof class_742 ? 0 : NEXT_ID.getAndIncrement(); // a client's player shows the server's
    protected UUID uuid = UUID.randomUUID();
    protected class_1937 world;
    private double x, y, z;
    private float yaw, pitch;
    private class_2561 customName;
    private boolean customNameVisible, invisible, noGravity, invulnerable, removed;
    private final Set<String> commandTags = new HashSet<>();

    protected final class_2945 field_6011;
    private boolean glowing;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        method_5693(builder);
        this.field_6011 = builder.method_56911();
    }

    protected void method_5693(class_2945.class_9222 builder) {}
    public void method_5652(class_2487 nbt) {}
    public void method_5749(class_2487 nbt) {}
    public boolean method_5810() { return true; }
    protected void method_5623(double heightDifference, boolean onGround, class_2680 state, class_2338 landedPosition) {}
    /**
     * Returns true for any entity that is not invulnerable. Minecraft's base Entity takes no
     * damage and returns false.
     */
    public boolean method_5643(class_1282 source, float amount) { return !invulnerable; }
    public void method_5834(boolean glowing) { this.glowing = glowing; }
    public boolean method_5851() { return glowing; }
    public String method_5845() { return uuid.toString(); }
    public float method_5739(class_1297 o) { return (float) Math.sqrt(method_5858(o)); }
    public float field_6017;
    public int field_6012;

    public class_243 method_5836(float tickDelta) { return new class_243(x, y + eyeHeight(), z); }

    public class_243 method_5828(float tickDelta) {
        double f = Math.toRadians(pitch), g = Math.toRadians(-yaw);
        return new class_243(Math.sin(g) * Math.cos(f), -Math.sin(f), Math.cos(g) * Math.cos(f));
    }

    /**
     * A fixed 0.6 by 1.8 box, not sized from the entity type as in Minecraft.
     */
    public class_238 method_5829() { return new class_238(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3); }
    public boolean method_7325() { return false; }

    /**
     * The velocity is dropped, while Minecraft's Entity stores it.
     */
    public void method_18800(double vx, double vy, double vz) {}
    public void method_5859(double x, double y, double z) { method_5814(x, y, z); }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
    }

    public class_1299<?> method_5864() { return type; }
    public int method_5628() { return id; }
    public UUID method_5667() { return uuid; }
    public class_1937 method_37908() { return world; }
    public MinecraftServer method_5682() { return world == null ? null : world.method_8503(); }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_243 method_19538() { return new class_243(x, y, z); }
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }
    public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void method_24203(double x, double y, double z) { method_5814(x, y, z); }
    public double method_5858(class_1297 o) { return method_5649(o.x, o.y, o.z); }
    public double method_5649(double ox, double oy, double oz) { double dx = x - ox, dy = y - oy, dz = z - oz; return dx * dx + dy * dy + dz * dz; }
    /**
     * Always 0, so eye positions and rays here start at the feet. Minecraft takes eye height from
     * the entity's dimensions.
     */
    public double eyeHeight() { return 0; }

    /** The first block along the look direction within maxDistance, or a miss. */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        double f = Math.toRadians(pitch), g = Math.toRadians(-yaw);
        double dx = Math.sin(g) * Math.cos(f), dy = -Math.sin(f), dz = Math.cos(g) * Math.cos(f);
        double ex = x, ey = y + eyeHeight(), ez = z;
        // Samples every 0.05 blocks and counts any non-air state as a full hit with one fixed
        // face. It ignores includeFluids, while Minecraft's raycast follows exact block shapes.
        for (double d = 0; d <= maxDistance; d += 0.05) {
            class_243 p = new class_243(ex + dx * d, ey + dy * d, ez + dz * d);
            class_2338 bp = class_2338.method_49638(p);
            if (!world.method_8320(bp).method_26215()) return new class_3965(p, class_2350.field_11036, bp, false);
        }
        class_243 end = new class_243(ex + dx * maxDistance, ey + dy * maxDistance, ez + dz * maxDistance);
        return class_3965.method_17778(end, class_2350.field_11036, class_2338.method_49638(end));
    }

    /**
     * A literal of the type id's path, not Minecraft's translatable type name.
     */
    public class_2561 method_5477() { return customName != null ? customName : class_2561.method_43470(class_7923.field_41177.method_10221(type).method_12832()); }
    public class_2561 method_5797() { return customName; }
    public void method_5665(class_2561 name) { this.customName = name; }
    public void method_5880(boolean v) { customNameVisible = v; }
    public boolean method_5807() { return customNameVisible; }
    public void method_5648(boolean v) { invisible = v; }
    public boolean method_5767() { return invisible; }
    public void method_5875(boolean v) { noGravity = v; }
    public void method_5684(boolean v) { invulnerable = v; }
    public boolean method_5740() { return noGravity; }
    public String method_5820() { return method_5477().getString(); }

    public Set<String> method_5752() { return commandTags; }
    /**
     * No 1024-tag cap, which Minecraft enforces by returning false.
     */
    public boolean method_5780(String tag) { return commandTags.add(tag); }
    public boolean method_5738(String tag) { return commandTags.remove(tag); }

    public boolean method_5805() { return !removed; }
    public boolean method_31481() { return removed; }
    public void method_31472() { removed = true; }

    public int method_5691() { return 0; }
    public boolean method_5687(int level) { return method_5691() >= level; }

    public class_2168 method_5671() {
        class_3218 sw = world instanceof class_3218 s ? s : null;
        return new class_2168(this, method_19538(), new class_241(pitch, yaw), sw, method_5691(), method_5820(), method_5477(), method_5682(), this);
    }

    @Override public void method_43496(class_2561 message) {}

    /** One game tick of this entity. */
    public void method_5773() {}

    @Override public String toString() { return type + "#" + id + " '" + method_5820() + "' at " + String.format("%.1f %.1f %.1f", x, y, z); }
}
