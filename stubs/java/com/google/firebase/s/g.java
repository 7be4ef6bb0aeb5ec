// Stand-in for firebase-common's LibraryVersion (shrunk name s.g; firebase-common is not served
// here): b() is the library name, c() its version.
package com.google.firebase.s;

public abstract class g {
    public abstract String b();

    public abstract String c();
}
