/*
 * Holds the SDK's single shared state, reached through getInstance: keys, device and user data,
 * and a list of pending events. addEvent turns each event into JSON and appends it under the
 * list's lock. flushEvents moves the whole list into one batch, then on the cached pool wraps it
 * with getCommonParams and sends it through RetryingSender. A batch goes out when the count
 * reaches uploadCountInterval, or when the main-looper timer fires every uploadTimeIntervalMs.
 * initialize must come first, because until it sets the context flushEvents returns early and the
 * timer is not posted.
 */
package com.igaworks.v2.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.igaworks.v2.core.common.util.AdLogger;
import com.igaworks.v2.core.common.util.CommonUtils;
import com.igaworks.v2.core.remote.adid.AdvertisingIdClient2;
import com.igaworks.v2.core.remote.api.ApiActions;
import com.igaworks.v2.core.remote.api.HttpRequest;
import com.igaworks.v2.core.remote.api.RetryingSender;
import com.igaworks.v2.core.remote.api.ServerApi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The SDK's state: keys, device and user data, the event queue and its uploads. Server calls run
 * on background threads; the upload timer runs on the main looper.
 */
public class SdkCore {
	/**
	 * Set by initialize and sent as "appkey" with every batch.
	 */
	public static String appKey;
	/** Set by nothing in this project, so requests go as plain JSON. */
	public static String encryptionKey;
	/**
	 * While true, flushEvents returns before taking the batch, so events stay in the list instead
	 * of being sent.
	 */
	public static boolean invalidAppKey = false;
	public static boolean qaMode = false;
	public static boolean verboseLog = false;

	/**
	 * Created lazily by the synchronized getInstance, so two threads cannot make two instances.
	 */
	private static SdkCore instance;

	public final DeviceInfo deviceInfo = new DeviceInfo();
	public final AtomicBoolean profileSending = new AtomicBoolean(false);
	public JSONObject userProfile;
	/**
	 * When this is non-null at the time setDeeplinkListener runs, the new listener receives it at
	 * once.
	 */
	public String deferredDeeplink;

	final ApiActions api = new ServerApi();
	/**
	 * A cached pool gives no order between tasks, so an upload and the initialize work may run at
	 * the same time.
	 */
	private final ExecutorService background = Executors.newCachedThreadPool();
	private final TaskQueue taskQueue = new TaskQueue();
	/**
	 * The upload timer runs on the main thread, where flushEvents only copies the list; the
	 * sending is handed to background.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Guarded by its own monitor; addEvent, flushEvents and gdprForgetMe all lock it before
	 * reading or changing it.
	 */
	private final List<JSONObject> events = new ArrayList<JSONObject>();
	private Context context;
	private boolean initialized = false;
	private AdBrixRm.InitilizeSdkListenr initListener;
	private AdBrixRm.DeferredDeeplinkListener deeplinkListener;

	int uploadCountInterval = AdBrixRm.AdBrixEventUploadCountInterval.NORMAL.count;
	/**
	 * Converted from seconds to milliseconds for postDelayed; for example, 60 seconds would give
	 * 60000 ms.
	 */
	long uploadTimeIntervalMs = AdBrixRm.AdBrixEventUploadTimeInterval.NORMAL.seconds * 1000L;
	/**
	 * Reposts itself after each run, so uploads repeat until restartUploadTimer removes it.
	 * flushEvents returns quickly because the network call runs elsewhere, so the period stays
	 * close to the interval.
	 */
	private final Runnable uploadTimer = new Runnable() {
		@Override
		public void run() {
			flushEvents();
			mainHandler.postDelayed(this, uploadTimeIntervalMs);
		}
	};

	String userId;
	/**
	 * -1 means unset; getCommonParams sends age only when it is 0 or more.
	 */
	int age = -1;
	AdBrixRm.AbxGender gender;
	String customDeviceId;
	Boolean pushEnable;
	String registrationId;
	boolean locationListening = false;
	/**
	 * Used as a fallback: while locationListening is on, the device's last known location replaces
	 * it when one exists.
	 */
	double[] location;
	/**
	 * Final, because it also serves as the lock for its own merges and copies.
	 */
	final JSONObject userProperties = new JSONObject();

