/*
 * Static entry points that Unity code calls to configure the plugin and to open web pages in a
 * dialog. Setters store game settings in package-visible static fields, which the dialog code in
 * this package can read for the life of the process. Each Open method posts work to the UI thread
 * of the current Unity activity, where it builds a new DorlaViaWebViewDialog, selects a page and
 * shows it. AdvertisingID looks up the advertising ID on a background thread and sends it back to
 * Unity as a message.
 */
package com.dorlavia.unity.plugin;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class DorlaViaPlugin extends UnityPlayerActivity {
    static final String TAG = "DorlaViaPlugin";

    /**
     * Static, so there is one value per process: a later setter call replaces the earlier one, and
     * no setter checks its argument.
     */
    static String gameID;
    static String secretKey;
    static String serviceKey;
    static String accessToken;
    static String gameNickname;
    static String gameUUID;
    static String versionCode;
    static String gameLanguage = "auto";

    /**
     * Extra help-page values, URL-encoded when stored. A repeated key overwrites the earlier
     * value, and HashMap gives no synchronization across threads.
     */
    static HashMap<String, String> _helpOptional = new HashMap<String, String>();

    public static void AdvertisingID()
    {
        // getAdvertisingIdInfo blocks and may not run on the main thread, so the lookup runs in
        // doInBackground and the result is delivered in onPostExecute on the UI thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity);

                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Any of the three caught failures leaves adInfo null. The call below then throws
                // NullPointerException, which is caught, so Unity receives a null id instead of an
                // error.
                String id = null;

                try { id = adInfo.getId(); }
                catch (NullPointerException e) { e.printStackTrace(); }

                return id;
            }

            @Override
            protected void onPostExecute(String id) {
                // The Unity side needs a GameObject named "DorlaVia" with an OnADID method;
                // renaming either one stops delivery.
                UnityPlayer.UnitySendMessage("DorlaVia", "OnADID", id);
            }
        }.execute();
    }

    public static void OpenForum()
    {
        final Activity activity = UnityPlayer.currentActivity;
        // Dialogs must be built on the UI thread, so the work is posted there; the log call below
        // can run before the dialog appears.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DorlaViaWebViewDialog dialog = new DorlaViaWebViewDialog(activity);
                dialog.setPage("forum");
                if(dialog.isShowing() == false)
                    dialog.show();
            }
        });
        Log.e("Logger","OpenForum");
    }

    public static void OpenForumView(String param)
    {
        // The Unity argument becomes the second setPage argument for the forum page, passed
        // through ForumPageRunnable.
        UnityPlayer.currentActivity.runOnUiThread(new ForumPageRunnable(UnityPlayer.currentActivity, param));
        Log.e("Logger","OpenForumView");
    }

    public static void OpenHelp()
    {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DorlaViaWebViewDialog dialog = new DorlaViaWebViewDialog(activity);
                // Passes the shared map itself, so every entry added through setHelpOptional
                // before this runnable runs is included.
                dialog.setPage("help", _helpOptional);
                if(dialog.isShowing() == false)
                    dialog.show();
            }
        });
        Log.e("Logger","OpenHelp");
    }

    public static void OpenHome()
    {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DorlaViaWebViewDialog dialog = new DorlaViaWebViewDialog(activity);
                dialog.setPage("home");
                if(dialog.isShowing() == false)
                    dialog.show();
            }
        });
        Log.e("Logger","OpenHome");
    }

    public static void OpenScreenshot(final byte data[])
    {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DorlaViaWebViewDialog dialog = new DorlaViaWebViewDialog(activity);
                // decodeByteArray returns null for bytes it cannot decode, so the dialog can
                // receive a null bitmap; a null array throws on the UI thread.
                dialog.setScreenshotImage(BitmapFactory.decodeByteArray(data, 0, data.length));
                dialog.setPage("screenshot");
                if(dialog.isShowing() == false)
                    dialog.show();
            }
        });
        Log.e("Logger","OpenScreenshot");
    }

    public static void setAccessToken(String parameter)
    {
        accessToken = parameter;
    }

    public static void setGameID(String parameter)
    {
        gameID = parameter;
    }

    public static void setGameLanguage(String parameter) { gameLanguage = parameter; }

    public static void setGameNickname(String parameter) { gameNickname = parameter; }

    public static void setGameUUID(String parameter)
    {
        gameUUID = parameter;
    }

    public static void setHelpOptional(String key, String value)
    {
        try {
            // Encodes with form rules, so a value of "a b&c" is stored as "a+b%26c"; if encoding
            // fails, the key is not stored.
            _helpOptional.put(key, URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void setSecretKey(String parameter) { secretKey = parameter; }

    public static void setServiceKey(String parameter) { serviceKey = parameter; }

    public static void setVersionCode(String parameter) { versionCode = parameter; }
}
