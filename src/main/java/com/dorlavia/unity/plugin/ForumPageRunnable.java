/*
 * Runnable that, when run, builds a forum dialog for the given activity, opens it on the supplied
 * url and shows it; the caller posts it to the UI thread.
 */
package com.dorlavia.unity.plugin;

import android.app.Activity;

final class ForumPageRunnable implements Runnable {
    final Activity activity;
    final String url;

    ForumPageRunnable(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        final DorlaViaWebViewDialog dialog = new DorlaViaWebViewDialog(activity);
        dialog.setPage("forum", url);
        if(dialog.isShowing() == false)
            dialog.show();
    }
}
