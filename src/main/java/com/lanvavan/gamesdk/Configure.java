/*
 * Holds package names plus app-scheme and web addresses for social pages, as public static fields
 * that other code reads directly.
 */
package com.lanvavan.gamesdk;

/**
 * 
 *
 * 配置
 * 
 */
public class Configure
{
	public static String PACKAGE_FB = "com.facebook.katana";
	public static String PACKAGE_TW = "com.twitter.android";
	/**
	 * Used instead of the web address when the matching app is installed.
	 */
	public static String FB_NG_CURL = "fb://page/100000000000000";
	public static String FB_NG_URL  = "https://www.facebook.com/ExampleGames"; 	 
	public static String TW_NG_CURL = "twitter://user?id=1000000000";
	public static String TW_NG_URL  = "https://twitter.com/ExampleGames";
}
