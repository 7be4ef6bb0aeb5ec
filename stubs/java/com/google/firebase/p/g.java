// Stand-in for firebase-common's HeartBeatInfoStorage (under the shrunk name p.g that the heartbeat
// files call; firebase-common's own is package-private): the day of the last heartbeat of each SDK,
// and of the global one, kept in the context's SharedPreferences "FirebaseAppHeartBeat". A
// heartbeat is due once a day (local date).
package com.google.firebase.p;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.TimeZone;

public class g {
    private static final String GLOBAL = "fire-global";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final SharedPreferences preferences;

    private g(Context context) {
        preferences = context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
    }

    /** The storage of context. */
    public static g a(Context context) {
        return new g(context);
    }

    /** Whether sdkName's heartbeat is due at nowMs; when it is, records it. */
    public boolean d(String sdkName, long nowMs) {
        return due(sdkName, nowMs);
    }

    /** Whether the global heartbeat is due at nowMs; when it is, records it. */
    public boolean c(long nowMs) {
        return due(GLOBAL, nowMs);
    }

    private boolean due(String key, long nowMs) {
        synchronized (g.class) {
            long today = day(nowMs);
            if (preferences.contains(key) && day(preferences.getLong(key, 0)) == today) {
                return false;
            }
            preferences.edit().putLong(key, nowMs).apply();
            return true;
        }
    }

    private static long day(long ms) {
        return Math.floorDiv(ms + TimeZone.getDefault().getOffset(ms), DAY_MS);
    }
}
