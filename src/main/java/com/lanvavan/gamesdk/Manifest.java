package com.lanvavan.gamesdk;

/**
 * 
 * 
 * 配置
 * 
 */
public final class Manifest
{
	public static final class permission
	{
		/**
		 * Names are built from this prefix, giving com.lanvavan.mergestar.permission.C2D_MESSAGE.
		 */
		private static final String PREFIX = "com.lanvavan.mergestar.permission.";
		public static final java.lang.String C2D_MESSAGE = PREFIX
				+ "C2D_MESSAGE";
	}
}
