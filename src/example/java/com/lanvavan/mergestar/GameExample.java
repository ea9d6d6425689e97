/*
 * Runs under Robolectric as one JUnit test that plays the host side. It starts a local
 * AdbrixServer and launches AbxUnityPlugin as an activity from a deep-link VIEW intent. It then
 * calls the AbxUnityPlugin, AdApi, DorlaViaPlugin and MainPlugin entry points in the order a game
 * script would. Between steps, settle() pumps the main looper so work posted by the plug-ins gets
 * to run. At the end the test prints the intent started by the fan-page call and the log lines
 * tagged Unity.
 */
package com.lanvavan.mergestar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ad.AdApi;
import com.dorlavia.unity.plugin.DorlaViaPlugin;
import com.igaworks.v2.core.unity.AbxUnityPlugin;
import com.lanvavan.gamesdk.MainPlugin;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;

import stubs.adbrix.AdbrixServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays Unity's part and no more. Android launches the game's activity with a deep
 * link, then the game's scripts call each plug-in, with the adbrix stand-in server up. Prints what
 * Unity gets and what the server receives. Run: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void play() throws Exception {
        AdbrixServer server = new AdbrixServer("mergestar://deferred/welcome");
        // Published as the abx.server system property before the activity is built or any plug-in
        // is called; server.stop() at the end shuts the server down.
        System.setProperty("abx.server", server.url());

        Activity game = Robolectric.buildActivity(AbxUnityPlugin.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mergestar://stage/3"))).setup().get();
        AbxUnityPlugin.SetCallbackHandler("GameRoot");
        AbxUnityPlugin.SetAdBrixDeeplinkDelegate();
        AbxUnityPlugin.login("player-1");
        AbxUnityPlugin.gameStageCleared("1-3", "{\"stars\":3}");
        // The product list goes across as one JSON array string, the form a game script can pass,
        // here holding a single item.
        AbxUnityPlugin.commonPurchase("order-1", "[{\"productId\":\"gems-100\",\"productName\":\"100 gems\","
                + "\"price\":\"1.99\",\"discount\":0,\"quantity\":1,\"currency\":\"USD\",\"category\":\"Shop.Gems\","
                + "\"extra_attrs\":{}}]", 0, 0, "CreditCard");
        AbxUnityPlugin.setPushEnable(true);
        AbxUnityPlugin.endSession();

        // The listener only prints, so each ad callback that reaches it shows in the output with
        // its placement id and, on finish, its state.
        AdApi.initAd(game, new IUnityAdsListener() {
            public void onUnityAdsReady(String id) { System.out.println("game's ad listener: ready " + id); }
            public void onUnityAdsStart(String id) { System.out.println("game's ad listener: start " + id); }
            public void onUnityAdsFinish(String id, UnityAds.FinishState state) {
                System.out.println("game's ad listener: " + state + " " + id);
            }
        });
        // Gives ad initialization 500 ms of looper pumping before showVideo asks for an ad.
        settle(500);
        AdApi.showVideo();

        DorlaViaPlugin.setGameID("G1");
        DorlaViaPlugin.setGameNickname("Nick");
        DorlaViaPlugin.OpenForum();
        DorlaViaPlugin.AdvertisingID();

        // instance() is typed as Object here, so its methods are reached by name through call();
        // setContext is called first with UnityPlayer.currentActivity, ahead of the toast and
        // fan-page calls.
        Object fanPages = MainPlugin.instance();
        call(fanPages, "setContext", UnityPlayer.currentActivity);
        call(fanPages, "ShowToast", "Thanks for playing!");
        call(fanPages, "FacebookFanPage");
        // Waits 1.5 s with the looper pumped so work posted by the toast and fan-page calls runs
        // before the results are read.
        settle(1500);

        // getNextStartedActivity consumes and returns the most recent intent started from the game
        // activity, or null when none was started.
        System.out.println("fan page opened: " + shadowOf(game).getNextStartedActivity().getData());
        // ShadowLog keeps every android.util.Log call; only the entries tagged Unity are printed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity got " + item.msg);
        }
        server.stop();
    }

    /** Unity reaches private methods through reflection. */
    private static void call(Object target, String name, Object... arguments) throws Exception {
        // Looks only at methods declared on the target's own class, not inherited ones, and
        // invokes every one whose name and argument count match, so two same-arity overloads would
        // both run and a name with no match does nothing.
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == arguments.length) {
                // Exceptions thrown by the invoked method arrive wrapped in
                // InvocationTargetException.
                method.setAccessible(true);
                method.invoke(target, arguments);
            }
        }
    }

    private static void settle(long millis) throws InterruptedException {
        // Alternates idling the main looper with real 50 ms sleeps so background threads can make
        // progress; 500 gives ten rounds, and the final idle runs whatever was posted during the
        // last sleep.
        for (long waited = 0; waited < millis; waited += 50) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }
}
