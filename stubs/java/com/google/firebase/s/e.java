// Stand-in for firebase-common's GlobalLibraryVersionRegistrar (under the shrunk name s.e that the
// heartbeat files call): the one registrar, a(); b() is a copy of the versions registered so far.
// register(version) stands for Google's registerVersion, for tests; the app registers none.
package com.google.firebase.s;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class e {
    private static final e INSTANCE = new e();

    private final Set<g> versions = new HashSet<>();

    private e() {
    }

    public static e a() {
        return INSTANCE;
    }

    public synchronized void register(g version) {
        versions.add(version);
    }

    public synchronized Set<g> b() {
        return Collections.unmodifiableSet(new HashSet<>(versions));
    }
}
