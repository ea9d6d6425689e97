/*
 * Drives HttpRequest and RetryingSender against the local AdbrixServer from AbxTestBase. The
 * server's nextStatuses queue sets the status of each coming answer, and its received list records
 * each request as a path plus a body. Retry tests count the requests that reached the server and
 * read what the callback recorded in outcome. Later tests launch the plugin and follow an invalid
 * app key, the saved user profile and the advertising-ID lookup, polling with pause() because that
 * work runs off the test thread.
 */
package com.igaworks.v2.core.remote.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;

import com.igaworks.v2.core.SdkCore;
import com.igaworks.v2.core.ServerUrls;
import com.igaworks.v2.core.remote.adid.AdvertisingIdClient2;
import com.igaworks.v2.core.unity.AbxTestBase;
import com.igaworks.v2.core.unity.AbxUnityPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransportTest extends AbxTestBase {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the sender's callback in call order, so a test sees both which callback ran and
     * with what data.
     */
    private final List<String> outcome = new ArrayList<String>();
    /**
     * One sender per test instance; settings such as the retry count set in a test stay on it for
     * later sends in the same test.
     */
    private final RetryingSender sender = new RetryingSender(new RetryingSender.Callback() {
        public void onSuccess(String data) { outcome.add("success " + data); }
        public void onFailure() { outcome.add("failure"); }
    }).setTimeout(1);

    private HttpRequest request(int flag) throws Exception {
        // request_datetime starts as "old" so a retry can be shown to carry a newly stamped time.
        JSONObject body = new JSONObject("{\"common\":{\"request_datetime\":\"old\"},\"evts\":[]}");
        return new HttpRequest(context, flag, ServerUrls.eventsUrl, body, 5000);
    }

    @Test
    public void httpRequestPostsJsonAndFlagFalseSendsNothing() throws Exception {
        // With FLAG_FALSE, execute returns code -1 and no request reaches the server.
        HttpResponse.ResponseResult unsent = request(HttpRequest.FLAG_FALSE).execute();
        assertEquals(-1, unsent.code);
        assertTrue(server.received().isEmpty());
        HttpResponse.ResponseResult sent = new HttpRequest(context, HttpRequest.FLAG_TRUE,
                ServerUrls.deeplinkUrl + "/K", new JSONObject("{\"platform\":\"and\"}"), 5000).execute();
        assertEquals(200, sent.code);
        assertEquals(DEFERRED_LINK, sent.body);
        // The server records path and JSON body separated by a space; the path keeps the "/K"
        // suffix after the deferred-deeplink base.
        assertEquals("[/v1/deferred-deeplink/K {\"platform\":\"and\"}]", server.received().toString());
    }

    @Test
    public void retryingSenderRetriesOn404And5xxWithAFreshRequestTime() throws Exception {
        // Two failing statuses are queued; once they are used the server answers normally, so the
        // third attempt succeeds.
        server.nextStatuses.add(404);
        server.nextStatuses.add(500);
        sender.send(request(HttpRequest.FLAG_TRUE));
        // The success data is empty here, which leaves "success " with nothing after it.
        assertEquals("[success ]", outcome.toString());
        assertEquals(3, server.received().size());
        // The third request no longer carries "old", so each retry rebuilds request_datetime.
        assertFalse(server.received().get(2).contains("\"old\""));
    }

    @Test
    public void retryingSenderGivesUpAfterItsRetriesAndNotOn400() throws Exception {
        // Four 503 answers: one first attempt plus three retries use them all, giving four
        // requests and one failure.
        for (int i = 0; i < 4; i++) server.nextStatuses.add(503);
        sender.setMaxRetryTime(3).send(request(HttpRequest.FLAG_TRUE));
        assertEquals("[failure]", outcome.toString());
        assertEquals(4, server.received().size());
        server.received().clear();
        // A 400 is not retried: exactly one request, no second entry in outcome, and
        // SdkCore.invalidAppKey is set.
        server.nextStatuses.add(400);
        sender.send(request(HttpRequest.FLAG_TRUE));
        assertEquals(1, server.received().size());
        assertEquals("[failure]", outcome.toString());
        assertTrue(SdkCore.invalidAppKey);
    }

    @Test
    public void afterAnInvalidAppKeyNothingMoreIsSent() throws Exception {
        launch("mergestar://start");
        server.nextStatuses.add(400);
        AbxUnityPlugin.event("rejected");
        uploadedEvent("rejected");
        // The server has the upload; wait until the sender has read its 400 answer.
        for (int i = 0; i < 250 && !SdkCore.invalidAppKey; i++) pause();
        // With the key marked invalid, neither this event nor ending the session produces another
        // upload; the two pauses give any such upload time to arrive.
        AbxUnityPlugin.event("later");
        AbxUnityPlugin.endSession();
        pause();
        pause();
        assertEquals(1, uploads("/v1/events").size());
    }

    @Test
    public void userProfileIsKeptWithTheSavedProperties() throws Exception {
        launch("mergestar://start");
        AbxUnityPlugin.setUserProperties("vip", true);
        String profile = null;
        // The profile is written to SharedPreferences off the test thread, so it is polled for up
        // to 100 pauses.
        for (int i = 0; i < 100 && profile == null; i++) {
            pause();
            profile = context.getSharedPreferences("abx_storage", Context.MODE_PRIVATE)
                    .getString("abx:userProfile:serverReflection", null);
        }
        assertEquals(true, new JSONObject(profile).getJSONObject("user_properties").getBoolean("vip"));
    }

    @Test
    public void advertisingIdComesFromThePlayServicesBinderOffTheMainThread() throws Exception {
        // cachedInfo is static; it is cleared by reflection so an earlier lookup cannot answer
        // this one.
        Field cached = AdvertisingIdClient2.class.getDeclaredField("cachedInfo");
        cached.setAccessible(true);
        cached.set(null, null);
        // Without the store package or a bound service, the lookup returns null both on this
        // thread and on a background thread.
        assertNull(AdvertisingIdClient2.getAdvertisingIdInfo(context));
        assertNull(inBackground());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Installing the store package and binding the service intent to a Binder lets the lookup
        // reach the identifier service.
        shadowOf(context.getPackageManager()).installPackage(store);
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdIdService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        reply.writeNoException();
                        // Transaction code 1 answers the ID string; every other code answers 0,
                        // which the lookup reads as limit-ad-tracking off.
                        if (code == 1) reply.writeString("ad-id-1");
                        else reply.writeInt(0);
                        return true;
                    }
                });
        AdvertisingIdClient2.AdvertisingIdInfo info = inBackground();
        // Cleared again so the cached ID does not carry into other tests that share the static.
        cached.set(null, null);
        assertEquals("ad-id-1", info.getAdvertisingId());
        assertFalse(info.isLimitAdTracking());
    }

    private AdvertisingIdClient2.AdvertisingIdInfo inBackground() throws Exception {
        // The one-element array lets the anonymous thread hand its result back.
        final AdvertisingIdClient2.AdvertisingIdInfo[] result = new AdvertisingIdClient2.AdvertisingIdInfo[1];
        Thread thread = new Thread() {
            public void run() {
                result[0] = AdvertisingIdClient2.getAdvertisingIdInfo(context);
            }
        };
        thread.start();
        // Waits up to 200 pauses; each pause idles the main looper, so main-looper work the lookup
        // waits on can run. A thread still alive after that leaves null as the result.
        for (int i = 0; i < 200 && thread.isAlive(); i++) pause();
        return result[0];
    }
}
