/*
 * Holds one permission name as a compile-time string constant.
 */
package com.igaworks.v2.core;

public final class Manifest {

	public static final class permission {
		
		public static final String C2D_MESSAGE = "com.lanvavan.mergestar.permission.C2D_MESSAGE";
	}
}
