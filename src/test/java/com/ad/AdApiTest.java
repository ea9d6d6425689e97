/*
 * Robolectric tests of AdApi, which shows rewarded videos from the Facebook, Vungle and Unity ad
 * networks and reports to the game's IUnityAdsListener. Each callback is saved as text in heard,
 * so a test compares the exact sequence of ready, start and finish reports. Before each test,
 * freshGame resets the plug-in's static fields through reflection and clears the networks' static
 * switches, because statics outlive a single test. Work on other threads is awaited with real
 * sleeps, and tasks posted to the main looper, including delayed ones, are run with ShadowLooper.
 */
package com.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.ad.adfacebook.FacebookMgr;
import com.ad.advungle.VungleMgr;
import com.facebook.FacebookSdk;
import com.facebook.ads.RewardedVideoAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.ads.UnityAdsImplementation;
import com.vungle.ads.RewardedAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdApiTest {
    /**
     * Entries take the form "ready id", "start id" or "STATE id"; for example, a completed finish
     * gives "COMPLETED rewardedVideo".
     */
    private final List<String> heard = new ArrayList<String>();
    private final IUnityAdsListener game = new IUnityAdsListener() {
        public void onUnityAdsReady(String id) { heard.add("ready " + id); }
        public void onUnityAdsStart(String id) { heard.add("start " + id); }
        public void onUnityAdsFinish(String id, UnityAds.FinishState state) { heard.add(state + " " + id); }
    };
    private Activity activity;

    /**
     * Sets a static, possibly private, field; the null target works because the field is static.
     */
    static void set(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The plug-in's state is static; each test starts as a fresh game would. */
    @Before
    public void freshGame() throws Exception {
        set(FacebookMgr.class, "_instance", null);
        set(VungleMgr.class, "_instance", null);
        set(AdApi.class, "mHandler", null);
        set(AdApi.class, "isShowAd", false);
        set(AdApi.class, "lastShowFb", false);
        set(AdApi.class, "lastShowVungle", false);
        // Zero error codes let both loads succeed, and Unity starts with nothing ready.
        RewardedVideoAd.loadErrorCode = 0;
        RewardedAd.loadErrorCode = 0;
        UnityAdsImplementation.ready = false;
        // The logger stays open so that log assertions can see its output.
        Logger.openLog = true;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void initAndLoadBoth() throws Exception {
        AdApi.initAd(activity, game);
        ShadowLooper.idleMainLooper();
        // Real time, not looper time: 5.5 s covers both loads, including Vungle's, which
        // initAdStartsFlurryAndFacebookThenVungle checks only after more than five seconds.
        Thread.sleep(5500);
        ShadowLooper.idleMainLooper();
        // Cleared so each test sees only what happens after loading.
        heard.clear();
    }

    private void showVideo() throws Exception {
        set(AdApi.class, "isShowAd", false);
        AdApi.showVideo();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void initAdStartsFlurryAndFacebookThenVungle() throws Exception {
        AdApi.initAd(activity, game);
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(logged("FlurryHelper", "flurryApiKey:YOUR_FLURRY_API_KEY"));
        assertEquals("YOUR_FB_APP_ID", FacebookSdk.getApplicationId());
        // After 300 ms only Facebook has reported ready; Vungle is checked later.
        assertEquals("[ready rewardedVideo]", heard.toString());
        assertTrue(FacebookMgr.getInstance(activity).CanPlay());
        Thread.sleep(5200);
        ShadowLooper.idleMainLooper();
        assertTrue(VungleMgr.getInstance(activity).CanPlay());
    }

    @Test
    public void showVideoRotatesFacebookVungleAndUnity() throws Exception {
        initAndLoadBoth();
        // Unity is ready too, which shows it is not picked while Facebook or Vungle can play.
        UnityAdsImplementation.ready = true;
        showVideo();
        // Facebook plays and completes, then reloads and reports ready again.
        assertEquals("[start rewardedVideo, COMPLETED rewardedVideo, ready rewardedVideo]", heard.toString());
        heard.clear();
        // After Facebook, Vungle goes next although Facebook has reloaded.
        showVideo();
        // The Vungle show reports no ready afterward, and Unity's ad is left unused.
        assertEquals("[start rewardedVideo, COMPLETED rewardedVideo]", heard.toString());
        assertTrue(UnityAdsImplementation.ready);
        // After Vungle, Facebook goes first again.
        heard.clear();
        showVideo();
        assertEquals("[start rewardedVideo, COMPLETED rewardedVideo, ready rewardedVideo]", heard.toString());
    }

    @Test
    public void afterVungleUnityGoesBeforeVungleWhenFacebookIsNotReady() throws Exception {
        // Error 3001 makes the Facebook load fail, and per
        // unlistedLoadErrorIsNotRetriedButVungleErrorsAre it is not retried.
        RewardedVideoAd.loadErrorCode = 3001;
        initAndLoadBoth();
        set(AdApi.class, "lastShowVungle", true);
        UnityAdsImplementation.ready = true;
        showVideo();
        // Unity was chosen: its ready flag is used up, and it reports nothing through this
        // listener.
        assertFalse(UnityAdsImplementation.ready);
        assertTrue(heard.isEmpty());
        // After Unity, Vungle goes before Unity.
        UnityAdsImplementation.ready = true;
        showVideo();
        assertEquals("[start rewardedVideo, COMPLETED rewardedVideo]", heard.toString());
        assertTrue(UnityAdsImplementation.ready);
    }

    @Test
    public void probesWhileTheFacebookAdLoadsLeaveTheLoadToFinish() {
        // Set directly because initAd is not called here.
        AdApi.mCallback = game;
        FacebookMgr facebook = FacebookMgr.getInstance(activity);
        facebook.InitVideo();
        assertFalse(facebook.CanPlay());
        // A second probe while loading still answers false without disturbing the load; only one
        // ready arrives once the looper runs.
        assertFalse(facebook.CanPlay());
        ShadowLooper.idleMainLooper();
        assertEquals("[ready rewardedVideo]", heard.toString());
        assertTrue(facebook.CanPlay());
    }

    @Test
    public void nothingReadyGivesSkippedAndASecondCallWithinTwoSecondsDoesNothing() throws Exception {
        AdApi.initAd(activity, game);
        heard.clear();
        // The looper never ran, so nothing is loaded; the second call comes within two seconds and
        // adds nothing.
        AdApi.showVideo();
        AdApi.showVideo();
        assertEquals("[SKIPPED rewardedVideo]", heard.toString());
    }

    @Test
    public void listedLoadErrorsRetryAfterAMinuteAnd2001ReportsSkipped() throws Exception {
        RewardedVideoAd.loadErrorCode = 2001;
        AdApi.initAd(activity, game);
        ShadowLooper.idleMainLooper();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // Error 2001 is passed on to the game as SKIPPED.
        assertEquals("[SKIPPED rewardedVideo]", heard.toString());
        RewardedVideoAd.loadErrorCode = 0;
        // Nothing reloads after 59 s, but it does after 61 s, so the retry delay falls between
        // them.
        ShadowLooper.idleMainLooper(59, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(heard.contains("ready rewardedVideo"));
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(heard.contains("ready rewardedVideo"));
    }

    @Test
    public void unlistedLoadErrorIsNotRetriedButVungleErrorsAre() throws Exception {
        // 3001 is not a Facebook error that gets retried, while Vungle's error 1 is retried.
        RewardedVideoAd.loadErrorCode = 3001;
        RewardedAd.loadErrorCode = 1;
        initAndLoadBoth();
        RewardedVideoAd.loadErrorCode = 0;
        RewardedAd.loadErrorCode = 0;
        // 61 s of looper time covers the one-minute retry.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(heard.contains("ready rewardedVideo"));
        VungleMgr vungle = VungleMgr.getInstance(activity);
        assertTrue(vungle.CanPlay());
    }

    @Test
    public void homeKeyReportsSkippedUntilTheReceiverIsUnregistered() throws Exception {
        initAndLoadBoth();
        // Only the "homekey" reason reports SKIPPED; "recentapps" is ignored.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        ShadowLooper.idleMainLooper();
        assertTrue(heard.isEmpty());
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        assertEquals("[SKIPPED rewardedVideo]", heard.toString());
        FacebookMgr.getInstance(activity).unregisterHomeKeyReceiver(activity);
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        // Still the single entry from before, so the unregistered receiver no longer reports.
        assertEquals(1, heard.size());
    }

    @Test
    public void isInstallDropsTextFromTheAmpersand() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.store";
        shadowOf(activity.getPackageManager()).installPackage(info);
        FacebookMgr mgr = FacebookMgr.getInstance(activity);
        // Text from the first ampersand on is dropped before the lookup; in the third case that
        // leaves "com.example.other", which is not installed.
        assertTrue(mgr.isInstall(activity, "com.example.store&referrer=game"));
        assertTrue(mgr.isInstall(activity, "com.example.store"));
        assertFalse(mgr.isInstall(activity, "com.example.other&com.example.store"));
    }

    @Test
    public void loggerLogsOnlyWhileOpenAndSkipsMessagelessExceptions() {
        ShadowLog.clear();
        // An exception with no message logs nothing.
        Logger.printStackTrace(new RuntimeException());
        assertTrue(ShadowLog.getLogsForTag("Logger").isEmpty());
        Logger.printStackTrace(new RuntimeException("boom"));
        assertEquals("boom", ShadowLog.getLogsForTag("Logger").get(0).msg);
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("Logger").get(0).type);
        Logger.openLog = false;
        Logger.i("quiet");
        // The two entries come from the "boom" report; the closed logger adds none for "quiet".
        assertEquals(2, ShadowLog.getLogsForTag("Logger").size());
    }

    /**
     * Needs an exact match on both tag and message.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) return true;
        }
        return false;
    }
}
