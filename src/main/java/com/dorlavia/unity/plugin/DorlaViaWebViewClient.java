/*
 * Drives the dialog's progress bar from the page lifecycle and replaces a failed main page with
 * DorlaViaConfigure.HTML_ERROR. The dialog passed in is used only to supply the owner activity for
 * Util's connectivity check.
 */
package com.dorlavia.unity.plugin;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorlavia.unity.plugin.common.Util;

/**
 * Shows the progress bar while a page loads. A failed main-frame load shows HTML_ERROR, with a
 * toast when the device is offline.
 */
public class DorlaViaWebViewClient extends WebViewClient {
    private final DorlaViaWebViewDialog dialog;
    private final ProgressBar progressBar;

    public DorlaViaWebViewClient(DorlaViaWebViewDialog dialog, ProgressBar progressBar) {
        this.dialog = dialog;
        this.progressBar = progressBar;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors from images, scripts and other subresources are ignored, so one broken asset does
        // not replace the whole page.
        if (!request.isForMainFrame()) return;
        if (!Util.isInternetState(dialog.getOwnerActivity())) {
            Toast.makeText(view.getContext(), DorlaViaConfigure.INFO_MSG_INTERNET, Toast.LENGTH_LONG).show();
        }
        // Loaded as data with a null base URL in place of the failed page; the long toast before
        // it appears only when Util reports no connection.
        view.loadDataWithBaseURL(null, DorlaViaConfigure.HTML_ERROR, "text/html", "UTF-8", null);
    }
}
