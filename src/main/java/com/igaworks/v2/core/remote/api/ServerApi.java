/*
 * Runs three server-facing actions, each only when the network is available and each moved off the
 * calling thread through SdkCore.runInBackground. sendUserProfile makes no request here: it queues
 * a task that snapshots the common parameters as the user profile and stores them. sendGdprErasure
 * and requestDeferredDeeplink build a JSON body and POST it through RetryingSender with a 15 s
 * delay unit, at most 3 retries and a 60 s connection timeout; their callbacks write storage flags
 * or notify SdkCore. Exceptions while building a request are logged and the request is dropped.
 */
package com.igaworks.v2.core.remote.api;

import android.content.Context;
import android.util.Log;

import com.igaworks.v2.core.BaseModule;
import com.igaworks.v2.core.SdkCore;
import com.igaworks.v2.core.ServerUrls;
import com.igaworks.v2.core.common.util.AdLogger;
import com.igaworks.v2.core.common.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerApi extends BaseModule implements ApiActions {

	@Override
	public void sendUserProfile(final Context context) {
		if (CommonUtils.isNetworkAvailable(context)) {
			// getAndSet lets only one profile task be pending: two quick calls see false then
			// true, so only the first schedules.
			if (!SdkCore.getInstance().profileSending.getAndSet(true)) {
				SdkCore.getInstance().runInBackground(new Runnable() {
					public void run() {
						try {
							// The task runs on SdkCore's task queue, after work already queued
							// there.
							SdkCore.getInstance().getTaskQueue().enqueue(
									new Runnable() {
										@Override
										public void run() {
											// Cleared as the queued send starts: calls before then are covered by it, later
											// ones queue another.
											SdkCore.getInstance().profileSending.set(false);
											try{
												// Parsing the string form makes a separate copy, so
												// later changes to the common parameters do not
												// alter the stored profile.
												JSONObject json = new JSONObject(SdkCore.getInstance().getCommonParams().toString());
												SdkCore.getInstance().userProfile = json;
												ServerApi.getStorage(context, null).put("abx:userProfile:serverReflection", SdkCore.getInstance().userProfile.toString());
											}catch (Exception e){
												e.printStackTrace(); 
											}
										}
									});
						} catch (Exception e) {
							// Clearing the flag on an enqueue failure lets the next call schedule
							// again.
							SdkCore.getInstance().profileSending.set(false);
							return;
						}
					}
				});
			}
		}
	}

	@Override
	public void sendGdprErasure(final Context context, boolean isNew) {
		if(CommonUtils.isNetworkAvailable(context)){
			SdkCore.getInstance().runInBackground(new Runnable() {

				public void run() {
					try {
						RetryingSender retryingSender = new RetryingSender(new RetryingSender.Callback() {

							@Override
							public void onSuccess(String data) {
								ServerApi.getStorage(context, null).put("GdprForgetMe", 1L);
								ServerApi.getStorage(context, null).put("GdprForgetMeSererSync", 1L);
							}

							@Override
							public void onFailure() {
								// A failure leaves GdprForgetMe as it was and only records that
								// the server was not reached.
								ServerApi.getStorage(context, null).put("GdprForgetMeSererSync", 0L);
							}

						});

						JSONObject gdprJson = new JSONObject();
						// UTC timestamp with milliseconds, e.g. 2024-01-02T03:04:05.678Z.
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
						dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
						String submittedTime = dateFormat.format(new Date());
						// Generated once per call, so every retry of this request carries the same
						// id.
						gdprJson.put("subject_request_id", UUID.randomUUID().toString());
						gdprJson.put("subject_request_type", "erasure");
						gdprJson.put("submitted_time", submittedTime);
						JSONArray subjectIdentities = new JSONArray();
						JSONObject maid = new JSONObject();
						maid.put("identity_type", "android_advertising_id");
						maid.put("identity_value", CommonUtils.toSafeString(SdkCore.getInstance().deviceInfo.getAdvertisingId()));
						maid.put("identity_format", "raw");
						subjectIdentities.put(maid);
						gdprJson.put("api_version", "1.0");
						gdprJson.put("status_callback_urls", "");
						JSONObject extensions = new JSONObject();
						JSONObject adbrix = new JSONObject();
						adbrix.put("appkey", SdkCore.appKey);
						adbrix.put("type", "remaster");
						extensions.put("gdpr.adbrix.io", adbrix);
						gdprJson.put("extensions", extensions);
						gdprJson.put("subject_identities", subjectIdentities);


						// Up to 4 attempts, with waits of 15, 15, 75 and 120 s after each 404 or
						// 5xx failure before onFailure. Any other status, including -1 from a
						// failed connection, ends without calling either callback.
						retryingSender.setTimeout(15000)
						.setMaxRetryTime(3)
						.send(new HttpRequest(SdkCore.getInstance().getContext(),
								HttpRequest.FLAG_TRUE,
								ServerUrls.gdprUrl, gdprJson,
								60000,
								false));
					} catch (Exception e) {
						try{
                            String msg = "API Error: " + e.getMessage();
                            Log.e("Adbrix_QA", msg);
                        }catch (Exception fe){
							AdLogger.log(SdkCore.getInstance().getContext(), "Adbrix_QA", "GDPR Request Error: " + fe.getMessage(), Log.WARN, true);
                        }
					}
				}
			});
		}
	}

	@Override
	public void requestDeferredDeeplink(Context context) {
		if(CommonUtils.isNetworkAvailable(context)) {
			// The app key forms part of the URL path, so nothing is sent without it.
			if(SdkCore.appKey != null) {
				SdkCore.getInstance().runInBackground(new Runnable() {
					@Override
					public void run() {
						try {

							RetryingSender retryingSender = new RetryingSender(new RetryingSender.Callback() {

								@Override
								public void onSuccess(String data) {
									Log.i("Adbrix_QA", "API getDeferredDeeplink connectSuccess !! " + data);

									// Stored before listeners are notified, so a listener reading
									// the stored value sees this response.
									SdkCore.getInstance().deferredDeeplink = data;
									SdkCore.getInstance().notifyDeferredDeeplink(data);
								}

								@Override
								public void onFailure() {
									Log.w("Adbrix_QA", "API getDeferredDeeplink connectFail !! ");
									// Passes the four-character string "null", not a null
									// reference.
									SdkCore.getInstance().notifyDeferredDeeplink("null");
								}

							});

							JSONObject deferredDeeplinkRequestJson = new JSONObject();
							deferredDeeplinkRequestJson.put("platform", "and");
							// Putting a null value removes the key, so a missing advertising ID
							// sends a body without device_id.
							deferredDeeplinkRequestJson.put("device_id", SdkCore.getInstance().deviceInfo.getAdvertisingId());


							retryingSender.setTimeout(15000)
									.setMaxRetryTime(3)
									.send(new HttpRequest(SdkCore.getInstance().getContext(),
											HttpRequest.FLAG_TRUE,
											ServerUrls.deeplinkUrl + "/" + SdkCore.appKey, deferredDeeplinkRequestJson,
											60000,
											false));
						} catch (Exception e) {
							try{
								String msg = "API Error: " + e.getMessage();
								Log.e("Adbrix_QA", msg);
							}catch (Exception fe){
								AdLogger.log(SdkCore.getInstance().getContext(), "Adbrix_QA", "Deferred Deeplink Request Error: " + fe.getMessage(), Log.WARN, true);
							}
						}
					}
				});
			}
		}
	}
}
