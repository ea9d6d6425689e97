package com.dorlavia.unity.plugin;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's web view keeps no POST; this one keeps the last address and body. */
@Implements(WebView.class)
public class PostingWebViewShadow extends ShadowWebView {
    String postedUrl;
    String postedBody;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedBody = new String(postData);
    }
}
