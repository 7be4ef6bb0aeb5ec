// Stand-in for firebase-common's ComponentFactory (firebase-common is not served here): builds the
// instance of a component m from the container of its dependencies.
package com.google.firebase.components;

public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
