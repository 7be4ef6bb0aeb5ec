// Stand-in for firebase-common's LibraryVersion (under the shrunk name s.g that the heartbeat files
// call; firebase-common's own is package-private): b() is the library name, c() its version.
package com.google.firebase.s;

/**
 * No create factory, unlike Firebase's LibraryVersion.
 */
public abstract class g {
    public abstract String b();

    public abstract String c();
}
