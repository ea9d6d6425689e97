/*
 * Holds one permission name as a string constant inside nested class permission.
 */
package com.zenbevio.udp.sdk.common;

public final class Manifest {

    public final static class permission {
        public static final String C2D_MESSAGE = "com.lanvavan.mergestar.permission.C2D_MESSAGE";
    }

}
