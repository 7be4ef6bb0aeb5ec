// Stand-in for firebase-components' Provider, under the shrunk name q.b_2 that the heartbeat files
// call.
package com.google.firebase.q;

public interface b_2<T> {
    T get();
}
