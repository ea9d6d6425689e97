package com.igaworks.v2.core.remote.api;

import android.util.Log;

import com.igaworks.v2.core.SdkCore;
import com.igaworks.v2.core.common.util.AdLogger;
import com.igaworks.v2.core.common.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RetryingSender {
	
	// Retry delay multipliers, in units of the timeout.
	private final static int[] retryDelays = {
						1, 1, 5, 8, 34,
						55, 13, 21, 89, 144, 233,
						1597
	};
	
	Callback callback;

	private int timeoutMs = 10 * 1000;

	private int maxRetryTime = retryDelays.length;

	
	/**
	 * Instantiates a new retrying sender.
	 *
	 * @param callback the callback
	 */
	public RetryingSender(Callback callback){
		this.callback = callback;
	}

	/**
	 * Wait before retry.
	 *
	 * @param i the retry index
	 */
	private void waitBeforeRetry(int i) {
		sleepSeconds(i);
	}
	
	/**
	 * Sleeps for retryDelays[i] times the timeout.
	 *
	 * @param i the retry index
	 */
	private void sleepSeconds(int i) {
		try {
			Thread.sleep(retryDelays[i] * timeoutMs);
		} catch(InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Sets the timeout.
	 *
	 * @param timeout the timeout
	 * @return the retrying sender
	 */
	public RetryingSender setTimeout(int timeout) {
		this.timeoutMs = timeout;
		return this;
	}

	
	/**
	 * Send.
	 *
	 * @param request the request
	 */
	public void send(HttpRequest request) {
		int i;

		for (i = 0; i < retryDelays.length; i++) {
			if (i > maxRetryTime) {
				if(callback != null){
					this.callback.onFailure();
				}
				return;
			}

			if (i > 0) {
				/*
				서버 에러시 재전송에서 request_datetime 최신화
				*/
				JSONObject requestJSON = request.getParams();
				if (requestJSON != null) {
					try {
						if (requestJSON.has("common")) {
							JSONObject commonJSON = requestJSON.getJSONObject("common");
							if (commonJSON != null && commonJSON.has("request_datetime" )) {
								commonJSON.put("request_datetime", CommonUtils.formatTime(System.currentTimeMillis()));

								requestJSON.put("common", commonJSON);
								request.setParams(requestJSON);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			HttpResponse.ResponseResult result = request.execute();

			int httpStatus = result.code;

			// success
			if (200 <= httpStatus && httpStatus < 300) {
				if(callback != null){
					this.callback.onSuccess(result.body);
				}
				return;
			}
			// server failure (retry)
			if (httpStatus == 404 || (500 <= httpStatus && httpStatus < 600)) {
				waitBeforeRetry(i);
				// An interrupted sender stops retrying and reports a failure.
				if (Thread.currentThread().isInterrupted()) break;
				continue;
			}
			// client failure (no retry)
			if (httpStatus == 400)
			{
				SdkCore.invalidAppKey = true;
				AdLogger.log(SdkCore.getInstance().getContext(), "Adbrix_QA", "Warning!! Can not process sdk : Appkey is not valid.", Log.INFO);
			}
			// 이외의 HTTP State 에서는 재전송 하지 않는다.
			AdLogger.log(SdkCore.getInstance().getContext(), "Adbrix_QA", "Broken connection to AdBrixRm. Skip retry uploading events", Log.VERBOSE, true);
			return;
 		}
		if(callback != null){
			this.callback.onFailure();
		}
	}
	
	public interface Callback {
		
		/**
		 * On success.
		 *
		 * @param data the data
		 */
		public abstract void onSuccess(String data);
		
		/**
		 * On failure.
		 */
		public abstract void onFailure();
	}
	
	
	/**
	 * Sets the max retry time.
	 *
	 * @param retryTime the retry time
	 * @return the retrying sender
	 */
	public RetryingSender setMaxRetryTime(int retryTime) {
		if (retryTime > retryDelays.length || retryTime < 1) {
			Log.d("Adbrix_QA","Invalid maxRetryTime");
			return this;
		}
		this.maxRetryTime = retryTime;
		return this;
	}
}
