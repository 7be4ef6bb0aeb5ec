// Stand-in for firebase-components' Lazy, under the shrunk name y that the heartbeat files call: a
// provider that asks its delegate once, on the first get, and keeps the answer.
package com.google.firebase.components;

import com.google.firebase.q.b_2;

public class y<T> implements b_2<T> {
    private b_2<T> provider;
    private volatile T instance;

    /**
     * Only this constructor; Firebase's Lazy can also be made from a ready value.
     */
    public y(b_2<T> provider) {
        this.provider = provider;
    }

    @Override
    public T get() {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = provider.get();
                    provider = null;
                }
            }
        }
        return instance;
    }
}