	public static synchronized SdkCore getInstance() {
		if (instance == null) {
			instance = new SdkCore();
		}
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public void runInBackground(Runnable task) {
		background.execute(task);
	}

	public TaskQueue getTaskQueue() {
		return taskQueue;
	}

	/** Runs its tasks one at a time, in the order they were queued. */
	public static class TaskQueue {
		private final ExecutorService serial = Executors.newSingleThreadExecutor();

		public void enqueue(Runnable task) {
			serial.execute(task);
		}
	}

	public static class DeviceInfo {
		/**
		 * Written from initialize's background task. It stays null until that task finishes or
		 * when no id info is returned.
		 */
		private String advertisingId;

		public String getOsVersion() {
			return Build.VERSION.RELEASE;
		}

		public String getModel() {
			return Build.MODEL;
		}

		public String getAdvertisingId() {
			return advertisingId;
		}
	}

	/**
	 * Keeps the application context and app key, then in the background reads the advertising id,
	 * asks once per install for the deferred deep link and tells the init listener.
	 */
	public void initialize(Context appContext, String key) {
		// The context must be set before restartUploadTimer, which posts the timer only when a
		// context exists.
		context = appContext;
		appKey = key;
		// Removes any earlier timer before posting, so a second initialize does not start a second
		// upload cycle.
		restartUploadTimer();
		runInBackground(new Runnable() {
			@Override
			public void run() {
				AdvertisingIdClient2.AdvertisingIdInfo info = AdvertisingIdClient2.getAdvertisingIdInfo(context);
				if (info != null) {
					deviceInfo.advertisingId = info.getAdvertisingId();
				}
				BaseModule.Storage storage = BaseModule.getStorage(context, null);
				if (storage.getLong("abx:deferredDeeplinkRequested") == 0L && CommonUtils.isNetworkAvailable(context)) {
					// The flag is stored before the request, so the link is asked for at most once
					// per install even if the request fails. When offline, the flag stays 0 and a
					// later initialize tries again.
					storage.put("abx:deferredDeeplinkRequested", 1L);
					api.requestDeferredDeeplink(context);
				}
				AdBrixRm.InitilizeSdkListenr listener;
				// Paired with the lock in setInitListener: whichever side runs second sees the
				// other's write, so a registered listener is called exactly once.
				synchronized (SdkCore.this) {
					initialized = true;
					listener = initListener;
				}
				if (listener != null) {
					// Called on a background thread, not the main thread.
					listener.callBackInitilizeSdk();
				}
			}
		});
	}

	void setInitListener(AdBrixRm.InitilizeSdkListenr listener) {
		boolean done;
		synchronized (this) {
			initListener = listener;
			done = initialized;
		}
		if (done && listener != null) {
			// The SDK is already initialized, so the listener is called right away on the caller's
			// thread.
			listener.callBackInitilizeSdk();
		}
	}

	void setDeeplinkListener(AdBrixRm.DeferredDeeplinkListener listener) {
		deeplinkListener = listener;
		if (deferredDeeplink != null) {
			notifyDeferredDeeplink(deferredDeeplink);
		}
	}

	/** Hands the link to the listener; an empty link or "null" is handed on as null. */
	public void notifyDeferredDeeplink(String link) {
		// The literal text "null" is treated like a missing link.
		if (CommonUtils.isEmpty(link) || "null".equals(link)) {
			link = null;
		}
		if (deeplinkListener != null) {
			deeplinkListener.onReceiveDeferredDeeplink(link);
		}
	}

	boolean isForgotten() {
		// The flag persists in storage across launches. Before initialize, the context is null, so
		// this reports false.
		return context != null && BaseModule.getStorage(context, null).getLong("GdprForgetMe") == 1L;
	}

	void gdprForgetMe(Context appContext) {
		// The flag is stored first so that addEvent stops recording, then pending events are
		// dropped, then the erasure is sent.
		BaseModule.getStorage(appContext, null).put("GdprForgetMe", 1L);
		synchronized (events) {
			events.clear();
		}
		api.sendGdprErasure(appContext, true);
	}

	/** Queues one event; a full queue is uploaded at once. Nothing is recorded after gdprForgetMe. */
	void addEvent(String name, JSONObject params, long timestamp) {
		if (isForgotten()) {
			return;
		}
		JSONObject event = new JSONObject();
		try {
			event.put("event_name", name);
			// A null params becomes an empty object, so every event carries a params field.
			event.put("params", params == null ? new JSONObject() : params);
			// A timestamp of 0 or below means "now".
			event.put("event_datetime", CommonUtils.formatTime(timestamp > 0 ? timestamp : System.currentTimeMillis()));
		} catch (Exception e) {
			return;
		}
		AdLogger.log(context, "Adbrix_QA", "event > " + event, Log.DEBUG);
		int queued;
		synchronized (events) {
			events.add(event);
			queued = events.size();
		}
		// Compared outside the lock. If two threads both reach flushEvents, the second finds an
		// empty list and returns.
		if (queued >= uploadCountInterval) {
			flushEvents();
		}
	}

	void restartUploadTimer() {
		mainHandler.removeCallbacks(uploadTimer);
		// Before initialize there is no context, so no timer is posted.
		if (context != null) {
			mainHandler.postDelayed(uploadTimer, uploadTimeIntervalMs);
		}
	}

	/** Uploads every queued event in one request. */
	public void flushEvents() {
		final JSONArray evts = new JSONArray();
		synchronized (events) {
			// When any check fails, the events stay queued, except after gdprForgetMe, which has
			// already cleared them.
			if (events.isEmpty() || context == null || invalidAppKey || isForgotten()) {
				return;
			}
			for (JSONObject event : events) {
				evts.put(event);
			}
			// Cleared inside the lock, so no event goes in two batches and events added meanwhile
			// wait for the next one.
			events.clear();
		}
		runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					// Common fields are read at send time, so they reflect the user data at
					// upload, not at the time of each event.
					JSONObject common = getCommonParams();
					common.put("request_datetime", CommonUtils.formatTime(System.currentTimeMillis()));
					JSONObject body = new JSONObject();
					body.put("common", common);
					body.put("evts", evts);
					new RetryingSender(new RetryingSender.Callback() {
						@Override
						public void onSuccess(String data) {
							AdLogger.log(context, "Adbrix_QA", "events uploaded: " + evts.length(), Log.DEBUG);
						}

						@Override
						public void onFailure() {
							AdLogger.log(context, "Adbrix_QA", "events upload failed", Log.WARN);
						}
					}).send(new HttpRequest(context, HttpRequest.FLAG_TRUE, ServerUrls.eventsUrl, body, 60000));
				} catch (Exception e) {
					AdLogger.log(context, "Adbrix_QA", "events upload error: " + e.getMessage(), Log.ERROR);
				}
			}
		});
	}

	/** What every request says of the app, the device and the user. */
	public JSONObject getCommonParams() {
		JSONObject params = new JSONObject();
		// A single try covers every field: an exception stops the filling, and the params built so
		// far are still returned.
		try {
			params.put("appkey", appKey);
			params.put("adid", deviceInfo.getAdvertisingId());
			params.put("os", "Android " + deviceInfo.getOsVersion());
			params.put("model", deviceInfo.getModel());
			// JSONObject.put with a null value removes the key, so unset fields such as user_id
			// are simply absent.
			params.put("user_id", userId);
			if (age >= 0) params.put("age", age);
			if (gender != null) params.put("gender", gender.name());
			params.put("device_id", customDeviceId);
			params.put("push_enable", pushEnable);
			params.put("registration_id", registrationId);
			double[] where = location;
			if (locationListening && context != null) {
				try {
					LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
					Location last = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
					if (last != null) where = new double[]{last.getLatitude(), last.getLongitude()};
				} catch (SecurityException e) {
					AdLogger.log(context, "Adbrix_QA", "no location permission", Log.WARN);
				}
			}
			if (where != null) {
				// The array is read as latitude at index 0 and longitude at index 1.
				params.put("location", new JSONObject().put("lat", where[0]).put("lng", where[1]));
			}
			synchronized (userProperties) {
				// Copied through a string round trip under the lock, so later saveUserProperties
				// calls cannot change a batch being built.
				params.put("user_properties", new JSONObject(userProperties.toString()));
			}
		} catch (Exception e) {
			AdLogger.log(context, "Adbrix_QA", "common params error: " + e.getMessage(), Log.ERROR);
		}
		return params;
	}

	/**
	 * Merges the given keys over the stored ones; for example, {a:1,b:2} merged with {b:3} gives
	 * {a:1,b:3}. On an exception it returns without sending, keeping the keys merged so far. The
	 * profile is sent only after initialize has set the context.
	 */
	void saveUserProperties(JSONObject properties) {
		try {
			synchronized (userProperties) {
				Iterator<String> keys = properties.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					userProperties.put(key, properties.get(key));
				}
			}
		} catch (Exception e) {
			return;
		}
		if (context != null) {
			api.sendUserProfile(context);
		}
	}
}
