package com.ad.adfacebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ad.AdApi;
import com.ad.Logger;
import com.unity3d.ads.UnityAds;

/**
 * Registered by FacebookMgr.InitVideo. The home key closes the system dialogs with reason
 * "homekey"; a video left that way counts as SKIPPED.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) return;
		if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
			Logger.i("homekey");
			if (AdApi.mCallback != null) {
				AdApi.mCallback.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED);
			}
		}
	}
}
