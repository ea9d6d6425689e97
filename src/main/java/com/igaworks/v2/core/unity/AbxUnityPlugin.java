/*
 * Connects a Unity game to the AdBrixRm Android SDK. An activity subclass starts the SDK from
 * manifest meta-data and forwards deeplinks, and a long set of static entry points lets Unity call
 * SDK features by method name. Every static bridge except setRegistrationId wraps its work in a
 * Runnable posted to UnityPlayer.currentActivity's UI thread, so the caller returns before the SDK
 * sees the call and nothing is returned to Unity. Strings from Unity become SDK types here:
 * integer codes become SDK enums, JSON text becomes JSONObject attributes or CommerceProductModel
 * lists, and dotted strings become category models. Results go back only through
 * UnityPlayer.UnitySendMessage, either to the fixed object AOS-SampleObject or to the object named
 * by SetCallbackHandler, whose name and a one-shot deferred-deeplink flag are kept in static
 * fields.
 */
package com.igaworks.v2.core.unity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.application.AbxActivityHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends UnityPlayerActivity so the Unity player's own lifecycle runs first, since each override
 * calls super, and the SDK hooks are added after it. The static members never use an instance of
 * this class; they reach the running activity through UnityPlayer.currentActivity, so they work
 * only while a Unity activity is current.
 */
public class AbxUnityPlugin extends UnityPlayerActivity {

	public static Context mActivityContext;
    public static Context mAppContext;
    /**
     * Name of the Unity object that receives DidReceiveDeferredDeeplink. It stays null until
     * SetCallbackHandler's posted runnable has run, and while it is null an incoming deferred
     * deeplink is only logged and then dropped.
     */
    public static String callbackObjectName;
    /**
     * One-shot guard for deferred deeplinks. It becomes true after the first successful delivery
     * and this class never sets it back to false, so later deferred deeplinks in the same process
     * are not forwarded.
     */
    public static boolean gotDeferredDeeplink = false;

	public AbxUnityPlugin() {
		super();
	}

