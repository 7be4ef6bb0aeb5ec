/*
 * Builds two Firebase components through their factories against a hand-made container under
 * Robolectric and checks what they return. The container gives the test Application for every
 * single-instance lookup and one fire-core entry for set lookups of g.
 */
package com.google.firebase;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.p.f;
import com.google.firebase.s.g;
import com.google.firebase.s.i;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Set;

/** The heartbeat components, built through their b() definitions as a Firebase runtime would build them. */
@RunWith(RobolectricTestRunner.class)
public class HeartBeatTest {
    /**
     * Each g built here answers b() with the name and c() with the value, which the user-agent
     * check expects joined as "name/value".
     */
    private static g version(String name, String value) {
        return new g() {
            @Override
            public String b() {
                return name;
            }

            @Override
            public String c() {
                return value;
            }
        };
    }

    private static final ComponentContainer CONTAINER = new ComponentContainer() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> T a(Class<T> type) {
            // Every requested type gets the Application, so the unchecked cast holds only when the
            // factory asks for Context or one of its supertypes.
            return (T) RuntimeEnvironment.getApplication();
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> Set<T> c(Class<T> type) {
            // Only g has an entry; a set of any other type comes back empty.
            return type == g.class ? (Set<T>) Collections.singleton(version("fire-core", "19.3.0")) : Collections.emptySet();
        }
    };

    @Test
    public void firstHeartbeatOfTheDayIsCombinedThenNone() {
        f heartBeats = com.google.firebase.p.d_2.b().getFactory().create(CONTAINER);
        assertEquals(f.a.COMBINED, heartBeats.a("fire-auth"));
        // A second call for the same tag right after the first is expected to give NONE, while a
        // tag not seen yet still gives SDK.
        assertEquals(f.a.NONE, heartBeats.a("fire-auth"));
        assertEquals(f.a.SDK, heartBeats.a("fire-maps"));
    }

    @Test
    public void userAgentNamesTheRegisteredVersions() {
        i userAgent = com.google.firebase.s.d_2.b().getFactory().create(CONTAINER);
        assertEquals("fire-core/19.3.0", userAgent.a());
        // A pair registered later must appear in the same object's next a() call, after a space.
        com.google.firebase.s.e.a().register(version("fire-auth", "19.2.0"));
        assertEquals("fire-core/19.3.0 fire-auth/19.2.0", userAgent.a());
    }
}
