// Stand-in for firebase-common's UserAgentPublisher (under the shrunk name s.i that the heartbeat
// files call): a() is the user-agent string of the registered library versions.
package com.google.firebase.s;

public interface i {
    String a();
}
