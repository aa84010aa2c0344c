/*
 * Records who owns a lock and the game time at which it lapses, and converts itself to and from a
 * compound with the keys owner and exp.
 */
package org.zenvotix.lock;

import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_3218;

public class LockEntry {
    public final UUID owner;
    public final long expiresGameTime;

    public LockEntry(UUID owner, long expiresGameTime) {
        this.owner = owner;
        this.expiresGameTime = expiresGameTime;
    }

    public boolean isOwner(class_1657 p) { return p.method_5667().equals(owner); }
    /**
     * Expiry is inclusive: with expiresGameTime 2200, the lock counts as expired once
     * method_8510() reaches 2200.
     */
    public boolean isExpired(class_3218 level) { return level.method_8510() >= expiresGameTime; }

    public class_2487 toNbt() {
        class_2487 t = new class_2487();
        t.method_25927("owner", owner);
        t.method_10544("exp", expiresGameTime);
        return t;
    }

    public static LockEntry fromNbt(class_2487 t) {
        return new LockEntry(t.method_25926("owner"), t.method_10537("exp"));
    }
}
