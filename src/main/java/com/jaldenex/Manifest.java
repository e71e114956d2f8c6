/*
 * Exposes one permission name string as a constant in a nested class.
 */
package com.jaldenex;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.jaldenex.permission.MAPS_RECEIVE";
    }
}
