// Stand-in for firebase-common's HeartBeatConsumer (under the shrunk name p.e that the heartbeat
// files call): a marker interface; the heartbeat component depends on the set of them.
package com.google.firebase.p;

public interface e {
}
