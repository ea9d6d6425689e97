package com.ad.advungle;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ad.AdApi;
import com.ad.Logger;
import com.unity3d.ads.UnityAds;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;

/**
 * Singleton in FacebookMgr's shape: the Activity from the first getInstance call is kept.
 */
public class VungleMgr {
	private RewardedAd rewardedAd;
	private String vunglePlacementId = "YOUR_VUNGLE_PLACEMENT_ID";
	private static final int MSG_LOAD_VIDEO = 5;

	private static VungleMgr _instance = null;
	private Activity mActivity = null;

	RewardedAdListener videoAdListener = new RewardedAdListener() {

		@Override
		public void onAdLoaded(String placementId) {
			Logger.d("vungle onAdLoaded:" + placementId);
		}

		@Override
		public void onAdStart(String placementId) {
			Logger.d("vungle onAdStart:" + placementId);
			if (AdApi.mCallback != null) {
				AdApi.mCallback.onUnityAdsStart("rewardedVideo");
			}
		}

		@Override
		public void onAdEnd(String placementId, boolean completed) {
			Logger.d("vungle onAdEnd:" + placementId + " completed:" + completed);
			// Reloads at once so the next show has an ad.
			GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
			if (AdApi.mCallback != null) {
				AdApi.mCallback.onUnityAdsFinish("rewardedVideo",
						completed ? UnityAds.FinishState.COMPLETED : UnityAds.FinishState.SKIPPED);
			}
		}

		@Override
		public void onError(String placementId, int errorCode) {
			Logger.d("vungle onError:" + errorCode);
			// Retry loading after a minute on a load error
			GetHandler().sendEmptyMessageDelayed(MSG_LOAD_VIDEO, 60000);
		}
	};

	private VungleMgr(Activity activity) {
		mActivity = activity;
	}

	public static VungleMgr getInstance(Activity activity) {
		if (_instance == null) {
			_instance = new VungleMgr(activity);
		}
		return _instance;
	}

	private Handler mHandler = null;
	private Handler GetHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void dispatchMessage(Message msg) {
					if (msg.what == MSG_LOAD_VIDEO) {
						InitVideo();
					}
					super.dispatchMessage(msg);
				}
			};
		}
		return mHandler;
	}

	/** Starts a load; a new ad object replaces the previous one. */
	public void InitVideo() {
		rewardedAd = new RewardedAd(mActivity, vunglePlacementId);
		rewardedAd.setAdListener(videoAdListener);
		rewardedAd.load();
	}

	/** Side effect: a call that finds no loaded ad queues another request. */
	public boolean CanPlay() {
		if (rewardedAd != null && rewardedAd.canPlayAd()) {
			return true;
		}
		Logger.d("vungle onload_again:");
		GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
		return false;
	}

	/** Does nothing when no ad is loaded. */
	public void ShowVideo() {
		if (rewardedAd != null && rewardedAd.canPlayAd()) {
			rewardedAd.play();
		}
	}
}
