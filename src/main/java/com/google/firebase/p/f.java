/*
 * Declares the heartbeat query: a lookup by SDK name answers with a level whose d() code is 0 for
 * none, 1 for SDK only, 2 for global only and 3 for both.
 */
package com.google.firebase.p;

public interface f {
    enum a {
        NONE(0),
        SDK(1),
        GLOBAL(2),
        /** Returned when both global and SDK heartbeat were received */
        COMBINED(3);

        private final int l;

        a(int value) {
            this.l = value;
        }

        public int d() {
            return l;
        }
    }

    /**
     * Reports which heartbeats are stored for the given SDK and globally at the current time.
     *
     * @param sdkName the name of the SDK to query for.
     */
    a a(String sdkName);
}
