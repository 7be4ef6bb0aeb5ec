// Stand-in for firebase-components' ComponentFactory, as the stand-in m takes it: builds the
// instance of a component m from the container of its dependencies.
package com.google.firebase.components;

public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
