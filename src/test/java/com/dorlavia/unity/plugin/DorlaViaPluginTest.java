/*
 * Robolectric tests of DorlaViaPlugin, which opens a dialog with a web view over a Unity activity
 * and posts the game's fields to a chosen page. PostingWebViewShadow, installed through @Config,
 * records the address and body of the last postUrl, so each test reads what the dialog sent. The
 * qualifiers fix a 360 by 640 dp screen at xxhdpi (three pixels per dp, so 1080 by 1920 px), which
 * makes the dialog's sizes predictable. Before each test, gameStarts sets the game fields and
 * clears the help extras, because both are static and would carry over between tests.
 */
package com.dorlavia.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebViewShadow.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class DorlaViaPluginTest {
    private Activity activity;

    @Before
    public void gameStarts() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Static, so extras set by one test would otherwise reach the next.
        DorlaViaPlugin._helpOptional.clear();
        DorlaViaPlugin.setGameID("G1");
        DorlaViaPlugin.setGameUUID("U1");
        DorlaViaPlugin.setGameNickname("Nick");
        DorlaViaPlugin.setGameLanguage("ko");
        DorlaViaPlugin.setVersionCode("7");
        DorlaViaPlugin.setAccessToken("T");
        DorlaViaPlugin.setSecretKey("S");
        DorlaViaPlugin.setServiceKey("K");
    }

    private static DorlaViaWebViewDialog shownDialog() {
        // The dialog appears through a task posted to the main looper, so the looper runs before
        // the check.
        ShadowLooper.idleMainLooper();
        DorlaViaWebViewDialog dialog = (DorlaViaWebViewDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static PostingWebViewShadow web(DorlaViaWebViewDialog dialog) {
        return Shadow.extract(webView(dialog));
    }

    private static WebView webView(DorlaViaWebViewDialog dialog) {
        // Child 0 is the progress bar, and child 1 is the web view.
        return (WebView) dialog.webViewFrame.getChildAt(1);
    }

    @Test
    public void openHomePostsTheDefaultFieldsToTheBanner() {
        DorlaViaPlugin.OpenHome();
        PostingWebViewShadow web = web(shownDialog());
        assertEquals("https://service.example/G1/banner", web.postedUrl);
        assertTrue(web.postedBody, web.postedBody.startsWith(
                "mode=inapp&uuid=U1&nickname=Nick&language=ko&version=7&platform=AOS&device_country="));
        // The SDK level here is the one the test runs under.
        assertTrue(web.postedBody.contains("&device_version_sdk=35"));
    }

    @Test
    public void openForumAndOpenForumViewShowTheForum() {
        DorlaViaPlugin.OpenForum();
        assertEquals("https://boards.example/G1", web(shownDialog()).postedUrl);
        // Posts to the exact address given, with the same default fields.
        DorlaViaPlugin.OpenForumView("https://boards.example/G1/thread/42");
        PostingWebViewShadow web = web(shownDialog());
        assertEquals("https://boards.example/G1/thread/42", web.postedUrl);
        assertTrue(web.postedBody.startsWith("mode=inapp&uuid=U1"));
    }

    @Test
    public void openHelpSendsTheHelpFieldsEncodedOnce() {
        DorlaViaPlugin.setHelpOptional("topic", "a b&c");
        DorlaViaPlugin.OpenHelp();
        PostingWebViewShadow web = web(shownDialog());
        assertEquals("https://boards.example/G1/help/inquiry_new", web.postedUrl);
        // Encoded once: space becomes + and & becomes %26. Encoding twice would have given %2B and
        // %2526.
        assertTrue(web.postedBody, web.postedBody.endsWith("&topic=a+b%26c"));
    }

    @Test
    public void openScreenshotPostsTheImageOnce() throws Exception {
        Bitmap shot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 4 by 4 bitmap compressed to JPEG gives a small, valid image.
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        DorlaViaPlugin.OpenScreenshot(jpeg.toByteArray());
        DorlaViaWebViewDialog dialog = shownDialog();
        PostingWebViewShadow web = web(dialog);
        assertEquals("https://boards.example/G1/forum/thread_new", web.postedUrl);
        // The +7 skips over the text "&image=" itself.
        String image = web.postedBody.substring(web.postedBody.indexOf("&image=") + 7);
        assertTrue(image.startsWith(URLEncoder.encode("data:image/jpeg;base64,", "UTF-8")));
        // After the page changes, the last post no longer carries the image, so it goes only with
        // the first one.
        dialog.setPage("screenshot");
        assertFalse(web.postedBody.contains("&image="));
    }

    @Test
    public void dialogIsSizedByPrepareWindowAndClosesThroughTheFallbackButton() throws Exception {
        DorlaViaPlugin.OpenForum();
        DorlaViaWebViewDialog dialog = shownDialog();
        // 54 is half of 1080 − 972, and 98 is half of 1920 − 1723, rounded down.
        assertEquals(972, dialog.screenWidth);
        assertEquals(1723, dialog.screenHeight);
        assertEquals(54, dialog.marginX);
        assertEquals(98, dialog.marginY);
        // No network here: both images fail, and only the close button appears, with the embedded image.
        for (int i = 0; i < 100 && dialog.bottomFrame.getChildCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, dialog.bottomFrame.getChildCount());
        ImageButton close = (ImageButton) dialog.bottomFrame.getChildAt(0);
        assertNotNull(close.getDrawable());
        close.performClick();
        // The page is blanked before the dialog closes.
        assertEquals("about:blank", web(dialog).getLastLoadedUrl());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void webViewClientShowsProgressAndTheErrorPage() {
        DorlaViaPlugin.OpenHome();
        DorlaViaWebViewDialog dialog = shownDialog();
        WebView webView = webView(dialog);
        ProgressBar progress = (ProgressBar) dialog.webViewFrame.getChildAt(0);
        DorlaViaWebViewClient client = (DorlaViaWebViewClient) web(dialog).getWebViewClient();
        assertNotNull(web(dialog).getWebChromeClient());
        client.onPageStarted(webView, "https://service.example/G1/banner", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(webView, "https://service.example/G1/banner");
        assertEquals(View.INVISIBLE, progress.getVisibility());

        // An error outside the main frame leaves the page unchanged; a main-frame error loads
        // HTML_ERROR, and the toast appears only when there is no network.
        client.onReceivedError(webView, request(false), null);
        assertEquals(null, web(dialog).getLastLoadDataWithBaseURL());
        client.onReceivedError(webView, request(true), null);
        assertEquals(DorlaViaConfigure.HTML_ERROR, web(dialog).getLastLoadDataWithBaseURL().data);
        assertEquals(null, ShadowToast.getLatestToast());
        // A null active network means offline.
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        client.onReceivedError(webView, request(true), null);
        assertEquals(DorlaViaConfigure.HTML_ERROR, web(dialog).getLastLoadDataWithBaseURL().data);
        assertEquals(DorlaViaConfigure.INFO_MSG_INTERNET, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Only isForMainFrame affects the checks; the other answers are fixed values.
     */
    private static WebResourceRequest request(final boolean mainFrame) {
        return new WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse("https://service.example"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "POST"; }
            public java.util.Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void advertisingIdReachesUnityTheSameEachTime() throws Exception {
        DorlaViaPlugin.AdvertisingID();
        // Called twice; the loop below waits up to 5 s for both replies.
        DorlaViaPlugin.AdvertisingID();
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < 100 && ids.size() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            ids.clear();
            // Messages sent to Unity are read back from the log under the tag "Unity".
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                if (item.msg.startsWith("DorlaVia.OnADID: ")) ids.add(item.msg);
            }
        }
        assertEquals(2, ids.size());
        // 36 characters of lowercase hex digits and dashes, the length and form of a UUID.
        assertTrue(ids.get(0).matches("DorlaVia.OnADID: [0-9a-f-]{36}"));
        // Both calls must report the same id.
        assertEquals(ids.get(0), ids.get(1));
    }
}
