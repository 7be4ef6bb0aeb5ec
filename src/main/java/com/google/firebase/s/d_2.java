/*
 * Builds a space-separated string of b()/c() pairs from heartbeat entries. Entries from the set
 * given at construction are formatted once and cached in a. Each call to a() then appends the
 * pairs from the provider's current set.
 */
package com.google.firebase.s;

import com.google.firebase.components.m;
import com.google.firebase.components.t;

import java.util.Iterator;
import java.util.Set;

public class d_2 implements i {


    private final String a;
    private final e b;

    d_2(Set<g> heartBeats, e heartBeatProvider) {
        this.a = d(heartBeats);
        this.b = heartBeatProvider;

    }

    public static m<i> b() {
        m.b_2 builder = m.a(i.class);
        builder.b(t.i(g.class));
        builder.e(
                container ->
                        new d_2(
                                container.c(g.class),
                                e.a()));

        return builder.c();
    }

    /**
     * Joins each entry as b()/c(), with single spaces between pairs and none trailing; e.g.
     * entries (x,1) and (y,2) give "x/1 y/2", and an empty set gives an empty string.
     */
    private static String d(Set<g> heartBeats) {
        StringBuilder stringBuilder = new StringBuilder();

        for (Iterator<g> iterator = heartBeats.iterator(); iterator.hasNext(); ) {
            g heartBeat = iterator.next();
            stringBuilder.append(heartBeat.b()).append('/').append(heartBeat.c());
            if (iterator.hasNext()) {
                stringBuilder.append(' ');
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public String a() {
        Set<g> heartBeats = b.b();
        // When the provider has nothing, the cached string is returned alone, with no extra space
        // added.
        if (heartBeats.isEmpty()) {
            return a;
        }
        return a + ' ' + d(b.b());
    }
}
