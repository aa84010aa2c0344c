/*
 * Records how long each server tick takes, in nanoseconds, in a fixed ring of 6000 slots. The
 * start-tick callback stores a shared timestamp, and the end-tick callback measures from it.
 * avgMspt walks backwards from the newest sample to average recent ticks in milliseconds, and
 * tpsFromMspt turns that average into a rate capped at 20. Until register has run and ticks have
 * passed, count is 0 and avgMspt returns 0.
 */
package org.zenvotix.monitor;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

public final class TickMetrics {
    private TickMetrics(){}

    // kruhový buffer pro posledních 6000 ticků (~5 minut)
    private static final int CAP = 6000;
    /**
     * idx is the next slot to write, and count stops growing at CAP, so the ring always holds at
     * most the last 6000 durations.
     */
    private static final long[] ring = new long[CAP];
    private static int idx = 0, count = 0;
    private static long tickStartNs = 0L;

    public static void register() {
        ServerTickEvents.START_SERVER_TICK.register(server -> tickStartNs = System.nanoTime());
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            long dt = System.nanoTime() - tickStartNs;
            // After 6000 writes idx wraps back to 0 and count stays at 6000, so each new sample
            // overwrites the oldest one.
            ring[idx] = dt; idx = (idx + 1) % CAP; if (count < CAP) count++;
        });
    }

    /** průměr MSPT za posledních N ticků (max CAP) */
    public static double avgMspt(int lastNTicks) {
        // Clamping to count keeps the loop off unwritten zero slots before the ring fills. For
        // example, a request for 200 ticks after only 50 ticks averages those 50.
        int n = Math.min(lastNTicks, count);
        if (n <= 0) return 0.0;
        long sum = 0L;
        // Starts at the newest sample, one slot behind idx. Adding CAP before the modulo maps idx
        // 0 to slot 5999 instead of -1.
        int i = (idx - 1 + CAP) % CAP;
        for (int k = 0; k < n; k++) { sum += ring[i]; i = (i - 1 + CAP) % CAP; }
        double avgNs = (double) sum / n;
        return avgNs / 1_000_000.0; // ms
    }

    /** odhad TPS z průměrného MSPT (max 20) */
    public static double tpsFromMspt(double mspt) {
        // A zero average means there are no samples yet, and it is reported as full speed.
        if (mspt <= 0.0) return 20.0;
        // For example, 62.5 ms gives 16.0, while 25 ms would give 40 and is capped to 20.
        double tps = 1000.0 / mspt;
        return Math.min(20.0, tps);
    }
}
