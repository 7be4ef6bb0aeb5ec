// Stand-in for firebase-components' Component, under the shrunk name m called by the heartbeat
// files com/google/firebase/p/d_2 and s/d_2: the interface it provides, its dependencies and the
// factory that builds it. getFactory is for tests (no Firebase runtime here builds components).
package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class m<T> {
    private final Class<T> providedInterface;
    /**
     * Kept but never read: there is no getDependencies or getProvidedInterfaces, as Firebase's
     * Component has.
     */
    private final Set<t> dependencies;
    private final ComponentFactory<T> factory;

    private m(Class<T> providedInterface, Set<t> dependencies, ComponentFactory<T> factory) {
        this.providedInterface = providedInterface;
        this.dependencies = Collections.unmodifiableSet(dependencies);
        this.factory = factory;
    }

    /** Starts a builder for a component providing anInterface. */
    public static <T> b_2<T> a(Class<T> anInterface) {
        return new b_2<>(anInterface);
    }

    public ComponentFactory<T> getFactory() {
        return factory;
    }

    /** The builder (shrunk name b_2). */
    public static class b_2<T> {
        private final Class<T> providedInterface;
        private final Set<t> dependencies = new HashSet<>();
        private ComponentFactory<T> factory;

        private b_2(Class<T> providedInterface) {
            this.providedInterface = providedInterface;
        }

        /** Adds a dependency. */
        public b_2<T> b(t dependency) {
            // No self-dependency check; Firebase's Component.Builder.add refuses a dependency on a
            // provided interface with IllegalArgumentException.
            dependencies.add(dependency);
            return this;
        }

        /** Sets the factory. */
        public b_2<T> e(ComponentFactory<T> factory) {
            this.factory = factory;
            return this;
        }

        /** Builds the component; it needs a factory. */
        public m<T> c() {
            if (factory == null) {
                throw new IllegalStateException("Missing component factory");
            }
            return new m<>(providedInterface, dependencies, factory);
        }
    }
}
