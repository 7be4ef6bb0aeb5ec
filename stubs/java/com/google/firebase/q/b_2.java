// Stand-in for firebase-common's Provider (shrunk name q.b_2; firebase-common is not served here).
package com.google.firebase.q;

public interface b_2<T> {
    T get();
}
