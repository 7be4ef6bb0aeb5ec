// Stand-in for firebase-common's UserAgentPublisher (shrunk name s.i; firebase-common is not served
// here): a() is the user-agent string of the registered library versions.
package com.google.firebase.s;

public interface i {
    String a();
}
