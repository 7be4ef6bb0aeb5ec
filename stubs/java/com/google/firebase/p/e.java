// Stand-in for firebase-common's HeartBeatConsumer (shrunk name p.e; firebase-common is not served
// here): a marker interface; the heartbeat component depends on the set of them.
package com.google.firebase.p;

public interface e {
}