	/**
	 * Reads the AdBrixRmAppKey and AdBrixRmSecretKey meta-data from this app's manifest entry and
	 * starts the SDK with this activity as the context. It runs from onNewIntent, so it runs on
	 * every creation and on every new intent, not only at first launch. Any failure inside the
	 * try, including the more specific exceptions thrown below, is replaced by the single
	 * RuntimeException in the catch, so the activity stops with that one message.
	 */
	private void InitAgain(){

		try {
				PackageManager manager = getPackageManager();
				// GET_META_DATA is required, or the returned metaData is not filled in. An unknown
				// package name makes this call throw NameNotFoundException, which the catch below
				// also turns into the generic error.
				ApplicationInfo applicationInfo = manager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				
				if (applicationInfo == null) {
					throw new RuntimeException(new Exception("AdBrixRm >> AndroidManifest.xml cannot find (cannot find package)/" + getPackageName()));
				}
				
				// metaData is null when the application tag declares no meta-data at all.
				if (applicationInfo.metaData == null) {
					throw new IllegalStateException("AdBrixRm SDK can not find meta-data tags required. Please check that meta-data tag is in the application tag.");
				}

				String appKey = null;
				String secretKey = null;
				
				// Both keys must be present. String.valueOf converts whatever type the manifest
				// parser stored, so a key that was stored as a number still arrives as its decimal
				// text.
				if (applicationInfo.metaData.containsKey("AdBrixRmAppKey") && applicationInfo.metaData.containsKey("AdBrixRmSecretKey")) {
					appKey = String.valueOf(applicationInfo.metaData.get("AdBrixRmAppKey"));
					secretKey = applicationInfo.metaData.containsKey("AdBrixRmSecretKey") ? String.valueOf(applicationInfo.metaData.get("AdBrixRmSecretKey")) : "";
				} else {
					throw new RuntimeException(new Exception("AdBrixRm >> AndroidManifest.xml setting Error : Check AndroidManifest.xml file -> Missing AdBrixRmAppKey or SecretKey meta tag"));
				}

				// Passes the activity itself as the context, while the static initializeSdk bridge
				// passes the application context instead.
				AbxActivityHelper.initializeSdk(AbxUnityPlugin.this, appKey, secretKey);
				
			} catch (Exception e) {
				// The original exception is not attached as a cause, so whatever went wrong above,
				// the crash shows only this message.
				throw new RuntimeException(new Exception("AdBrixRm >> AndroidManifest.xml setting Error : Check AndroidManifest.xml file -> Are meta-data tags in application tag"));
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		// super.onCreate runs first so the Unity player's own setup is done before the launch
		// intent is handled.
		super.onCreate(savedInstanceState);
		// Replays the launch intent through onNewIntent, so the first start gets the same SDK
		// start-up and deeplink forwarding as any later intent.
		onNewIntent(UnityPlayer.currentActivity.getIntent());
	}


	@Override
	protected void onNewIntent(Intent intent) {
		// super runs first to keep the Unity player's own intent handling. The setIntent call
		// below then makes getIntent return this newest intent for any code that reads it later.
		super.onNewIntent(intent);

		// Starts the SDK again on every new intent. A missing meta-data key makes this throw and
		// stops the activity.
		InitAgain();
		
		setIntent(intent);

		// Captured into a final local because the runnable below runs later on the UI thread. Only
		// the data URI is forwarded; any extras in the intent are not read.
		final Uri iUri = intent.getData();

		// The intent may carry no data URI.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if(iUri != null){
					// Sent to the fixed object name, not to callbackObjectName. The Unity scene
					// needs an object with exactly this name and a DidReceiveDeeplink method for
					// the URI text to arrive.
					UnityPlayer.UnitySendMessage("AOS-SampleObject", "DidReceiveDeeplink", iUri.toString());
				}
			}
		});
				
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Registers the init listener again on every resume. When the SDK reports that
		// initialisation finished, postSdkInitMessage sends sdkInitializeSuccess with the text
		// true to Unity.
		AdBrixRm.setInitlizeSdkListenr(new AdBrixRm.InitilizeSdkListenr() {
			
			@Override
			public void callBackInitilizeSdk() {
				postSdkInitMessage();
			}
		});
    }

	/**
	 * Logs a line and then reports a deeplink-open event for the current activity. It makes the
	 * same SDK call as deepLinkOpen; only the log line differs.
	 */
	public static void postDeeplinkOpenEvnet() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "postDeeplinkOpenEvent");
				AdBrixRm.deeplinkEvent(UnityPlayer.currentActivity);
			}
		});
	}

	/**
	 * Installs the SDK's deferred deeplink listener from the UI thread. The listener forwards a
	 * URI only when three things hold: the URI is non-null, a target name is stored, and nothing
	 * was delivered before. Calling SetCallbackHandler before this method puts the name in place
	 * first, because both post to the same UI thread and the posts run in call order.
	 */
	public static void SetAdBrixDeeplinkDelegate(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				AdBrixRm.setDeferredDeeplinkListener(new AdBrixRm.DeferredDeeplinkListener() {
					
					@Override
					public void onReceiveDeferredDeeplink(String uriStr) {
						// Example: with callbackObjectName set to Receiver and the flag false, a
						// URI goes to Receiver.DidReceiveDeferredDeeplink and the flag flips to
						// true. A second non-null URI then matches none of the branches below, so
						// it is dropped without any log line.
						if(uriStr != null && callbackObjectName != null && !gotDeferredDeeplink){
							Log.d("Adbrix_UNITY_QA", "Success :: post deferred-deeplink message to UNITY");
							UnityPlayer.UnitySendMessage(callbackObjectName, "DidReceiveDeferredDeeplink", uriStr);
							gotDeferredDeeplink = true;
						} else if(uriStr == null){
							Log.v("Adbrix_UNITY_QA", "onReceiveDeferredDeeplink :: uriStr is null");
						} else if(callbackObjectName == null){
							Log.v("Adbrix_UNITY_QA", "onReceiveDeferredDeeplink :: The name of 'callback class' is null");
						}
					}
				});
				
			}
		});
	}


	/**
	 * Stores the Unity object name used for deferred deeplink callbacks. The write happens on the
	 * UI thread after this method has returned, so the name is in place only once the posted
	 * runnable has run.
	 */
	public static void SetCallbackHandler(final String callbackClassNm){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				callbackObjectName = callbackClassNm;
			}
		});
	}


	/**
	 * Reports a deeplink-open event to the SDK. No URI is passed; the SDK gets only the current
	 * activity.
	 */
	public static void deepLinkOpen() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				AdBrixRm.deeplinkEvent(UnityPlayer.currentActivity);
			}
		});
	}

	/**
	 * Passes the application context to the SDK's GDPR forget-me call. Nothing is sent back to
	 * Unity afterwards, so Unity gets no confirmation.
	 */
	public static void gdprForgetMe() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "gdprForgetMe ::");
				AdBrixRm.gdprForgetMe(UnityPlayer.currentActivity.getApplicationContext());
			}
		});
	}

	/**
	 * Lets Unity mark a session start itself by calling AbxActivityHelper.onResume with the
	 * current activity. endSession is its counterpart and calls onPause.
	 */
	public static void startSession() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.d("Adbrix_QA", "AbxHelper.resume() will be called by startSession()");
				AbxActivityHelper.onResume(UnityPlayer.currentActivity);
			}
		});
	}

	/**
	 * Counterpart of startSession. It forwards to AbxActivityHelper.onPause for the current
	 * activity.
	 */
	public static void endSession() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				AbxActivityHelper.onPause(UnityPlayer.currentActivity);
			}
		});
	}

	/**
	 * Starts the SDK with keys supplied from Unity instead of manifest meta-data, using the
	 * application context. The app key is written to the verbose log; the secret key is not
	 * logged.
	 */
	public static void initializeSdk(final String appKey, final String secretKey) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "initializeSdk :: " + appKey);
				AbxActivityHelper.initializeSdk(UnityPlayer.currentActivity.getApplicationContext(), appKey, secretKey);
			}
		});
	}

	/**
	 * Custom event with only a name. The string reaches the SDK as given, because this class makes
	 * no check on it.
	 */
	public static void event(final String eventName) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "event :: " + eventName);
				AdBrixRm.event(eventName);
			}
		});
	}

	/**
	 * Same custom event with a caller-supplied timestamp. The timestamp is passed through
	 * unchanged; this class does not check its unit or range.
	 */
	public static void event(final String eventName, final long timestamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "event :: " + eventName + " / " + timestamp);
				AdBrixRm.event(eventName, timestamp);
			}
		});
	}

	/**
	 * Parses paramJson into a JSONObject for the event's attributes. If the text is not valid
	 * JSON, the JSONException is printed and the event is not sent at all. The commerce bridges
	 * differ: they still send with null attributes.
	 */
	public static void event(final String eventName, final String paramJson) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				try {
					Log.v("Adbrix_UNITY_QA", "event :: " + eventName + " / " + paramJson);
					AdBrixRm.event(eventName, new JSONObject(paramJson));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Timestamped form of the JSON-attribute event. Malformed JSON again drops the event after the
	 * stack trace is printed.
	 */
	public static void event(final String eventName, final String paramJson, final long timestamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				try {
					Log.v("Adbrix_UNITY_QA", "event :: " + eventName + " / " + paramJson + " / " + timestamp);
					AdBrixRm.event(eventName, new JSONObject(paramJson), timestamp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sets the logged-in user id in the SDK. The id is also written to the verbose log.
	 */
	public static void login(final String userId) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "login :: " + userId);
				AdBrixRm.login(userId);
			}
		});
	}

	/**
	 * Login with a caller-supplied timestamp, passed straight through to the SDK.
	 */
	public static void login(final String userId, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "login :: " + userId + " / " + timeStamp);
				AdBrixRm.login(userId, timeStamp);
			}
		});
	}

	/**
	 * Maps a count from Unity to the SDK's upload-count enum: 10 gives MIN, 30 gives NORMAL and 60
	 * gives MAX. Any other number, such as 20 or 0, falls to the default and behaves exactly like
	 * 30 instead of being rejected.
	 */
	public static void setEventUploadCountInterval(final int interval) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "setEventUploadCountInterval ::" + interval);
				switch (interval) {
					case 10:
						AdBrixRm.setEventUploadCountInterval(AdBrixRm.AdBrixEventUploadCountInterval.MIN);
						break;
					case 30:
						AdBrixRm.setEventUploadCountInterval(AdBrixRm.AdBrixEventUploadCountInterval.NORMAL);
						break;
					case 60:
						AdBrixRm.setEventUploadCountInterval(AdBrixRm.AdBrixEventUploadCountInterval.MAX);
						break;
					default:
						AdBrixRm.setEventUploadCountInterval(AdBrixRm.AdBrixEventUploadCountInterval.NORMAL);
						break;
				}
			}
		});
	}

	/**
	 * Uses the same pattern for the upload time interval, with its own table: 30 gives MIN, 60
	 * gives NORMAL and 120 gives MAX. The number 60 means NORMAL here but MAX in the count table.
	 * Any other value, for example 90, becomes NORMAL.
	 */
	public static void setEventUploadTimeInterval(final int interval) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "setEventUploadTimeInterval :: " + interval);
				switch (interval) {
					case 30:
						AdBrixRm.setEventUploadTimeInterval(AdBrixRm.AdBrixEventUploadTimeInterval.MIN);
						break;
					case 60:
						AdBrixRm.setEventUploadTimeInterval(AdBrixRm.AdBrixEventUploadTimeInterval.NORMAL);
						break;
					case 120:
						AdBrixRm.setEventUploadTimeInterval(AdBrixRm.AdBrixEventUploadTimeInterval.MAX);
						break;
					default:
						AdBrixRm.setEventUploadTimeInterval(AdBrixRm.AdBrixEventUploadTimeInterval.NORMAL);
						break;
				}
			}
		});
	}

	/**
	 * Integer log-level codes from Unity: 0 NONE, 1 VERBOSE, 2 DEBUG, 3 INFO, 4 WARNING, 5 ERROR.
	 * Out-of-range values such as -1 or 6 set VERBOSE, not NONE, so an unknown code makes logging
	 * more detailed rather than turning it off.
	 */
	public static void setLogLevel(final int logLevel) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "setLogLevel :: " + logLevel);
				switch (logLevel) {
					case 0:
						AdBrixRm.setLogLevel(AdBrixRm.AdBrixLogLevel.NONE);
						break;
					case 1:
						AdBrixRm.setLogLevel(AdBrixRm.AdBrixLogLevel.VERBOSE);
						break;
					case 2:
						AdBrixRm.setLogLevel(AdBrixRm.AdBrixLogLevel.DEBUG);
						break;
					case 3:
						AdBrixRm.setLogLevel(AdBrixRm.AdBrixLogLevel.INFO);
						break;
					case 4:
						AdBrixRm.setLogLevel(AdBrixRm.AdBrixLogLevel.WARNING);
						break;
					case 5:
						AdBrixRm.setLogLevel(AdBrixRm.AdBrixLogLevel.ERROR);
						break;
					default:
						AdBrixRm.setLogLevel(AdBrixRm.AdBrixLogLevel.VERBOSE);
						break;
				}
			}
		});
	}

	/**
	 * Tutorial completion with only the skip flag. A fresh TutorialComplete properties object is
	 * built on every call, so nothing carries over between calls.
	 */
	public static void gameTutorialCompleted(final boolean is_skip) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "gameTutorialCompleted :: ");
				AdBrixRm.GameProperties.TutorialComplete tutorialComplete = new AdBrixRm.GameProperties.TutorialComplete().setIsSkip(is_skip);
				AdBrixRm.Game.tutorialComplete(tutorialComplete);
			}
		});
	}

	/**
	 * Same as the skip-flag form, with the timestamp handed to the timestamped tutorialComplete
	 * overload.
	 */
	public static void gameTutorialCompleted(final boolean is_skip, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "gameTutorialCompleted :: ");
				AdBrixRm.GameProperties.TutorialComplete tutorialComplete = new AdBrixRm.GameProperties.TutorialComplete().setIsSkip(is_skip);
				AdBrixRm.Game.tutorialComplete(tutorialComplete, timeStamp);
			}
		});
	}

	/**
	 * Adds extra attributes to the tutorial event. A null or empty string becomes an empty
	 * JSONObject, so the event is still sent. Text that is not valid JSON throws before the SDK
	 * call, so the event is dropped and only the stack trace is printed.
	 */
	public static void gameTutorialCompleted(final boolean is_skip, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "gameTutorialCompleted :: ");
				try {
					AdBrixRm.GameProperties.TutorialComplete tutorialComplete = new AdBrixRm.GameProperties.TutorialComplete().setIsSkip(is_skip);
					// Example: an empty string yields {}, while {"hint":"on"} parses to one
					// attribute that setProperties attaches to the skip flag's object.
					JSONObject extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : new JSONObject();

					AdBrixRm.Game.tutorialComplete(tutorialComplete.setProperties(extraAttrs));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Timestamped variant. It uses the same empty-to-{} rule and also drops the event on malformed
	 * JSON.
	 */
	public static void gameTutorialCompleted(final boolean is_skip, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "gameTutorialCompleted :: ");
				try {
					 AdBrixRm.GameProperties.TutorialComplete tutorialComplete = new AdBrixRm.GameProperties.TutorialComplete().setIsSkip(is_skip);
					 JSONObject extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : new JSONObject();

					AdBrixRm.Game.tutorialComplete(tutorialComplete.setProperties(extraAttrs), timeStamp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Character-creation event with no properties object at all.
	 */
	public static void gameCharacterCreated() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "gameCharacterCreated :: ");
				AdBrixRm.Game.characterCreated();
			}
		});
	}

	/**
	 * Character creation with a caller-supplied timestamp and no properties.
	 */
	public static void gameCharacterCreated(final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "gameCharacterCreated :: ");
				AdBrixRm.Game.characterCreated(timeStamp);
			}
		});
	}

	/**
	 * Character creation with attributes. The parsed attributes are logged before sending. Null or
	 * empty text sends {}, and malformed JSON means no event.
	 */
	public static void gameCharacterCreated(final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "gameCharacterCreated :: ");
				try {
					AdBrixRm.GameProperties.CharacterCreated characterCreated = new AdBrixRm.GameProperties.CharacterCreated();
					JSONObject extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : new JSONObject();
					Log.v("Adbrix_UNITY_QA", "gameCharacterCreated :: " + extraAttrs.toString());
					AdBrixRm.Game.characterCreated(characterCreated.setProperties(extraAttrs));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Timestamped attribute form. It uses the same empty-to-{} parsing and also drops the event on
	 * malformed JSON.
	 */
	public static void gameCharacterCreated(final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "gameCharacterCreated :: ");
				try {
					AdBrixRm.GameProperties.CharacterCreated characterCreated = new AdBrixRm.GameProperties.CharacterCreated();
					JSONObject extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : new JSONObject();
					Log.v("Adbrix_UNITY_QA", "gameStageCleared :: " + extraAttrs.toString());

					AdBrixRm.Game.characterCreated(characterCreated.setProperties(extraAttrs), timeStamp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Stage cleared with no stage name and no attributes.
	 */
	public static void gameStageCleared() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "gameStageCleared :: ");
				AdBrixRm.Game.stageCleared();
			}
		});
	}

	/**
	 * Stage cleared with only a timestamp.
	 */
	public static void gameStageCleared(final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "gameStageCleared :: ");
				AdBrixRm.Game.stageCleared(timeStamp);
			}
		});
	}

	/**
	 * Sets the stage name on a fresh StageCleared properties object. A null name is passed through
	 * as is, because this class does not check it.
	 */
	public static void gameStageCleared(final String stageName) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "gameStageCleared :: ");
				AdBrixRm.GameProperties.StageCleared stageCleared = new AdBrixRm.GameProperties.StageCleared().setStageName(stageName);
				AdBrixRm.Game.stageCleared(stageCleared);
			}
		});
	}

	/**
	 * Stage name plus timestamp. A fresh properties object is built for each call.
	 */
	public static void gameStageCleared(final String stageName, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "gameCharacterCreated :: ");
				AdBrixRm.GameProperties.StageCleared stageCleared = new AdBrixRm.GameProperties.StageCleared().setStageName(stageName);
				AdBrixRm.Game.stageCleared(stageCleared, timeStamp);
			}
		});
	}

	/**
	 * Stage name plus JSON attributes. The properties object gets the name first and then the
	 * attributes through setProperties. Malformed JSON skips the SDK call.
	 */
	public static void gameStageCleared(final String stageName, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "gameStageCleared :: ");
				try {
					AdBrixRm.GameProperties.StageCleared stageCleared = new AdBrixRm.GameProperties.StageCleared().setStageName(stageName);
					JSONObject extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : new JSONObject();
					Log.v("Adbrix_UNITY_QA", "gameStageCleared :: " + extraAttrs.toString());

					AdBrixRm.Game.stageCleared(stageCleared.setProperties(extraAttrs));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Stage name, attributes and timestamp together. It uses the same parsing rules and also drops
	 * the event on malformed JSON.
	 */
	public static void gameStageCleared(final String stageName, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "gameStageCleared :: ");
				try {
					AdBrixRm.GameProperties.StageCleared stageCleared = new AdBrixRm.GameProperties.StageCleared().setStageName(stageName);
					JSONObject extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : new JSONObject();
					Log.v("Adbrix_UNITY_QA", "gameStageCleared :: " + extraAttrs.toString());

					AdBrixRm.Game.stageCleared(stageCleared.setProperties(extraAttrs), timeStamp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Level achieved, with the level number passed unchanged. There is no range check here, so 0
	 * or a negative value reaches the SDK as is.
	 */
	public static void gameLevelAchieved(final int level) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "gameLevelAchieved :: ");
				AdBrixRm.GameProperties.LevelAchieved levelAchieved = new AdBrixRm.GameProperties.LevelAchieved().setLevel(level);
				AdBrixRm.Game.levelAchieved(levelAchieved);
			}
		});
	}

	/**
	 * Level plus a caller-supplied timestamp.
	 */
	public static void gameLevelAchieved(final int level, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "gameLevelAchieved :: ");
				AdBrixRm.GameProperties.LevelAchieved levelAchieved = new AdBrixRm.GameProperties.LevelAchieved().setLevel(level);
				AdBrixRm.Game.levelAchieved(levelAchieved, timeStamp);
			}
		});
	}

	/**
	 * Level plus attributes. Empty text sends {}, and malformed text drops the event after
	 * printing the stack trace.
	 */
	public static void gameLevelAchieved(final int level, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "gameLevelAchieved :: ");
				try {
					AdBrixRm.GameProperties.LevelAchieved levelAchieved = new AdBrixRm.GameProperties.LevelAchieved().setLevel(level);
					JSONObject extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString): new JSONObject();

					AdBrixRm.Game.levelAchieved(levelAchieved.setProperties(extraAttrs));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Level, attributes and timestamp, with the same empty-to-{} and drop-on-error rules.
	 */
	public static void gameLevelAchieved(final int level, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "gameLevelAchieved :: ");
				try {
					AdBrixRm.GameProperties.LevelAchieved levelAchieved = new AdBrixRm.GameProperties.LevelAchieved().setLevel(level);
					JSONObject extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : new JSONObject();

					AdBrixRm.Game.levelAchieved(levelAchieved.setProperties(extraAttrs), timeStamp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sign-up with a channel code string that CommonSignUpChannel.getChannelByChannelCode turns
	 * into a channel. If the code is null, only a warning is logged and no event is sent. Which
	 * codes are accepted is decided by that SDK lookup, not here.
	 */
	public static void commonSignUp(final String channelName) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "commonSignUp :: ");
				if(channelName == null){
					Log.w("Adbrix_UNITY_QA", "commonSignUp :: channelName parameter is null !");
				} else {
					AdBrixRm.Common.signUp(AdBrixRm.CommonSignUpChannel.getChannelByChannelCode(channelName));
				}
			}
		});
	}

	/**
	 * Timestamped sign-up. A null channel again only produces the warning.
	 */
	public static void commonSignUp(final String channelName, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "commonSignUp :: ");
				if(channelName == null){
					Log.w("Adbrix_UNITY_QA", "commonSignUp :: channelName parameter is null !");
				} else {
					AdBrixRm.Common.signUp(AdBrixRm.CommonSignUpChannel.getChannelByChannelCode(channelName), timeStamp);
				}
			}
		});
	}

	/**
	 * The null channel is checked before any parsing, so a bad JSON string combined with a null
	 * channel only logs the warning. Otherwise the attributes are wrapped in a SignUp properties
	 * object, with {} used when the text is empty.
	 */
	public static void commonSignUp(final String channelName, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "commonSignUp :: ");
				try {
					if(channelName == null){
						Log.w("Adbrix_UNITY_QA", "commonSignUp :: channelName parameter is null !");
					} else {
						JSONObject extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString): new JSONObject();
						Log.v("Adbrix_UNITY_QA", "gameStageCleared :: " + extraAttrs.toString());
						AdBrixRm.CommonProperties.SignUp signUp = new AdBrixRm.CommonProperties.SignUp().setProperties(extraAttrs);
						AdBrixRm.Common.signUp(AdBrixRm.CommonSignUpChannel.getChannelByChannelCode(channelName), signUp);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sign-up with channel, attributes and timestamp. Malformed JSON stops the event after the
	 * stack trace is printed.
	 */
	public static void commonSignUp(final String channelName, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "commonSignUp :: ");
				try {
					if(channelName == null){
						Log.w("Adbrix_UNITY_QA", "commonSignUp :: channelName parameter is null !");
					} else {
						JSONObject extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString): new JSONObject();
						Log.v("Adbrix_UNITY_QA", "commonSignUp :: " + extraAttrs.toString());
						AdBrixRm.CommonProperties.SignUp signUp = new AdBrixRm.CommonProperties.SignUp().setProperties(extraAttrs);
						AdBrixRm.Common.signUp(AdBrixRm.CommonSignUpChannel.getChannelByChannelCode(channelName), signUp, timeStamp);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Invite with a channel code mapped by CommonInviteChannel.getChannelByChannelCode. A null
	 * code logs a warning and sends nothing.
	 */
	public static void commonInvite(final String channelName) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "commonInvite :: ");
				if(channelName == null){
					Log.w("Adbrix_UNITY_QA", "commonInvite :: channelName parameter is null !");
				} else {
					AdBrixRm.Common.invite(AdBrixRm.CommonInviteChannel.getChannelByChannelCode(channelName));
				}
			}
		});
	}

	/**
	 * Timestamped invite, with the same null-channel rule.
	 */
	public static void commonInvite(final String channelName, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "commonInvite :: ");
				if(channelName == null){
					Log.w("Adbrix_UNITY_QA", "commonInvite :: channelName parameter is null !");
				} else {
					AdBrixRm.Common.invite(AdBrixRm.CommonInviteChannel.getChannelByChannelCode(channelName), timeStamp);
				}
			}
		});
	}

	/**
	 * Invite with attributes wrapped in an Invite properties object. Empty text gives {}, and
	 * malformed text drops the event.
	 */
	public static void commonInvite(final String channelName, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "commonInvite :: ");
				try {
					if(channelName == null){
						Log.w("Adbrix_UNITY_QA", "commonInvite :: channelName parameter is null !");
					} else {
						JSONObject extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString): new JSONObject();
						Log.v("Adbrix_UNITY_QA", "commonInvite :: " + extraAttrs.toString());
						AdBrixRm.CommonProperties.Invite invite = new AdBrixRm.CommonProperties.Invite().setProperties(extraAttrs);
						AdBrixRm.Common.invite(AdBrixRm.CommonInviteChannel.getChannelByChannelCode(channelName), invite);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Invite with channel, attributes and timestamp. The channel is checked first, then the JSON
	 * is parsed.
	 */
	public static void commonInvite(final String channelName, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "commonInvite :: ");
				try {
					if(channelName == null){
						Log.w("Adbrix_UNITY_QA", "commonInvite :: channelName parameter is null !");
					} else {
						JSONObject extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString): new JSONObject();
						Log.v("Adbrix_UNITY_QA", "commonInvite :: " + extraAttrs.toString());
						AdBrixRm.CommonProperties.Invite invite = new AdBrixRm.CommonProperties.Invite().setProperties(extraAttrs);
						AdBrixRm.Common.invite(AdBrixRm.CommonInviteChannel.getChannelByChannelCode(channelName), invite, timeStamp);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * App update needs both version strings. If either is null, only a warning is logged. Both
	 * strings are forwarded as given, with no comparison between them, so equal or reversed
	 * versions are still sent.
	 */
	public static void commonAppUpdate(final String prev_ver, final String curr_ver) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if(prev_ver == null || curr_ver == null){
					Log.w("Adbrix_UNITY_QA", "commonAppUpdate :: version parameter is null !");
				} else {
					Log.v("Adbrix_UNITY_QA", "commonAppUpdate :: ");
					AdBrixRm.CommonProperties.AppUpdate appUpdate = new AdBrixRm.CommonProperties.AppUpdate().setPrevVersion(prev_ver).setCurrVersion(curr_ver);
					AdBrixRm.Common.appUpdate(appUpdate);
				}
			}
		});
	}

	/**
	 * Timestamped app update. The verbose line is logged before the null check here, so it appears
	 * even when the update is skipped.
	 */
	public static void commonAppUpdate(final String prev_ver, final String curr_ver, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "commonAppUpdate :: ");
				if(prev_ver == null || curr_ver == null){
					Log.w("Adbrix_UNITY_QA", "commonAppUpdate :: version parameter is null !");
				} else {
					AdBrixRm.CommonProperties.AppUpdate appUpdate = new AdBrixRm.CommonProperties.AppUpdate().setPrevVersion(prev_ver).setCurrVersion(curr_ver);
					AdBrixRm.Common.appUpdate(appUpdate, timeStamp);
				}
			}
		});
	}

	/**
	 * App update with attributes added after both versions. The versions are checked before
	 * parsing, and malformed JSON drops the event.
	 */
	public static void commonAppUpdate(final String prev_ver, final String curr_ver, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "commonAppUpdate :: ");
				try {
					if(prev_ver == null || curr_ver == null){
						Log.w("Adbrix_UNITY_QA", "commonAppUpdate :: version parameter is null !");
					} else {
						JSONObject extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString): new JSONObject();
						Log.v("Adbrix_UNITY_QA", "commonAppUpdate :: " + extraAttrs.toString());
						AdBrixRm.CommonProperties.AppUpdate appUpdate = new AdBrixRm.CommonProperties.AppUpdate().setPrevVersion(prev_ver).setCurrVersion(curr_ver).setProperties(extraAttrs);
						AdBrixRm.Common.appUpdate(appUpdate);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * App update with versions, attributes and timestamp together, under the same rules.
	 */
	public static void commonAppUpdate(final String prev_ver, final String curr_ver, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "commonAppUpdate :: ");
				try {
					if(prev_ver == null || curr_ver == null){
						Log.w("Adbrix_UNITY_QA", "commonAppUpdate :: version parameter is null !");
					} else {
						JSONObject extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString): new JSONObject();
						Log.v("Adbrix_UNITY_QA", "commonAppUpdate :: " + extraAttrs.toString());
						AdBrixRm.CommonProperties.AppUpdate appUpdate = new AdBrixRm.CommonProperties.AppUpdate().setPrevVersion(prev_ver).setCurrVersion(curr_ver).setProperties(extraAttrs);
						AdBrixRm.Common.appUpdate(appUpdate, timeStamp);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Use-credit event with no properties.
	 */
	public static void commonUseCredit() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "commonUseCredit :: ");
				AdBrixRm.Common.useCredit();
			}
		});
	}

	/**
	 * Use-credit with a caller-supplied timestamp.
	 */
	public static void commonUseCredit(final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "commonUseCredit :: ");
				AdBrixRm.Common.useCredit(timeStamp);
			}
		});
	}

	/**
	 * Use-credit with attributes. There is no required parameter here, so only malformed JSON
	 * stops the event. Null or empty text sends {}.
	 */
	public static void commonUseCredit(final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "commonUseCredit :: ");
				try {
					JSONObject extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString): new JSONObject();
					Log.v("Adbrix_UNITY_QA", "commonUseCredit :: " + extraAttrs.toString());
					AdBrixRm.CommonProperties.UseCredit useCredit = new AdBrixRm.CommonProperties.UseCredit().setProperties(extraAttrs);
					AdBrixRm.Common.useCredit(useCredit);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Timestamped use-credit with attributes, under the same parsing rule.
	 */
	public static void commonUseCredit(final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "commonUseCredit :: ");
				try {
					JSONObject extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString): new JSONObject();
					Log.v("Adbrix_UNITY_QA", "commonUseCredit :: " + extraAttrs.toString());
					AdBrixRm.CommonProperties.UseCredit useCredit = new AdBrixRm.CommonProperties.UseCredit().setProperties(extraAttrs);
					AdBrixRm.Common.useCredit(useCredit, timeStamp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Single-product purchase. dataJsonString is a JSON array, and only its first valid entry
	 * becomes the item list. The payment method text is turned into an SDK enum by
	 * CommercePaymentMethod.getMethodByMethodCode. Whatever makeProductFromJsonForCommerce
	 * returns, null included, becomes the list's only element.
	 */
	public static void commonPurchase(final String orderID, final String dataJsonString, final double discount, final double deliveryCharge, final String paymentMethod) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				AdBrixRm.Common.purchase(orderID, items, discount, deliveryCharge, AdBrixRm.CommercePaymentMethod.getMethodByMethodCode(paymentMethod));
			}
		});
	}

	/**
	 * Timestamped single-product purchase. It builds the list the same way and passes discount and
	 * deliveryCharge unchanged.
	 */
	public static void commonPurchase(final String orderID, final String dataJsonString, final double discount, final double deliveryCharge, final String paymentMethod, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				AdBrixRm.Common.purchase(orderID, items, discount, deliveryCharge, AdBrixRm.CommercePaymentMethod.getMethodByMethodCode(paymentMethod), timeStamp);
			}
		});
	}

	/**
	 * Purchase with attributes. Null or empty attribute text is sent as null, not {}. When the
	 * text is malformed, the catch sends the purchase with null attributes instead, so the
	 * purchase is still reported once.
	 */
	public static void commonPurchase(final String orderID, final String dataJsonString, final double discount, final double deliveryCharge, final String paymentMethod, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				try {
					JSONObject extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString): null;
					AdBrixRm.Common.purchase(orderID, items, discount, deliveryCharge, AdBrixRm.CommercePaymentMethod.getMethodByMethodCode(paymentMethod), extraAttrs);
				} catch (JSONException e) {
					e.printStackTrace();
					AdBrixRm.Common.purchase(orderID, items, discount, deliveryCharge, AdBrixRm.CommercePaymentMethod.getMethodByMethodCode(paymentMethod), null);
				}
			}
		});
	}

	/**
	 * Timestamped form of the attribute purchase. It uses the same fallback to null attributes
	 * when parsing fails.
	 */
	public static void commonPurchase(final String orderID, final String dataJsonString, final double discount, final double deliveryCharge, final String paymentMethod, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				try {
					JSONObject extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString): null;
					AdBrixRm.Common.purchase(orderID, items, discount, deliveryCharge, AdBrixRm.CommercePaymentMethod.getMethodByMethodCode(paymentMethod), extraAttrs, timeStamp);
				} catch (JSONException e) {
					e.printStackTrace();
					AdBrixRm.Common.purchase(orderID, items, discount, deliveryCharge, AdBrixRm.CommercePaymentMethod.getMethodByMethodCode(paymentMethod), null, timeStamp);
				}
			}
		});
	}

	/**
	 * Bulk purchase. Every valid entry of the JSON array becomes an item, in array order. If the
	 * array is empty or the text is not a JSON array, the builder returns null, and that null list
	 * is what the SDK receives.
	 */
	public static void commonPurchaseBulk(final String orderID, final String dataJsonString, final double discount, final double deliveryCharge, final String paymentMethod) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				AdBrixRm.Common.purchase(orderID, items, discount, deliveryCharge, AdBrixRm.CommercePaymentMethod.getMethodByMethodCode(paymentMethod));
			}
		});
	}

	/**
	 * Timestamped bulk purchase, with the same list rules.
	 */
	public static void commonPurchaseBulk(final String orderID, final String dataJsonString, final double discount, final double deliveryCharge, final String paymentMethod, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				AdBrixRm.Common.purchase(orderID, items, discount, deliveryCharge, AdBrixRm.CommercePaymentMethod.getMethodByMethodCode(paymentMethod), timeStamp);
			}
		});
	}

	/**
	 * Bulk purchase with attributes. Malformed attribute text falls back to sending null
	 * attributes, just like the single-product form.
	 */
	public static void commonPurchaseBulk(final String orderID, final String dataJsonString, final double discount, final double deliveryCharge, final String paymentMethod, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				try {
					JSONObject extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString): null;
					AdBrixRm.Common.purchase(orderID, items, discount, deliveryCharge, AdBrixRm.CommercePaymentMethod.getMethodByMethodCode(paymentMethod), extraAttrs);
				} catch (JSONException e) {
					e.printStackTrace();
					AdBrixRm.Common.purchase(orderID, items, discount, deliveryCharge, AdBrixRm.CommercePaymentMethod.getMethodByMethodCode(paymentMethod), null);
				}
			}
		});
	}

	/**
	 * Bulk purchase with attributes and timestamp. The catch repeats the call with null attributes
	 * and the same timestamp.
	 */
	public static void commonPurchaseBulk(final String orderID, final String dataJsonString, final double discount, final double deliveryCharge, final String paymentMethod, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				try {
					JSONObject extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString): null;
					AdBrixRm.Common.purchase(orderID, items, discount, deliveryCharge, AdBrixRm.CommercePaymentMethod.getMethodByMethodCode(paymentMethod), extraAttrs, timeStamp);
				} catch (JSONException e) {
					e.printStackTrace();
					AdBrixRm.Common.purchase(orderID, items, discount, deliveryCharge, AdBrixRm.CommercePaymentMethod.getMethodByMethodCode(paymentMethod), null, timeStamp);
				}
			}
		});
	}

	/**
	 * Changes the push setting, then echoes the flag back to AOS-SampleObject through pushResult
	 * as the text true or false. The echo is sent whatever the SDK did with the setting.
	 */
	public static void setPushEnable(final boolean toEnable) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				AdBrixRm.setPushEnable(toEnable);
				Log.d("Adbrix_QA", "run: message sender is called");
				UnityPlayer.UnitySendMessage("AOS-SampleObject", "pushResult", String.valueOf(toEnable));
			}
		});
	}

	/**
	 * Unlike the other bridges, the SDK call happens on the calling thread before anything is
	 * posted. Only the Unity echo of the token, through registrationResult, runs on the UI thread.
	 */
	public static void setRegistrationId(final String token) {
		AdBrixRm.setRegistrationId(token);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.d("Adbrix_QA", "run: message sender is called");
				UnityPlayer.UnitySendMessage("AOS-SampleObject", "registrationResult", token);
			}
		});
	}

	/**
	 * Turns the SDK's location listening on or off with the flag given.
	 */
	public static void setEnableLocationListening(final boolean option) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				AdBrixRm.setEnableLocationListening(option);
			}
		});
	}

	/**
	 * Latitude and longitude pass through unchanged; this class does not check their ranges.
	 */
	public static void setLocation(final double lat, final double lon) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				AdBrixRm.setLocation(lat, lon);
			}
		});
	}

	/**
	 * Age is logged and passed unchanged; no range check is made here.
	 */
	public static void setAge(final int age) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "setAge :: " + age);
				AdBrixRm.setAge(age);
			}
		});
	}

	/**
	 * Gender codes: 0 gives UNKNOWN, 1 gives MALE and 2 gives FEMALE. Any other number, for
	 * example 3 or -1, also gives UNKNOWN.
	 */
	public static void setGender(final int gender) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "gender :: " + gender);
				switch (gender) {
					case 0:
						AdBrixRm.setGender(AdBrixRm.AbxGender.UNKNOWN);
						break;
					case 1:
						AdBrixRm.setGender(AdBrixRm.AbxGender.MALE);
						break;
					case 2:
						AdBrixRm.setGender(AdBrixRm.AbxGender.FEMALE);
						break;
					default:
						AdBrixRm.setGender(AdBrixRm.AbxGender.UNKNOWN);
						break;
				}
			}
		});
	}

	/**
	 * Forwards the id to the SDK's custom device id setter and writes it to the verbose log.
	 */
	public static void setDeviceId(final String deviceId) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "setDeviceId :: " + deviceId);
				AdBrixRm.setCustomDeviceId(deviceId);
			}
		});
	}

	/**
	 * Each call builds a new UserProperties holding a single key and saves it at once. The
	 * overloads differ only in the value's Java type, so a matching call exists for string, int,
	 * float, double, boolean and long values.
	 */
	public static void setUserProperties(final String key, final String value) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				AdBrixRm.UserProperties userProperties = new AdBrixRm.UserProperties();
				userProperties.setProperty(key, value);
				AdBrixRm.saveUserProperties(userProperties);
			}
		});
	}
	
	/**
	 * Integer value, saved as a one-key UserProperties.
	 */
	public static void setUserProperties(final String key, final int value) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				AdBrixRm.UserProperties userProperties = new AdBrixRm.UserProperties();
				userProperties.setProperty(key, value);
				AdBrixRm.saveUserProperties(userProperties);
			}
		});
	}
	
	/**
	 * Float value, saved the same way.
	 */
	public static void setUserProperties(final String key, final float value) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				AdBrixRm.UserProperties userProperties = new AdBrixRm.UserProperties();
				userProperties.setProperty(key, value);
				AdBrixRm.saveUserProperties(userProperties);
			}
		});
	}
	
	/**
	 * Double value, saved the same way.
	 */
	public static void setUserProperties(final String key, final double value) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				AdBrixRm.UserProperties userProperties = new AdBrixRm.UserProperties();
				userProperties.setProperty(key, value);
				AdBrixRm.saveUserProperties(userProperties);
			}
		});
	}
	
	/**
	 * Boolean value, saved the same way.
	 */
	public static void setUserProperties(final String key, final boolean value) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				AdBrixRm.UserProperties userProperties = new AdBrixRm.UserProperties();
				userProperties.setProperty(key, value);
				AdBrixRm.saveUserProperties(userProperties);
			}
		});
	}
	
	/**
	 * Long value, saved the same way.
	 */
	public static void setUserProperties(final String key, final long value) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				AdBrixRm.UserProperties userProperties = new AdBrixRm.UserProperties();
				userProperties.setProperty(key, value);
				AdBrixRm.saveUserProperties(userProperties);
			}
		});
	}

	/**
	 * Home view with no attributes and no timestamp.
	 */
	public static void commerceViewHome() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "commerceViewHome :: ");
				AdBrixRm.Commerce.viewHome();
			}
		});
	}

	/**
	 * The timestamp-only form sends null as the attributes.
	 */
	public static void commerceViewHome(final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "commerceViewHome :: " + timeStamp);
				AdBrixRm.Commerce.viewHome(null, timeStamp);
			}
		});
	}

	/**
	 * The attributes are parsed inside the try and the SDK call sits in finally, so the view is
	 * reported in every case. Null or empty text gives null attributes, and malformed text also
	 * leaves null after the stack trace is printed. The commerce bridges below use the same
	 * finally pattern.
	 */
	public static void commerceViewHome(final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					Log.v("Adbrix_UNITY_QA", "commerceViewHome :: " + extraAttrs);
					AdBrixRm.Commerce.viewHome(extraAttrs);
				}
			}
		});
	}
	
	/**
	 * Home view with attributes and timestamp. A parse failure still sends the event with null
	 * attributes.
	 */
	public static void commerceViewHome(final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					Log.v("Adbrix_UNITY_QA", "commerceViewHome :: " + extraAttrs + " / " + timeStamp);
					AdBrixRm.Commerce.viewHome(extraAttrs, timeStamp);
				}
			}
		});
	}

	/**
	 * Category view with at most one product. The product is parsed only when dataJsonString is
	 * non-empty and added only when the builder returns a model, so bad or missing product data
	 * still sends the event with an empty list. makeCategoryFromStringForCommerce splits the
	 * category on dots and returns null for zero or more than five levels.
	 */
	public static void commerceCategoryView (final String categoryString, final String dataJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
                if(dataJsonString != null && dataJsonString.length() > 0) {
					Log.v("Adbrix_UNITY_QA", "commerceCategoryView :: " + categoryString + " / " + dataJsonString);
					AdBrixRm.CommerceProductModel productModel = makeProductFromJsonForCommerce(dataJsonString);
					if(productModel != null){
						items.add(productModel);
					}
                }

				AdBrixRm.Commerce.categoryView(makeCategoryFromStringForCommerce(categoryString), items);
			}
		});
	}

	/**
	 * Timestamped single-product category view. The same empty-list fallback applies.
	 */
	public static void commerceCategoryView (final String categoryString, final String dataJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				if(dataJsonString != null && dataJsonString.length() > 0) {
					Log.v("Adbrix_UNITY_QA", "commerceCategoryView :: " + categoryString + " / " + dataJsonString + " / " + timeStamp);
					AdBrixRm.CommerceProductModel productModel = makeProductFromJsonForCommerce(dataJsonString);
					if(productModel != null){
						items.add(productModel);
					}
				}

				AdBrixRm.Commerce.categoryView(makeCategoryFromStringForCommerce(categoryString), items, timeStamp);
			}
		});
	}

	/**
	 * Here the product parsing also sits inside the try. The only statement in it that can throw
	 * JSONException is the attribute parse, because the product builder catches its own errors.
	 * The finally sends the event in either case.
	 */
	public static void commerceCategoryView (final String categoryString, final String dataJsonString, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();

                JSONObject extraAttrs = null;
				try {
					if(dataJsonString != null && dataJsonString.length() > 0) {
						Log.v("Adbrix_UNITY_QA", "commerceCategoryViewBulk :: " + categoryString + " / " + dataJsonString);
						AdBrixRm.CommerceProductModel productModel = makeProductFromJsonForCommerce(dataJsonString);
						if(productModel != null){
							items.add(productModel);
						}
					}
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.categoryView(makeCategoryFromStringForCommerce(categoryString), items, extraAttrs);
				}
			}
		});
	}

	/**
	 * Category view with product, attributes and timestamp. A failed attribute parse leaves null
	 * attributes, and the event is still sent in finally.
	 */
	public static void commerceCategoryView (final String categoryString, final String dataJsonString, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				if(dataJsonString != null && dataJsonString.length() > 0) {
					Log.v("Adbrix_UNITY_QA", "commerceCategoryView :: " + categoryString + " / " + dataJsonString);
					AdBrixRm.CommerceProductModel productModel = makeProductFromJsonForCommerce(dataJsonString);
					if(productModel != null){
						items.add(productModel);
					}
				}
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
					if (extraAttrs != null) {
						Log.v("Adbrix_UNITY_QA", "commerceCategoryView :: " + extraAttrs.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.categoryView(makeCategoryFromStringForCommerce(categoryString), items, extraAttrs, timeStamp);
				}
			}
		});
	}

	/**
	 * Bulk category view. The item list is null when the array is empty or malformed, and it is
	 * passed on as is.
	 */
	public static void commerceCategoryViewBulk (final String categoryString, final String dataJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "commerceCategoryViewBulk :: " + categoryString + " / " + dataJsonString);
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				AdBrixRm.Commerce.categoryView(makeCategoryFromStringForCommerce(categoryString), items);
			}
		});
	}

	/**
	 * Timestamped bulk category view, with the same null-list case.
	 */
	public static void commerceCategoryViewBulk(final String categoryString, final String dataJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "commerceCategoryViewBulk :: " + categoryString + " / " + dataJsonString + " / " + timeStamp);
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				AdBrixRm.Commerce.categoryView(makeCategoryFromStringForCommerce(categoryString), items, timeStamp);
			}
		});
	}

	/**
	 * Bulk category view with attributes. The product list is built before the try, so only
	 * attribute parsing can fail there, and the event is sent in finally.
	 */
	public static void commerceCategoryViewBulk(final String categoryString, final String dataJsonString, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
					if (extraAttrs != null) {
						Log.v("Adbrix_UNITY_QA", "commerceCategoryViewBulk :: " + extraAttrs.toString() );
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					Log.v("Adbrix_UNITY_QA", "commerceCategoryViewBulk :: " + categoryString + " / " + dataJsonString);
					AdBrixRm.Commerce.categoryView(makeCategoryFromStringForCommerce(categoryString), items, extraAttrs);
				}
			}
		});
	}

	/**
	 * Bulk category view with attributes and timestamp, using the same finally pattern.
	 */
	public static void commerceCategoryViewBulk(final String categoryString, final String dataJsonString, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);

				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
					if (extraAttrs != null) {
						Log.v("Adbrix_UNITY_QA", "commerceCategoryViewBulk :: " + extraAttrs.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					Log.v("Adbrix_UNITY_QA", "commerceCategoryView :: " + categoryString + " / " + dataJsonString);
					AdBrixRm.Commerce.categoryView(makeCategoryFromStringForCommerce(categoryString), items, extraAttrs, timeStamp);
				}
			}
		});
	}

	/**
	 * Single product view. The builder's result, null when no entry of the array is valid, goes to
	 * the SDK unchanged.
	 */
	public static void commerceProductView (final String dataJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "commerceProductView :: " + dataJsonString);
				AdBrixRm.Commerce.productView(makeProductFromJsonForCommerce(dataJsonString));
			}
		});
	}

	/**
	 * Timestamped product view.
	 */
	public static void commerceProductView (final String dataJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "commerceProductView :: " + dataJsonString + " / " + timeStamp);
				AdBrixRm.Commerce.productView(makeProductFromJsonForCommerce(dataJsonString), timeStamp);
			}
		});
	}

	/**
	 * Product view with attributes. The product JSON is parsed inside the finally, so it is read
	 * even when the attribute parse failed.
	 */
	public static void commerceProductView (final String dataJsonString, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
					if (extraAttrs != null) {
						Log.v("Adbrix_UNITY_QA", "commerceProductView :: " + extraAttrs.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					Log.v("Adbrix_UNITY_QA", "commerceProductView :: " + dataJsonString);
					AdBrixRm.Commerce.productView(makeProductFromJsonForCommerce(dataJsonString), extraAttrs);
				}
			}
		});
	}

	/**
	 * Product view with attributes and timestamp. A failed attribute parse falls back to null
	 * attributes.
	 */
	public static void commerceProductView (final String dataJsonString, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.productView(makeProductFromJsonForCommerce(dataJsonString), extraAttrs, timeStamp);
				}
			}
		});
	}

	/**
	 * List view from a one-product array. Whatever the builder returns, null included, becomes the
	 * list's only element.
	 */
	public static void commerceListView (final String dataJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				AdBrixRm.Commerce.listView(items);
			}
		});
	}

	/**
	 * Timestamped single-product list view.
	 */
	public static void commerceListView (final String dataJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				AdBrixRm.Commerce.listView(items, timeStamp);
			}
		});
	}

	/**
	 * Single-product list view with attributes. Malformed attribute text still sends the view with
	 * null attributes.
	 */
	public static void commerceListView (final String dataJsonString, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.listView(items, extraAttrs);
				}
			}
		});
	}

	/**
	 * Single-product list view with attributes and timestamp.
	 */
	public static void commerceListView (final String dataJsonString, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.listView(items, extraAttrs, timeStamp);
				}
			}
		});
	}

	/**
	 * Bulk list view. A null list from the builder is passed through.
	 */
	public static void commerceListViewBulk (final String dataJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				AdBrixRm.Commerce.listView(items);
			}
		});
	}

	/**
	 * Timestamped bulk list view.
	 */
	public static void commerceListViewBulk (final String dataJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				AdBrixRm.Commerce.listView(items, timeStamp);
			}
		});
	}

	/**
	 * Bulk list view with attributes, sent in finally whatever the parse result.
	 */
	public static void commerceListViewBulk (final String dataJsonString, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.listView(items, extraAttrs);
				}
			}
		});
	}

	/**
	 * Bulk list view with attributes and timestamp.
	 */
	public static void commerceListViewBulk (final String dataJsonString, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.listView(items, extraAttrs, timeStamp);
				}
			}
		});
	}

	/**
	 * Share event. The channel code is mapped by CommerceSharingChannel.getChannelByChannelCode,
	 * and the product is the first valid entry of the array.
	 */
	public static void commerceShare (final String sharingChannel, final String dataJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				AdBrixRm.Commerce.share(AdBrixRm.CommerceSharingChannel.getChannelByChannelCode(sharingChannel), makeProductFromJsonForCommerce(dataJsonString));
			}
		});
	}

	/**
	 * Timestamped share.
	 */
	public static void commerceShare (final String sharingChannel, final String dataJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				AdBrixRm.Commerce.share(AdBrixRm.CommerceSharingChannel.getChannelByChannelCode(sharingChannel), makeProductFromJsonForCommerce(dataJsonString), timeStamp);
			}
		});
	}

	/**
	 * Share with attributes. The channel lookup and product parse both happen inside the finally.
	 */
	public static void commerceShare (final String sharingChannel, final String dataJsonString, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.share(AdBrixRm.CommerceSharingChannel.getChannelByChannelCode(sharingChannel), makeProductFromJsonForCommerce(dataJsonString), extraAttrs);
				}
			}
		});
	}

	/**
	 * Share with attributes and timestamp, using the same finally pattern.
	 */
	public static void commerceShare (final String sharingChannel, final String dataJsonString, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.share(AdBrixRm.CommerceSharingChannel.getChannelByChannelCode(sharingChannel), makeProductFromJsonForCommerce(dataJsonString), extraAttrs, timeStamp);
				}
			}
		});
	}

	/**
	 * Add-to-cart with a one-element list built from the first valid array entry.
	 */
	public static void commerceAddToCart (final String dataJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				AdBrixRm.Commerce.addToCart(items);
			}
		});
	}

	/**
	 * Timestamped single-product add-to-cart.
	 */
	public static void commerceAddToCart (final String dataJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				AdBrixRm.Commerce.addToCart(items, timeStamp);
			}
		});
	}

	/**
	 * Single-product add-to-cart with attributes. A parse failure sends null attributes.
	 */
	public static void commerceAddToCart (final String dataJsonString, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.addToCart(items, extraAttrs);
				}
			}
		});
	}

	/**
	 * Single-product add-to-cart with attributes and timestamp.
	 */
	public static void commerceAddToCart (final String dataJsonString, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.addToCart(items, extraAttrs, timeStamp);
				}
			}
		});
	}

	/**
	 * Bulk add-to-cart. The list is null for an empty or malformed array.
	 */
	public static void commerceAddToCartBulk (final String dataJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				AdBrixRm.Commerce.addToCart(items);
			}
		});
	}

	/**
	 * Timestamped bulk add-to-cart.
	 */
	public static void commerceAddToCartBulk (final String dataJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				AdBrixRm.Commerce.addToCart(items, timeStamp);
			}
		});
	}

	/**
	 * Bulk add-to-cart with attributes, sent in finally.
	 */
	public static void commerceAddToCartBulk (final String dataJsonString, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.addToCart(items, extraAttrs);
				}
			}
		});
	}

	/**
	 * Bulk add-to-cart with attributes and timestamp.
	 */
	public static void commerceAddToCartBulk (final String dataJsonString, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.addToCart(items, extraAttrs, timeStamp);
				}
			}
		});
	}

	/**
	 * Wish-list add takes a single model, not a list, so a null result from the builder goes
	 * straight to the SDK.
	 */
	public static void commerceAddToWishList (final String dataJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				AdBrixRm.Commerce.addToWishList(makeProductFromJsonForCommerce(dataJsonString));
			}
		});
	}

	/**
	 * Timestamped wish-list add.
	 */
	public static void commerceAddToWishList (final String dataJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				AdBrixRm.Commerce.addToWishList(makeProductFromJsonForCommerce(dataJsonString), timeStamp);
			}
		});
	}

	/**
	 * Wish-list add with attributes; null attributes are used when parsing fails.
	 */
	public static void commerceAddToWishList (final String dataJsonString, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.addToWishList(makeProductFromJsonForCommerce(dataJsonString), extraAttrs);
				}
			}
		});
	}

	/**
	 * Wish-list add with attributes and timestamp.
	 */
	public static void commerceAddToWishList (final String dataJsonString, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.addToWishList(makeProductFromJsonForCommerce(dataJsonString), extraAttrs, timeStamp);
				}
			}
		});
	}

	/**
	 * Cart view with a one-element list from the first valid array entry.
	 */
	public static void commerceCartView (final String dataJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				AdBrixRm.Commerce.cartView(items);
			}
		});
	}

	/**
	 * Timestamped single-product cart view.
	 */
	public static void commerceCartView (final String dataJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				AdBrixRm.Commerce.cartView(items, timeStamp);
			}
		});
	}

	/**
	 * Single-product cart view with attributes. A failed parse still sends the view.
	 */
	public static void commerceCartView (final String dataJsonString, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.cartView(items, extraAttrs);
				}
			}
		});
	}

	/**
	 * Single-product cart view with attributes and timestamp.
	 */
	public static void commerceCartView (final String dataJsonString, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.cartView(items, extraAttrs, timeStamp);
				}
			}
		});
	}

	/**
	 * Bulk cart view. A null list is passed on when the array is empty or malformed.
	 */
	public static void commerceCartViewBulk (final String dataJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				AdBrixRm.Commerce.cartView(items);
			}
		});
	}

	/**
	 * Timestamped bulk cart view.
	 */
	public static void commerceCartViewBulk (final String dataJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				AdBrixRm.Commerce.cartView(items, timeStamp);
			}
		});
	}

	/**
	 * Bulk cart view with attributes, sent in finally.
	 */
	public static void commerceCartViewBulk (final String dataJsonString, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.cartView(items, extraAttrs);
				}
			}
		});
	}

	/**
	 * Bulk cart view with attributes and timestamp.
	 */
	public static void commerceCartViewBulk (final String dataJsonString, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.cartView(items, extraAttrs, timeStamp);
				}
			}
		});
	}

	/**
	 * Order review with one product. discount and deliveryCharge are forwarded unchanged, and no
	 * total is computed here.
	 */
	public static void commerceReviewOrder (final String orderId, final String dataJsonString, final double discount, final double deliveryCharge) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				AdBrixRm.Commerce.reviewOrder(orderId, items, discount, deliveryCharge);
			}
		});
	}

	/**
	 * Timestamped single-product order review.
	 */
	public static void commerceReviewOrder (final String orderId, final String dataJsonString, final double discount, final double deliveryCharge, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				AdBrixRm.Commerce.reviewOrder(orderId, items, discount, deliveryCharge, timeStamp);
			}
		});
	}

	/**
	 * Single-product order review with attributes; malformed text still sends the review with null
	 * attributes.
	 */
	public static void commerceReviewOrder (final String orderId, final String dataJsonString, final double discount, final double deliveryCharge, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.reviewOrder(orderId, items, discount, deliveryCharge, extraAttrs);
				}
			}
		});
	}

	/**
	 * Single-product order review with attributes and timestamp.
	 */
	public static void commerceReviewOrder (final String orderId, final String dataJsonString, final double discount, final double deliveryCharge, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.reviewOrder(orderId, items, discount, deliveryCharge, extraAttrs, timeStamp);
				}
			}
		});
	}

	/**
	 * Bulk order review, with every valid array entry as an item.
	 */
	public static void commerceReviewOrderBulk (final String orderId, final String dataJsonString, final double discount, final double deliveryCharge) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				AdBrixRm.Commerce.reviewOrder(orderId, items, discount, deliveryCharge);
			}
		});
	}

	/**
	 * Timestamped bulk order review.
	 */
	public static void commerceReviewOrderBulk (final String orderId, final String dataJsonString, final double discount, final double deliveryCharge, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				AdBrixRm.Commerce.reviewOrder(orderId, items, discount, deliveryCharge, timeStamp);
			}
		});
	}

	/**
	 * Bulk order review with attributes, sent in finally.
	 */
	public static void commerceReviewOrderBulk (final String orderId, final String dataJsonString, final double discount, final double deliveryCharge, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.reviewOrder(orderId, items, discount, deliveryCharge, extraAttrs);
				}
			}
		});
	}

	/**
	 * Bulk order review with attributes and timestamp.
	 */
	public static void commerceReviewOrderBulk (final String orderId, final String dataJsonString, final double discount, final double deliveryCharge, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.reviewOrder(orderId, items, discount, deliveryCharge, extraAttrs, timeStamp);
				}
			}
		});
	}

	/**
	 * Search with the keyword forwarded as given and a one-element product list.
	 */
	public static void commerceSearch(final String keyword, final String dataJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				AdBrixRm.Commerce.search(keyword, items);
			}
		});
	}

	/**
	 * Timestamped single-product search.
	 */
	public static void commerceSearch(final String keyword, final String dataJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				AdBrixRm.Commerce.search(keyword, items, timeStamp);
			}
		});
	}

	/**
	 * Single-product search with attributes; a failed parse sends null attributes.
	 */
	public static void commerceSearch(final String keyword, final String dataJsonString, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.search(keyword, items, extraAttrs);
				}
			}
		});
	}

	/**
	 * Single-product search with attributes and timestamp.
	 */
	public static void commerceSearch(final String keyword, final String dataJsonString, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.search(keyword, items, extraAttrs, timeStamp);
				}
			}
		});
	}

	/**
	 * Bulk search results list; a null list goes through when the array is empty or malformed.
	 */
	public static void commerceSearchBulk(final String keyword, final String dataJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				AdBrixRm.Commerce.search(keyword, items);
			}
		});
	}

	/**
	 * Timestamped bulk search.
	 */
	public static void commerceSearchBulk(final String keyword, final String dataJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				AdBrixRm.Commerce.search(keyword, items, timeStamp);
			}
		});
	}

	/**
	 * Bulk search with attributes, sent in finally.
	 */
	public static void commerceSearchBulk(final String keyword, final String dataJsonString, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.search(keyword, items, extraAttrs);
				}
			}
		});
	}

	/**
	 * Bulk search with attributes and timestamp.
	 */
	public static void commerceSearchBulk(final String keyword, final String dataJsonString, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.search(keyword, items, extraAttrs, timeStamp);
				}
			}
		});
	}

	/**
	 * Refund with one product. penaltyCharge is forwarded unchanged.
	 */
	public static void commerceRefund(final String orderID, final String dataJsonString, final double penaltyCharge) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				AdBrixRm.Commerce.refund(orderID, items, penaltyCharge);
			}
		});
	}

	/**
	 * Timestamped single-product refund.
	 */
	public static void commerceRefund(final String orderID, final String dataJsonString, final double penaltyCharge, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				AdBrixRm.Commerce.refund(orderID, items, penaltyCharge, timeStamp);
			}
		});
	}

	/**
	 * Single-product refund with attributes; null attributes are used when parsing fails.
	 */
	public static void commerceRefund(final String orderID, final String dataJsonString, final double penaltyCharge, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.refund(orderID, items, penaltyCharge, extraAttrs);
				}
			}
		});
	}

	/**
	 * Single-product refund with attributes and timestamp.
	 */
	public static void commerceRefund(final String orderID, final String dataJsonString, final double penaltyCharge, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = new ArrayList<AdBrixRm.CommerceProductModel>();
				items.add(makeProductFromJsonForCommerce(dataJsonString));
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.refund(orderID, items, penaltyCharge, extraAttrs, timeStamp);
				}
			}
		});
	}

	/**
	 * Bulk refund with every valid array entry as an item.
	 */
	public static void commerceRefundBulk(final String orderID, final String dataJsonString, final double penaltyCharge) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				AdBrixRm.Commerce.refund(orderID, items, penaltyCharge);
			}
		});
	}

	/**
	 * Timestamped bulk refund.
	 */
	public static void commerceRefundBulk(final String orderID, final String dataJsonString, final double penaltyCharge, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				AdBrixRm.Commerce.refund(orderID, items, penaltyCharge, timeStamp);
			}
		});
	}

	/**
	 * Bulk refund with attributes, sent in finally.
	 */
	public static void commerceRefundBulk(final String orderID, final String dataJsonString, final double penaltyCharge, final String extraAttrJsonString) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.refund(orderID, items, penaltyCharge, extraAttrs);
				}
			}
		});
	}

	/**
	 * Bulk refund with attributes and timestamp.
	 */
	public static void commerceRefundBulk(final String orderID, final String dataJsonString, final double penaltyCharge, final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				List<AdBrixRm.CommerceProductModel> items = makeProductsFromJsonForCommerce(dataJsonString);
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0 ? new JSONObject(extraAttrJsonString) : null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					AdBrixRm.Commerce.refund(orderID, items, penaltyCharge, extraAttrs, timeStamp);
				}
			}
		});
	}

	/**
	 * Payment-info-added event with no attributes.
	 */
	public static void commercePaymentInfoAdded() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "commercePaymentInfoAdded ::");
				AdBrixRm.Commerce.paymentInfoAdded();
			}
		});
	}

	/**
	 * Timestamp-only form; null is passed as the attributes.
	 */
	public static void commercePaymentInfoAdded(final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Log.v("Adbrix_UNITY_QA", "commercePaymentInfoAdded ::" + timeStamp );
				AdBrixRm.Commerce.paymentInfoAdded(null, timeStamp);
			}
		});
	}

	/**
	 * Attributes and timestamp together. A parse failure logs and sends null attributes.
	 */
	public static void commercePaymentInfoAdded(final String extraAttrJsonString, final long timeStamp) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				JSONObject extraAttrs = null;
				try {
					extraAttrs = extraAttrJsonString != null && extraAttrJsonString.length() > 0? new JSONObject(extraAttrJsonString):null;
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					Log.v("Adbrix_UNITY_QA", "commercePaymentInfoAdded :: " + extraAttrs + " / " + timeStamp);
					AdBrixRm.Commerce.paymentInfoAdded(extraAttrs, timeStamp);
				}
			}
		});
	}

	// Builders turning the strings passed from Unity into commerce models.

	public static AdBrixRm.CommerceCategoriesModel makeCategoryFromStringForCommerce(String categoryString) {
		// Splits a dotted category path such as Shoes.Running.Trail into up to five levels and
		// calls setCategory once per level, in order. A null string counts as zero levels. Zero
		// levels, more than five levels or any exception return null. String.split drops trailing
		// empty strings, so Shoes.Running. gives two levels, while an empty string gives one empty
		// level.
		try{
			String[] splitCateArray = null;
			if (categoryString != null) {
				// split takes a regex, so the dot is escaped to split on a literal period.
				splitCateArray = categoryString.split("\\.");
			} else {
				splitCateArray = new String[0];
			}
			AdBrixRm.CommerceCategoriesModel productCategory = new AdBrixRm.CommerceCategoriesModel();
			if(splitCateArray.length == 1){
				return productCategory.setCategory(splitCateArray[0]);
			} else if(splitCateArray.length == 2){
				return productCategory.setCategory(splitCateArray[0]).setCategory(splitCateArray[1]);
			} else if(splitCateArray.length == 3){
				return productCategory.setCategory(splitCateArray[0]).setCategory(splitCateArray[1]).setCategory(splitCateArray[2]);
			} else if(splitCateArray.length == 4){
				return productCategory.setCategory(splitCateArray[0]).setCategory(splitCateArray[1]).setCategory(splitCateArray[2]).setCategory(splitCateArray[3]);
			} else if(splitCateArray.length == 5){
				return productCategory.setCategory(splitCateArray[0]).setCategory(splitCateArray[1]).setCategory(splitCateArray[2]).setCategory(splitCateArray[3]).setCategory(splitCateArray[4]);
			} else {
				// Six or more levels, or none, give null rather than a shortened path, and the
				// category bridges pass that null on.
				return null;
			}
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds one CommerceProductModel for each valid object in a JSON array of products. Each
	 * object needs productId, productName, price, discount, quantity, currency, category and
	 * extra_attrs. An object missing any of them, or holding a number that cannot be parsed, is
	 * logged and skipped while the rest are kept. Returns null for an empty array or text that is
	 * not a JSON array; an array whose objects are all invalid yields an empty list.
	 */
	public static List<AdBrixRm.CommerceProductModel> makeProductsFromJsonForCommerce(String dataJsonString) {
		List<AdBrixRm.CommerceProductModel> commerceItems = null;
		try {
			JSONArray purchaseItems = new JSONArray(dataJsonString);
			if (purchaseItems.length() < 1) {
				Log.e("Adbrix_QA", "commerceV2PlugIn error : No purhcase item.");
			} else {
				commerceItems = new ArrayList<AdBrixRm.CommerceProductModel>();
				for(int j = 0; j < purchaseItems.length(); j++){
					try {

						JSONObject purchaseItem = purchaseItems.getJSONObject(j);
						AdBrixRm.CommerceProductModel item = new AdBrixRm.CommerceProductModel();

						// Each missing key throws a plain Exception that the per-item catch below
						// turns into a log line, so one bad object does not stop the others.
						if (!purchaseItem.has("productId"))
							throw new Exception("No productId attribute.");
						Log.i("Adbrix_QA", "Productname is "
								+ purchaseItem.getString("productId"));
						item.setProductID(purchaseItem.getString("productId"));

						if (!purchaseItem.has("productName"))
							throw new Exception("No productName attribute.");
						item.setProductName(purchaseItem.getString("productName"));

						if (!purchaseItem.has("price"))
							throw new Exception("No price attribute.");
						// Numbers are read with getString and then parsed. org.json's getString
						// turns a number into its text, so both "12.5" and 12.5 work, while "abc"
						// throws NumberFormatException and the item is skipped.
						item.setPrice(Double.parseDouble(purchaseItem.getString("price")));

						if (!purchaseItem.has("discount"))
							throw new Exception("No discount attribute.");
						item.setDiscount(Double.parseDouble(purchaseItem.getString("discount")));

						if (!purchaseItem.has("quantity"))
							throw new Exception("No quantity attribute.");
						// Quantity must be integer text: "2" parses, while "2.5" throws and skips
						// the item.
						item.setQuantity(Integer.parseInt(purchaseItem.getString("quantity")));

						if (!purchaseItem.has("currency"))
							throw new Exception("No currency attribute.");
						// The currency code text is mapped by the SDK's lookup; this class does
						// not validate it.
						item.setCurrency(AdBrixRm.Currency.getCurrencyByCurrencyCode(purchaseItem.getString("currency")));

						if (!purchaseItem.has("category"))
							throw new Exception("No category attribute.");

						// cateArray always has five slots, filled from the front by the split
						// pieces. For example, Wear.Hats leaves Wear, Hats and three nulls. A path
						// with six or more levels throws ArrayIndexOutOfBoundsException in the
						// copy loop, and that skips the whole item.
						String[] cateArray = new String[5];
						String[] splitCateArray = null;
						if (purchaseItem.getString("category") != null) {
							splitCateArray = purchaseItem.getString("category")
									.split("\\.");
						} else {
							splitCateArray = new String[0];
						}

						for (int i = 0; i < splitCateArray.length; i++) {
							cateArray[i] = splitCateArray[i];
						}
						AdBrixRm.CommerceCategoriesModel category = new AdBrixRm.CommerceCategoriesModel();
						// The tests read cateArray.length, which is the fixed five, not the number
						// of levels. So setCategory is called five times, and for Wear.Hats the
						// last three calls get null.
						if (cateArray.length == 1) {
							category.setCategory(cateArray[0]);
						} else if (cateArray.length == 2) {
							category.setCategory(cateArray[0]).setCategory(
									cateArray[1]);
						} else if (cateArray.length == 3) {
							category.setCategory(cateArray[0])
									.setCategory(cateArray[1])
									.setCategory(cateArray[2]);
						} else if (cateArray.length == 4) {
							category.setCategory(cateArray[0])
									.setCategory(cateArray[1])
									.setCategory(cateArray[2])
									.setCategory(cateArray[3]);
						} else if (cateArray.length == 5) {
							category.setCategory(cateArray[0])
									.setCategory(cateArray[1])
									.setCategory(cateArray[2])
									.setCategory(cateArray[3])
									.setCategory(cateArray[4]);
						}

						item.setCategory(category);
						
						// extra_attrs is required, even if it is empty. Every value is copied with
						// getString, so {"level":3} arrives as the string 3 and a nested object
						// arrives as its JSON text.
						if (!purchaseItem.has("extra_attrs")) {
							throw new Exception("No extra_attrs attribute.");
						} else {
							JSONObject extraAttrsObj = purchaseItem.getJSONObject("extra_attrs");
							
							JSONObject extraAttrs = new JSONObject();
							
							// keys() yields the attribute names; the cast to String matches the
							// key type org.json uses.
							Iterator i = extraAttrsObj.keys();
							while(i.hasNext()) {
								String key = (String) i.next();
								extraAttrs.put(key, extraAttrsObj.getString(key));
							}
							
							item.setExtraAttrs(extraAttrs);
						}

						commerceItems.add(item);
						
					} catch (Exception e) {
						// Logs the whole input string rather than the failing index, then moves on
						// to the next element.
						Log.e("Adbrix_QA", "purchase error : invalid item = "+ dataJsonString);
					}
				}
			}
		} catch (JSONException e) {
			// Only the outer array parse lands here; commerceItems is still null at that point and
			// is returned as null.
			e.printStackTrace();
		}
		
		return commerceItems;
	}

	/**
	 * Applies the same checks as makeProductsFromJsonForCommerce but returns only the first valid
	 * object. Invalid objects before it are logged and skipped, and objects after it are never
	 * read. The input is still a JSON array, so the single-product bridges take the same text
	 * format as the Bulk ones.
	 */
	public static AdBrixRm.CommerceProductModel makeProductFromJsonForCommerce(String dataJsonString) {
		try {
			JSONArray purchaseItems = new JSONArray(dataJsonString);

			if (purchaseItems.length() < 1) {
				Log.e("Adbrix_QA", "commerceV2PlugIn error : No purhcase item.");
			} else {

				for(int j = 0; j < purchaseItems.length(); j++){

					try {

						JSONObject purchaseItem = purchaseItems.getJSONObject(j);
						AdBrixRm.CommerceProductModel item = new AdBrixRm.CommerceProductModel();

						if (!purchaseItem.has("productId"))
							throw new Exception("No productId attribute.");
						item.setProductID(purchaseItem.getString("productId"));

						if (!purchaseItem.has("productName"))
							throw new Exception("No productName attribute.");
						item.setProductName(purchaseItem.getString("productName"));

						if (!purchaseItem.has("price"))
							throw new Exception("No price attribute.");
						item.setPrice(Double.parseDouble(purchaseItem.getString("price")));

						if (!purchaseItem.has("discount"))
							throw new Exception("No discount attribute.");
						item.setDiscount(Double.parseDouble(purchaseItem.getString("discount")));

						if (!purchaseItem.has("quantity"))
							throw new Exception("No quantity attribute.");
						item.setQuantity(Integer.parseInt(purchaseItem.getString("quantity")));

						if (!purchaseItem.has("currency"))
							throw new Exception("No currency attribute.");
						item.setCurrency(AdBrixRm.Currency.getCurrencyByCurrencyCode(purchaseItem.getString("currency")));

						if (!purchaseItem.has("category"))
							throw new Exception("No category attribute.");

						String[] cateArray = new String[5];
						String[] splitCateArray = null;
						if (purchaseItem.getString("category") != null) {
							splitCateArray = purchaseItem.getString("category")
									.split("\\.");
						} else {
							splitCateArray = new String[0];
						}

						for (int i = 0; i < splitCateArray.length; i++) {
							cateArray[i] = splitCateArray[i];
						}
						AdBrixRm.CommerceCategoriesModel category = new AdBrixRm.CommerceCategoriesModel();
						if (cateArray.length == 1) {
							category.setCategory(cateArray[0]);
						} else if (cateArray.length == 2) {
							category.setCategory(cateArray[0]).setCategory(
									cateArray[1]);
						} else if (cateArray.length == 3) {
							category.setCategory(cateArray[0])
									.setCategory(cateArray[1])
									.setCategory(cateArray[2]);
						} else if (cateArray.length == 4) {
							category.setCategory(cateArray[0])
									.setCategory(cateArray[1])
									.setCategory(cateArray[2])
									.setCategory(cateArray[3]);
						} else if (cateArray.length == 5) {
							category.setCategory(cateArray[0])
									.setCategory(cateArray[1])
									.setCategory(cateArray[2])
									.setCategory(cateArray[3])
									.setCategory(cateArray[4]);
						}

						item.setCategory(category);
						
						if (!purchaseItem.has("extra_attrs")) {
							throw new Exception("No extra_attrs attribute.");
						} else {
							JSONObject extraAttrsObj = purchaseItem.getJSONObject("extra_attrs");
							
							JSONObject extraAttrs = new JSONObject();
							
							Iterator i = extraAttrsObj.keys();
							while(i.hasNext()) {
								String key = (String) i.next();
								extraAttrs.put(key, extraAttrsObj.getString(key));
							}
							
							item.setExtraAttrs(extraAttrs);
						}

						// Returning inside the loop is what limits the result to the first valid
						// object.
						return item;

					} catch (Exception e) {
						Log.e("Adbrix_QA", "purchase error : invalid item = "+ dataJsonString);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached for an empty array, for text that does not parse, or when every object failed
		// the checks.
		return null;
	}

	/**
	 * Tells the fixed Unity object that the SDK finished initialising. It is called by the
	 * listener registered in onResume and, like the other messages to Unity, is posted to the UI
	 * thread.
	 */
	public static void postSdkInitMessage(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				UnityPlayer.UnitySendMessage("AOS-SampleObject", "sdkInitializeSuccess","true");
			}
		});
	}
}
