/*
 * Exposes one permission name as a compile-time string constant.
 */
package com.zenbevio.udp.sdk;

public final class Manifest {
    public static final class permission {
        /**
         * The name's prefix differs from this class's own package.
         */
        public static final java.lang.String C2D_MESSAGE = "com.lanvavan.mergestar.permission.C2D_MESSAGE";
    }
}
