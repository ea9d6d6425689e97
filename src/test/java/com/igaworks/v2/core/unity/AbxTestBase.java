/*
 * Shared harness for the plugin tests. It starts one AdbrixServer for every test class, resets the
 * SDK's static state before each test, and launches AbxUnityPlugin with a VIEW intent, then waits
 * for it to report readiness. Messages sent to Unity are read back from the log under tag Unity,
 * and uploads are read from the server's received list, whose entries are a path, a space and a
 * JSON body. Every wait uses pause(), which idles the main looper around a 20 ms sleep so
 * background network work and main-looper callbacks both advance.
 */
package com.igaworks.v2.core.unity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.igaworks.v2.core.SdkCore;
import com.igaworks.v2.core.common.util.AdLogger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubs.adbrix.AdbrixServer;

/**
 * Launches AbxUnityPlugin as Android launches the game, with the adbrix stand-in server on this
 * machine, and reads what Unity and the server get.
 */
public abstract class AbxTestBase {
    /**
     * The link the server returns for each deferred-deeplink request; tests compare Unity's
     * callback against it.
     */
    protected static final String DEFERRED_LINK = "mergestar://deferred/7";
    /**
     * Static and created only once, so all test classes share one server and its queues must be
     * cleared between tests.
     */
    protected static AdbrixServer server;
    /**
     * The controller from the latest launch, used for newIntent and for the activity's system
     * services.
     */
    ActivityController<AbxUnityPlugin> game;

    @BeforeClass
    public static void serverUp() throws Exception {
        if (server == null) {
            server = new AdbrixServer(DEFERRED_LINK);
            // The server's address is published as the abx.server system property before the
            // class's tests run.
            System.setProperty("abx.server", server.url());
        }
    }

    /** The SDK's state is static; each test starts as a freshly installed game. */
    @Before
    public void freshInstall() throws Exception {
        Field instance = SdkCore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulls the private singleton through reflection so the next launch builds a new SdkCore.
        instance.set(null, null);
        SdkCore.appKey = null;
        SdkCore.invalidAppKey = false;
        // Verbose logging is restored because tests lower the level with setLogLevel.
        AdLogger.setLevel(Log.VERBOSE);
        AbxUnityPlugin.callbackObjectName = null;
        AbxUnityPlugin.gotDeferredDeeplink = false;
        // Leftover statuses or recorded requests from the previous test would otherwise skew
        // counts.
        server.nextStatuses.clear();
        server.received().clear();
    }

    protected void launch(String uri) {
        game = Robolectric.buildActivity(AbxUnityPlugin.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
        // A launch counts as done only once Unity receives sdkInitializeSuccess: true on
        // AOS-SampleObject; the assertion fails after about 250 pauses otherwise.
        awaitUnity("AOS-SampleObject.sdkInitializeSuccess: true");
        // The install's deferred-deeplink request is in flight; let it land before the test goes on.
        for (int i = 0; i < 250 && !server.received().toString().contains("/v1/deferred-deeplink/"); i++) {
            pause();
        }
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static List<String> unity() {
        List<String> messages = new ArrayList<String>();
        // Keeps every message in log order, duplicates included, which lets tests count repeats.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    static void awaitUnity(String message) {
        // Polls up to 250 times; the final assertion prints all Unity messages when the wanted one
        // never came.
        for (int i = 0; i < 250 && !unity().contains(message); i++) {
            pause();
        }
        assertTrue(unity().toString(), unity().contains(message));
    }

    protected static void pause() {
        idle();
        try {
            // The sleep lets background threads run; the idle on each side flushes main-looper
            // work posted before and during it.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Interruption is rethrown unchecked so callers need no throws clause for it.
            throw new RuntimeException(e);
        }
        idle();
    }

    /** Ends the session, so the queue is uploaded, and waits for the upload holding eventName. */
    protected static JSONObject uploadedEvent(String eventName) throws Exception {
        AbxUnityPlugin.endSession();
        return awaitEvent(eventName);
    }

    static JSONObject awaitEvent(String eventName) throws Exception {
        for (int i = 0; i < 250; i++) {
            idle();
            // Scans every upload so far in order and returns the first event with that name.
            for (JSONObject upload : uploads("/v1/events")) {
                JSONArray evts = upload.getJSONArray("evts");
                for (int j = 0; j < evts.length(); j++) {
                    if (evts.getJSONObject(j).getString("event_name").equals(eventName)) {
                        JSONObject event = evts.getJSONObject(j);
                        // The upload's common block is copied into the returned event, so tests
                        // read event and shared params from one object.
                        event.put("common", upload.getJSONObject("common"));
                        return event;
                    }
                }
            }
            pause();
        }
        // After 250 rounds the error lists everything the server received.
        throw new AssertionError("no upload of " + eventName + " in " + server.received());
    }

    /**
     * Names across all event uploads, in upload order and then array order; callers compare the
     * whole list to check order and dropped events.
     */
    static List<String> uploadedNames() throws Exception {
        List<String> names = new ArrayList<String>();
        for (JSONObject upload : uploads("/v1/events")) {
            JSONArray evts = upload.getJSONArray("evts");
            for (int j = 0; j < evts.length(); j++) {
                names.add(evts.getJSONObject(j).getString("event_name"));
            }
        }
        return names;
    }

    protected static List<JSONObject> uploads(String path) throws Exception {
        List<JSONObject> bodies = new ArrayList<JSONObject>();
        for (String received : server.received()) {
            // Matching the path plus a space keeps "/v1/events" from also taking a longer path
            // that starts with it; substring then drops path and space, so "/v1/gdpr {…}" yields
            // the body from index 9.
            if (received.startsWith(path + " ")) {
                bodies.add(new JSONObject(received.substring(path.length() + 1)));
            }
        }
        return bodies;
    }
}
