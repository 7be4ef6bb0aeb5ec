// Stand-in for firebase-components' ComponentContainer, with the shrunk member names the heartbeat
// files call: a(type) is the registered instance of type (get), c(type) all registered instances of
// type (setOf). Tests implement it.
package com.google.firebase.components;

import java.util.Set;

/**
 * Only get and setOf; Firebase's also has provider methods.
 */
public interface ComponentContainer {
    <T> T a(Class<T> anInterface);

    <T> Set<T> c(Class<T> anInterface);
}
