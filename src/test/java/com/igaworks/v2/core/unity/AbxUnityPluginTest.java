/*
 * Exercises AbxUnityPlugin's static Unity-facing calls end to end. Each test launches the game
 * activity, calls plugin methods as Unity would, and checks the messages sent back to Unity
 * objects and the JSON the server receives. Events are queued until the session ends or a count or
 * time interval is reached, so most tests end the session through uploadedEvent, then find further
 * events with awaitEvent and check the full order with uploadedNames. Malformed extras, unknown
 * channel names, null arguments and invalid products show whether a call is dropped, sent anyway
 * or mapped to a fallback code.
 */
package com.igaworks.v2.core.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.igaworks.v2.core.SdkCore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AbxUnityPluginTest extends AbxTestBase {
    /**
     * A millisecond timestamp, and the UTC text with milliseconds that event_datetime must carry
     * when a call passes it.
     */
    static final long TIME = 1700000000000L;
    static final String TIME_TEXT = "2023-11-14T22:13:20.000Z";

    @Test
    public void launchAndNewIntentInitialiseFromTheManifestAndForwardTheDeepLink() {
        launch("mergestar://stage/3");
        // With no key given from Unity, the app key comes from the manifest meta-data.
        assertEquals("YOUR_ADBRIX_APP_KEY", SdkCore.appKey);
        // The launching intent's URI goes to Unity as DidReceiveDeeplink on the default
        // AOS-SampleObject.
        assertTrue(unity().contains("AOS-SampleObject.DidReceiveDeeplink: mergestar://stage/3"));
        game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mergestar://shop")));
        // A new intent reaches Unity only after the main looper runs.
        idle();
        assertTrue(unity().contains("AOS-SampleObject.DidReceiveDeeplink: mergestar://shop"));
    }

    @Test
    public void missingManifestKeyStopsTheLaunchBeforeTheDeepLink() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Removing AdBrixRmSecretKey from the app's manifest meta-data makes activity setup throw.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("AdBrixRmSecretKey");
        try {
            Robolectric.buildActivity(AbxUnityPlugin.class, new Intent(Intent.ACTION_VIEW, Uri.parse("mergestar://x"))).setup();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("Are meta-data tags in application tag"));
        }
        idle();
        // The failure comes before the deep link would be forwarded, so Unity gets no
        // DidReceiveDeeplink.
        assertFalse(unity().toString().contains("DidReceiveDeeplink"));
    }

    @Test
    public void deferredDeepLinkReachesTheCallbackObjectOnce() {
        launch("mergestar://start");
        // Later callbacks go to GameRoot instead of AOS-SampleObject.
        AbxUnityPlugin.SetCallbackHandler("GameRoot");
        AbxUnityPlugin.SetAdBrixDeeplinkDelegate();
        awaitUnity("GameRoot.DidReceiveDeferredDeeplink: " + DEFERRED_LINK);
        // Calling the delegate again delivers nothing new: the link reaches Unity exactly once.
        AbxUnityPlugin.SetAdBrixDeeplinkDelegate();
        idle();
        assertEquals(1, Collections.frequency(unity(), "GameRoot.DidReceiveDeferredDeeplink: " + DEFERRED_LINK));
        // The only request is the install's deferred-deeplink call made at launch, addressed by
        // app key.
        assertEquals(1, server.received().size());
        assertTrue(server.received().get(0).startsWith("/v1/deferred-deeplink/YOUR_ADBRIX_APP_KEY {"));
        // A second launch of the same install asks no more.
        launch("mergestar://again");
        pause();
        assertEquals(1, server.received().size());
    }

    @Test
    public void anInstallFirstStartedOfflineAsksForItsDeferredDeepLinkOnceOnline() {
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Offline at first start, the SDK still initialises but sends no deferred-deeplink
        // request.
        shadowOf(network).setActiveNetworkInfo(null);
        Robolectric.buildActivity(AbxUnityPlugin.class, new Intent(Intent.ACTION_VIEW, Uri.parse("mergestar://start"))).setup();
        awaitUnity("AOS-SampleObject.sdkInitializeSuccess: true");
        assertTrue(server.received().isEmpty());
        shadowOf(network).setActiveNetworkInfo(online);
        // Back online, the next launch of the same install makes the request, which launch()
        // itself waits for.
        launch("mergestar://again");
        AbxUnityPlugin.SetCallbackHandler("GameRoot");
        AbxUnityPlugin.SetAdBrixDeeplinkDelegate();
        awaitUnity("GameRoot.DidReceiveDeferredDeeplink: " + DEFERRED_LINK);
        // One request in all, so the offline launch left no second one behind.
        assertEquals(1, server.received().size());
    }

    @Test
    public void deepLinkOpenAndSessionsAreUploadedAtSessionEnd() throws Exception {
        launch("mergestar://stage/3");
        AbxUnityPlugin.startSession();
        AbxUnityPlugin.deepLinkOpen();
        AbxUnityPlugin.postDeeplinkOpenEvnet();
        // Nothing is uploaded before the session ends, even after the main looper runs.
        idle();
        assertTrue(server.received().toString(), uploads("/v1/events").isEmpty());
        JSONObject open = uploadedEvent("deeplink_open");
        assertEquals("mergestar://stage/3", open.getJSONObject("params").getString("deeplink_url"));
        // Each of the two deeplink-open calls queues its own deeplink_open after session_start;
        // the first one carries the URI the game was launched with.
        assertEquals("[session_start, deeplink_open, deeplink_open]", uploadedNames().toString());
        assertEquals("YOUR_ADBRIX_APP_KEY", open.getJSONObject("common").getString("appkey"));
        assertTrue(open.getJSONObject("common").has("request_datetime"));
    }

    @Test
    public void gdprForgetMeSendsTheErasureAndStopsTracking() throws Exception {
        launch("mergestar://start");
        AbxUnityPlugin.event("before");
        AbxUnityPlugin.gdprForgetMe();
        // The erasure request is sent off the test thread, so it is polled for up to 100 pauses.
        pause();
        for (int i = 0; i < 100 && uploads("/v1/gdpr").isEmpty(); i++) pause();
        JSONObject erasure = uploads("/v1/gdpr").get(0);
        assertEquals("erasure", erasure.getString("subject_request_type"));
        // The app key is nested under extensions, then gdpr.adbrix.io.
        assertEquals("YOUR_ADBRIX_APP_KEY", erasure.getJSONObject("extensions").getJSONObject("gdpr.adbrix.io").getString("appkey"));
        AbxUnityPlugin.event("after");
        AbxUnityPlugin.endSession();
        pause();
        pause();
        // After forget-me no events upload at all, including "before", which was queued earlier.
        assertTrue(uploads("/v1/events").isEmpty());
    }

    @Test
    public void initializeSdkFromUnityUsesTheGivenKey() throws Exception {
        launch("mergestar://start");
        // The key passed from Unity replaces the manifest key for later uploads.
        AbxUnityPlugin.initializeSdk("UNITY_KEY", "UNITY_SECRET");
        AbxUnityPlugin.event("opened");
        assertEquals("UNITY_KEY", uploadedEvent("opened").getJSONObject("common").getString("appkey"));
    }

    @Test
    public void customEventsCarryTheirJsonAndTimeAndMalformedJsonIsDropped() throws Exception {
        launch("mergestar://start");
        // Malformed extras drop a custom event entirely: "bad" never reaches the server.
        AbxUnityPlugin.event("bad", "{not json");
        AbxUnityPlugin.event("plain");
        AbxUnityPlugin.event("timed", TIME);
        AbxUnityPlugin.event("withJson", "{\"gold\":5}");
        AbxUnityPlugin.event("both", "{\"gold\":6}", TIME);
        JSONObject both = uploadedEvent("both");
        assertEquals(6, both.getJSONObject("params").getInt("gold"));
        // With a time given, event_datetime is its UTC text, here TIME_TEXT.
        assertEquals(TIME_TEXT, both.getString("event_datetime"));
        assertEquals(TIME_TEXT, awaitEvent("timed").getString("event_datetime"));
        assertEquals(5, awaitEvent("withJson").getJSONObject("params").getInt("gold"));
        // Upload order follows call order, with "bad" absent.
        assertEquals("[plain, timed, withJson, both]", uploadedNames().toString());
    }

    @Test
    public void loginRecordsTheUserForLaterUploads() throws Exception {
        launch("mergestar://start");
        // The user ID goes both into the login event's params and into the common block of the
        // upload.
        AbxUnityPlugin.login("player-1", TIME);
        JSONObject login = uploadedEvent("login");
        assertEquals("player-1", login.getJSONObject("params").getString("user_id"));
        assertEquals(TIME_TEXT, login.getString("event_datetime"));
        assertEquals("player-1", login.getJSONObject("common").getString("user_id"));
    }

    @Test
    public void queueIsUploadedByCountAndByTime() throws Exception {
        launch("mergestar://start");
        // Uploads once ten events are queued.
        AbxUnityPlugin.setEventUploadCountInterval(10);
        for (int i = 1; i <= 9; i++) AbxUnityPlugin.event("e" + i);
        pause();
        // Nine events are below the count, so nothing is sent.
        assertTrue(uploads("/v1/events").isEmpty());
        AbxUnityPlugin.event("e10");
        awaitEvent("e10");
        // The interval is in seconds here: 29 idle seconds do not trigger the upload, 31 do.
        AbxUnityPlugin.setEventUploadTimeInterval(30);
        AbxUnityPlugin.event("timer");
        idle();
        // idleFor advances the main looper's clock and runs the timers that fall due within that
        // span.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(29));
        pause();
        assertFalse(uploadedNames().contains("timer"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        awaitEvent("timer");
    }

    @Test
    public void logLevelFiltersTheSdkLog() throws Exception {
        launch("mergestar://start");
        // At level 4 an event logs nothing under Adbrix_QA; at 2 its first log line is DEBUG; at 0
        // even a full upload logs nothing.
        AbxUnityPlugin.setLogLevel(4);
        // Cleared after the level change so only the event's own logs are checked.
        ShadowLog.clear();
        AbxUnityPlugin.event("quiet");
        idle();
        assertTrue(ShadowLog.getLogsForTag("Adbrix_QA").isEmpty());
        AbxUnityPlugin.setLogLevel(2);
        AbxUnityPlugin.event("loud");
        idle();
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("Adbrix_QA").get(0).type);
        AbxUnityPlugin.setLogLevel(0);
        ShadowLog.clear();
        AbxUnityPlugin.event("none");
        uploadedEvent("none");
        assertTrue(ShadowLog.getLogsForTag("Adbrix_QA").isEmpty());
    }

    @Test
    public void gameEventsCarryTheirFieldsAndExtras() throws Exception {
        launch("mergestar://start");
        // is_skip comes from the boolean argument, and the extras JSON is merged into the same
        // params.
        AbxUnityPlugin.gameTutorialCompleted(true, "{\"step\":4}", TIME);
        AbxUnityPlugin.gameCharacterCreated("{\"class\":\"mage\"}");
        // Empty extras give params holding only stage_name.
        AbxUnityPlugin.gameStageCleared("1-3", "");
        AbxUnityPlugin.gameLevelAchieved(12, TIME);
        // Malformed extras drop this stage_cleared, so only one appears in the names.
        AbxUnityPlugin.gameStageCleared("1-4", "{oops");
        JSONObject tutorial = uploadedEvent("tutorial_complete");
        assertEquals(true, tutorial.getJSONObject("params").getBoolean("is_skip"));
        assertEquals(4, tutorial.getJSONObject("params").getInt("step"));
        assertEquals(TIME_TEXT, tutorial.getString("event_datetime"));
        assertEquals("mage", awaitEvent("character_created").getJSONObject("params").getString("class"));
        // awaitEvent returns the first stage_cleared, the one for "1-3".
        assertEquals("{\"stage_name\":\"1-3\"}", awaitEvent("stage_cleared").getJSONObject("params").toString());
        assertEquals(12, awaitEvent("level_achieved").getJSONObject("params").getInt("level"));
        assertEquals("[tutorial_complete, character_created, stage_cleared, level_achieved]", uploadedNames().toString());
    }

    @Test
    public void commonEventsMapTheirCodesAndNullsSendNothing() throws Exception {
        launch("mergestar://start");
        // A null channel, or a null new version, sends nothing.
        AbxUnityPlugin.commonSignUp(null);
        AbxUnityPlugin.commonAppUpdate("1.0", null);
        AbxUnityPlugin.commonSignUp("Kakao", "{\"ref\":\"ad\"}");
        AbxUnityPlugin.commonInvite("Line", TIME);
        // An unrecognised channel such as "Pigeon" is sent as "ETC".
        AbxUnityPlugin.commonInvite("Pigeon");
        AbxUnityPlugin.commonAppUpdate("1.0", "1.1");
        AbxUnityPlugin.commonUseCredit("{\"credit\":3}");
        JSONObject signUp = uploadedEvent("sign_up");
        assertEquals("Kakao", signUp.getJSONObject("params").getString("sign_channel"));
        assertEquals("ad", signUp.getJSONObject("params").getString("ref"));
        JSONObject invite = awaitEvent("invite");
        assertEquals("Line", invite.getJSONObject("params").getString("invite_channel"));
        assertEquals(TIME_TEXT, invite.getString("event_datetime"));
        assertEquals("1.1", awaitEvent("app_update").getJSONObject("params").getString("curr_ver"));
        assertEquals(3, awaitEvent("use_credit").getJSONObject("params").getInt("credit"));
        // Two invite events, Line and Pigeon; the null-argument calls add none.
        assertEquals("[sign_up, invite, invite, app_update, use_credit]", uploadedNames().toString());
        assertTrue(server.received().toString().contains("\"invite_channel\":\"ETC\""));
    }

    @Test
    public void purchasesCarryProductsAndMalformedExtrasStillSendOnce() throws Exception {
        launch("mergestar://start");
        // Two products, the second differing only in product ID.
        String products = "[" + CommerceRulesTest.PRODUCT + "," + CommerceRulesTest.PRODUCT.replace("sku-1", "sku-2") + "]";
        // The malformed extras do not stop this purchase; it is still sent once.
        AbxUnityPlugin.commonPurchase("order-1", products, 1.5, 2.5, "CreditCard", "{oops");
        AbxUnityPlugin.commonPurchaseBulk("order-2", products, 0, 0, "Cash", "{\"coupon\":\"X\"}", TIME);
        JSONObject one = uploadedEvent("purchase");
        assertEquals("order-1", one.getJSONObject("params").getString("order_id"));
        // The single purchase keeps one product of the two given.
        assertEquals(1, one.getJSONObject("params").getJSONArray("products").length());
        assertEquals("CreditCard", one.getJSONObject("params").getString("payment_method"));
        assertEquals(2.5, one.getJSONObject("params").getDouble("delivery_charge"), 0);
        // Exactly two purchases: one per call, none repeated because of the bad extras.
        assertEquals("[purchase, purchase]", uploadedNames().toString());
        String bulk = server.received().toString();
        assertTrue(bulk.contains("\"order_id\":\"order-2\""));
        assertTrue(bulk.contains("\"coupon\":\"X\""));
        // The other purchase uses CreditCard, so this ETC comes from the bulk call's "Cash".
        assertTrue(bulk.contains("\"payment_method\":\"ETC\""));
        assertTrue(bulk.contains("sku-2"));
    }

    @Test
    public void pushAndRegistrationReachUnityAndTheCommonParams() throws Exception {
        launch("mergestar://start");
        // Both results come back to Unity on AOS-SampleObject and also reach the common params of
        // later uploads.
        AbxUnityPlugin.setPushEnable(true);
        AbxUnityPlugin.setRegistrationId("token-9");
        awaitUnity("AOS-SampleObject.pushResult: true");
        awaitUnity("AOS-SampleObject.registrationResult: token-9");
        AbxUnityPlugin.event("e");
        JSONObject common = uploadedEvent("e").getJSONObject("common");
        assertTrue(common.getBoolean("push_enable"));
        assertEquals("token-9", common.getString("registration_id"));
    }

    @Test
    public void userDataReachesTheCommonParams() throws Exception {
        launch("mergestar://start");
        AbxUnityPlugin.setAge(31);
        // An unmapped gender code such as 7 is sent as UNKNOWN; code 2 later maps to FEMALE.
        AbxUnityPlugin.setGender(7);
        AbxUnityPlugin.setDeviceId("dev-1");
        AbxUnityPlugin.setLocation(37.5, 127.0);
        // user_properties keeps insertion order and each value's type: string, int, float, double,
        // boolean and a long above the int range.
        AbxUnityPlugin.setUserProperties("name", "Ann");
        AbxUnityPlugin.setUserProperties("level", 3);
        AbxUnityPlugin.setUserProperties("ratio", 0.5f);
        AbxUnityPlugin.setUserProperties("score", 2.25);
        AbxUnityPlugin.setUserProperties("vip", true);
        AbxUnityPlugin.setUserProperties("since", 9000000000L);
        AbxUnityPlugin.event("e1");
        JSONObject common = uploadedEvent("e1").getJSONObject("common");
        assertEquals(31, common.getInt("age"));
        assertEquals("UNKNOWN", common.getString("gender"));
        assertEquals("dev-1", common.getString("device_id"));
        assertEquals(37.5, common.getJSONObject("location").getDouble("lat"), 0);
        assertEquals("{\"name\":\"Ann\",\"level\":3,\"ratio\":0.5,\"score\":2.25,\"vip\":true,\"since\":9000000000}",
                common.getJSONObject("user_properties").toString());

        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(35.1);
        here.setLongitude(129.0);
        // Gives the passive provider a last known location at 35.1, 129.0.
        shadowOf((LocationManager) game.get().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
        AbxUnityPlugin.setGender(2);
        // With listening on, the device's last known location replaces the 37.5 set earlier.
        AbxUnityPlugin.setEnableLocationListening(true);
        AbxUnityPlugin.event("e2");
        common = uploadedEvent("e2").getJSONObject("common");
        assertEquals(35.1, common.getJSONObject("location").getDouble("lat"), 0);
        assertEquals("FEMALE", common.getString("gender"));
    }

    @Test
    public void commerceEventsCarryProductsCategoriesAndChannels() throws Exception {
        launch("mergestar://start");
        String product = "[" + CommerceRulesTest.PRODUCT + "]";
        // Unlike custom events, malformed extras here still send view_home with its time.
        AbxUnityPlugin.commerceViewHome("{oops", TIME);
        // "Food.Fruit" becomes the categories array ["Food","Fruit"], and the page extra lands in
        // params.
        AbxUnityPlugin.commerceCategoryView("Food.Fruit", product, "{\"page\":2}");
        AbxUnityPlugin.commerceProductView(product);
        // commerceListViewBulk uploads as list_view.
        AbxUnityPlugin.commerceListViewBulk(product);
        AbxUnityPlugin.commerceShare("KakaoTalk", product);
        AbxUnityPlugin.commerceAddToCart(product);
        AbxUnityPlugin.commerceAddToWishList(product);
        AbxUnityPlugin.commerceCartView(product);
        AbxUnityPlugin.commerceReviewOrder("o-1", product, 1, 2);
        AbxUnityPlugin.commerceSearch("apple", product);
        AbxUnityPlugin.commerceRefund("o-1", product, 3);
        AbxUnityPlugin.commercePaymentInfoAdded("{\"card\":\"visa\"}", TIME);
        assertEquals(TIME_TEXT, uploadedEvent("view_home").getString("event_datetime"));
        JSONObject category = awaitEvent("category_view").getJSONObject("params");
        assertEquals("[\"Food\",\"Fruit\"]", category.getJSONArray("categories").toString());
        assertEquals(2, category.getInt("page"));
        assertEquals("sku-1", category.getJSONArray("products").getJSONObject(0).getString("product_id"));
        // product_view holds one product object, while category_view holds a products array.
        assertEquals("sku-1", awaitEvent("product_view").getJSONObject("params").getJSONObject("product").getString("product_id"));
        assertEquals("KakaoTalk", awaitEvent("share").getJSONObject("params").getString("sharing_channel"));
        assertEquals("apple", awaitEvent("search").getJSONObject("params").getString("keyword"));
        assertEquals(3, awaitEvent("refund").getJSONObject("params").getDouble("penalty_charge"), 0);
        assertEquals("visa", awaitEvent("payment_info_added").getJSONObject("params").getString("card"));
        // Twelve calls give twelve events, in call order.
        assertEquals("[view_home, category_view, product_view, list_view, share, add_to_cart, add_to_wishlist, "
                + "cart_view, review_order, search, refund, payment_info_added]", uploadedNames().toString());
    }
}
