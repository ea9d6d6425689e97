package com.dorlavia.unity.plugin;

import android.app.Activity;
import android.webkit.WebChromeClient;

/** The dialog's chrome client; the web view's default chrome behaviour is all that it needs. */
public class DorlaViaWebViewChromeClient extends WebChromeClient {
    private final Activity activity;
    private final DorlaViaWebViewDialog dialog;

    public DorlaViaWebViewChromeClient(Activity activity, DorlaViaWebViewDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
