/*
 * Static helpers for the lock commands: which block types may be registered, one stored position
 * for two-part chests, and the remaining-time message.
 */
package org.zenvotix.lock;

import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2480;
import net.minecraft.class_2531;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2745;
import net.minecraft.class_3218;
import net.minecraft.class_3708;

public class LockUtil {

    public static boolean isLockable(class_2680 state) {
        class_2248 block = state.method_26204();
        return block instanceof class_2281
                || block instanceof class_2531
                || block instanceof class_3708
                || block instanceof class_2480;
    }

    /**
     * For a two-part chest, the neighbor in direction method_9758(state) is compared with pos by
     * method_10063(), and the smaller value wins; when each half names the other, both halves map
     * to one position.
     */
    public static class_2338 normalizeChestPos(class_1937 level, class_2338 pos, class_2680 state) {
        if (!(state.method_26204() instanceof class_2281)) return pos;
        if (state.method_11654(class_2281.field_10770) == class_2745.field_12569)
            return pos;

        class_2338 other = pos.method_10093(class_2281.method_9758(state));
        return other.method_10063() < pos.method_10063() ? other : pos;
    }

    public static class_2561 lockMsg(LockEntry lock, class_1937 level) {
        long now = ((class_3218) level).method_8510();
        // Dividing by 20 undoes the seconds * 20L in lockByName: 1400 units left gives 70 s, and a
        // past expiry clamps to 0.
        long secs = Math.max(0, (lock.expiresGameTime - now) / 20L);
        return class_2561.method_43470("Truhla je zamčená. Zbývá ~" + secs + " s.");
    }
}
