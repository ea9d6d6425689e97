package com.igaworks.v2.core;

/**
 * The SDK's server addresses, built from one base address: the system property abx.server when
 * set (runs and tests point it at this machine), else the SDK's own host.
 */
public class ServerUrls {
	public static final String baseUrl = System.getProperty("abx.server", "https://api.adbrix.example");
	public static final String eventsUrl = baseUrl + "/v1/events";
	public static final String gdprUrl = baseUrl + "/v1/gdpr";
	public static final String deeplinkUrl = baseUrl + "/v1/deferred-deeplink";
}
