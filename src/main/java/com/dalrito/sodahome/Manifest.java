/*
 * Holds a single permission name string as a compile-time constant.
 */
package com.dalrito.sodahome;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.soda40.permission.C2D_MESSAGE";
    }
}
