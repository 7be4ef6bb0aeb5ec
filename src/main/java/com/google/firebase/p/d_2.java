/*
 * Reports, for one SDK name, which heartbeats storage holds at the current moment, by folding two
 * yes/no checks into one of four levels. The static b() registers a component that needs a Context
 * and a set of e, and builds each instance through the private constructor. That constructor wraps
 * g.a(context) in a y provider and adds a one-thread executor, so each query reaches storage
 * through storageProvider.get().
 */
package com.google.firebase.p;

import android.content.Context;

import com.google.firebase.components.m;
import com.google.firebase.components.t;
import com.google.firebase.components.y;
import com.google.firebase.q.b_2;

import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class d_2 implements f {
    private static final ThreadFactory b = r -> new Thread(r, "heartbeat-information-executor");
    private b_2<g> storageProvider;

    private d_2(final Context context, Set<e> heartbeatInformation) {
        // Core size 0, maximum 1 and an unbounded queue: tasks run one at a time on at most one
        // thread, and that thread ends after 30 idle seconds.
        this(new y(() -> g.a(context)), heartbeatInformation, new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), b));
    }

    d_2(b_2<g> storageProvider, Set<e> heartbeatInformation, Executor executor) {
        this.storageProvider = storageProvider;
    }

    public static m<f> b() {
        m.b_2 builder = m.a(f.class);
        builder.b(t.h(Context.class));
        builder.b(t.i(e.class));
        builder.e(container ->
                new d_2(container.a(Context.class), container.c(e.class)));
        return builder.c();
    }

    @Override
    public f.a a(String sdkName) {
        // One timestamp feeds both checks, so they judge the same instant.
        long timeNow = System.currentTimeMillis();
        boolean sdkHasHeartBeat = storageProvider.get().d(sdkName, timeNow);
        boolean isHeartBeatPresent = storageProvider.get().c(timeNow);
        // Both-true has to be tested first; otherwise the GLOBAL or SDK branch would catch that
        // case and COMBINED could never be returned.
        if (sdkHasHeartBeat && isHeartBeatPresent) {
            return f.a.COMBINED;
        }
        if (isHeartBeatPresent) {
            return f.a.GLOBAL;
        }
        if (sdkHasHeartBeat) {
            return f.a.SDK;
        }
        return f.a.NONE;
    }
}
