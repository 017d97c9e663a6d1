/*
 * Keeps one partial wake lock in a static field so the CPU stays running; a new lock is created
 * only when none is held.
 */
package hm.wine.seller.lib;

import android.content.Context;
import android.os.PowerManager;

public class WakeLock {
    private static PowerManager.WakeLock wakeLock = null;

    public static void acquireWakeLock(Context context) {
        if (wakeLock == null || !wakeLock.isHeld()) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Wine:WakeLock");
            // The lock times out after 600000 ms (ten minutes); isHeld then returns false, so the
            // next acquire call creates a new one.
            wakeLock.acquire(10 * 60 * 1000);
        }
    }

    public static void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }
}
