/*
 * Exposes this package's permission name as a compile-time string constant.
 */
package com.LANTELIO.Sinonimo;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.LANTELIO.Sinonimo.permission.C2D_MESSAGE";
    }
}
