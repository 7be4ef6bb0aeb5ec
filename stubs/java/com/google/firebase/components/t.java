// Stand-in for firebase-components' Dependency, under the shrunk name t that the heartbeat files
// call: h(type) is a required single instance, i(type) a set of instances.
package com.google.firebase.components;

public final class t {
    private final Class<?> anInterface;
    /**
     * No getInterface or isRequired, as Firebase's Dependency has.
     */
    private final boolean set;

    private t(Class<?> anInterface, boolean set) {
        this.anInterface = anInterface;
        this.set = set;
    }

    /** Dependency.required */
    public static t h(Class<?> anInterface) {
        return new t(anInterface, false);
    }

    /** Dependency.setOf */
    public static t i(Class<?> anInterface) {
        return new t(anInterface, true);
    }
}
