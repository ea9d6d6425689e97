package com.igaworks.v2.core.common.util;

/**
 * Decoding of the SDK's own hidden strings is not part of this build: decode hands its argument
 * back unchanged. Nothing sets SdkCore.encryptionKey, so no request depends on it.
 */
public class Codec {
	public static String decode(String encoded) {
		return encoded;
	}
}
