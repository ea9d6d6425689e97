package com.igaworks.v2.core.remote.api;

public class HttpResponse {
	/** An HTTP status code (-1 when nothing was sent or the connection failed) and the body. */
	public static class ResponseResult {
		public final int code;
		public final String body;

		public ResponseResult(int code, String body) {
			this.code = code;
			this.body = body;
		}
	}
}
