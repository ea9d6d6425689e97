/*
 * Keeps one Facebook rewarded video ad, tied to the Activity given on the first getInstance call,
 * and reports its events to AdApi.mCallback as ready, start and finish calls. InitVideo registers
 * the home-key receiver and starts the first load; later loads go through MSG_LOAD_VIDEO on a
 * main-looper handler, whose RequestVideo destroys the old ad and loads a new one. The listener
 * clears isLoading on load or error and queues reloads after a close and after some errors, while
 * CanPlay queues one whenever it finds no loaded ad.
 */
package com.ad.adfacebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ad.AdApi;
import com.ad.Logger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.unity3d.ads.UnityAds;

public class FacebookMgr {
	/**
	 * Replaced on every request; the previous ad is destroyed first.
	 */
	private RewardedVideoAd rewardedVideoAd;
	private String fbVideoId = "YOUR_FB_PLACEMENT_ID";
	private static final int MSG_LOAD_VIDEO = 4;
	
	private static FacebookMgr _instance = null;
	private Activity mActivity = null; 
	// A request is queued or its ad is loading; CanPlay then leaves it to finish.
	private boolean isLoading = false;
	// The shown video reported COMPLETED, so its close reports nothing more.
	private boolean videoCompleted = false;

	/**
	 * Overwritten by each registerHomeKeyReceiver call.
	 */
	public static HomeWatcherReceiver mHomeKeyReceiver = null;
	/**
	 * Shared by every ad this manager creates, so its callbacks update the same isLoading and
	 * videoCompleted flags.
	 */
	RewardedVideoAdListener videoAdListener = new RewardedVideoAdListener(){

		@Override
		public void onAdClicked(Ad ad) {
			Logger.d("onAdClicked:"+ad.getPlacementId());
		    if(AdApi.mCallback!=null)
		    {
		    }			
		}

		@Override
		public void onAdLoaded(Ad ad) {
			Logger.d("onAdLoaded:"+ad.getPlacementId());
			// Clearing the flag lets the next CanPlay miss queue a fresh load.
			isLoading = false;
		    if(AdApi.mCallback!=null)
		    {
		    	AdApi.mCallback.onUnityAdsReady("rewardedVideo");	   
		    }			
		}

		@Override
		public void onError(Ad ad, AdError error) {
			Logger.d("onError:"+error.getErrorMessage());
			isLoading = false;
			// Retry loading after a minute on these load errors
			if (error.getErrorCode() == 1002|| error.getErrorCode() == 1000|| error.getErrorCode() == 1001
					|| error.getErrorCode() == 2000|| error.getErrorCode() == 2001
					) {
						// Example: code 2001 queues a reload in 60000 ms and tells the listener
						// SKIPPED; 1000 only queues the reload; any other code queues nothing, and
						// the next CanPlay that finds no ad starts the load.
						GetHandler().sendEmptyMessageDelayed(MSG_LOAD_VIDEO, 60000);	
						if(error.getErrorCode() == 2001)
							AdApi.mCallback.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED);					
			}
		    if(AdApi.mCallback!=null)
		    {
		    	   
		    }	
		}

		@Override
		public void onLoggingImpression(Ad ad) {
			Logger.d("onInterstitialDisplayed:"+ad.getPlacementId());
			// Reset at the start of each show so an earlier completion cannot suppress this show's
			// SKIPPED on close.
			videoCompleted = false;
		    if(AdApi.mCallback!=null)
		    {
		    	AdApi.mCallback.onUnityAdsStart("rewardedVideo");
		    }	
			
		}

		@Override
		public void onRewardedVideoClosed() {
			Logger.d("onRewardedVideoClosed:");	
			// Reloads at once so the next show has an ad. A close reports SKIPPED only when
			// COMPLETED was not reported, so each shown ad finishes once.
			GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);			
			if(!videoCompleted)
				AdApi.mCallback.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED);
		}

		@Override
		public void onRewardedVideoCompleted() {
			Logger.d("onRewardedVideoCompleted:");		
			videoCompleted = true;
		    if(AdApi.mCallback!=null)
		    {
		    	AdApi.mCallback.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.COMPLETED);
		    }
		}
		
	};
	private FacebookMgr(Activity activity){
		mActivity = activity;
	}
	
    /**
     * The first activity passed is kept; later arguments are ignored.
     */
    public static FacebookMgr getInstance(Activity activity){
    	if(_instance==null){
    		_instance = new FacebookMgr(activity);
    	}
    	return _instance;
    }
    private Handler mHandler = null;
    private Handler GetHandler(){
    	if(mHandler == null){
    		// Main looper, so RequestVideo runs on the main thread whatever thread posts the
    		// message.
    		mHandler = new Handler(Looper.getMainLooper()){
    			@Override
    			public void dispatchMessage(Message msg) {
    				switch (msg.what) {
    				case MSG_LOAD_VIDEO:
    					RequestVideo();
    					break;
    				}
    				super.dispatchMessage(msg);
    			}
    		};
    	}
    	return mHandler;
    }
    private void RequestVideo(){
		if (rewardedVideoAd != null) {
			rewardedVideoAd.destroy();
			rewardedVideoAd = null;
		}		
		// Set before loading so CanPlay does not queue a duplicate while this load runs.
		isLoading = true;
		rewardedVideoAd = new RewardedVideoAd(mActivity, fbVideoId);
		rewardedVideoAd.setAdListener(videoAdListener);
		rewardedVideoAd.loadAd();
    }
    
    /**
     * Side effect: a call that finds no loaded ad queues another request, unless one is already
     * queued or loading.
     */
    public boolean CanPlay(){
    	boolean ret = true;
		if (!((rewardedVideoAd != null) && rewardedVideoAd.isAdLoaded())) {
			Logger.d("onload_again:");
			if(!isLoading){
				// Set here rather than in RequestVideo so calls made before the message is
				// dispatched do not post a second one; two misses in a row post one message and
				// both return false.
				isLoading = true;
				GetHandler().sendEmptyMessage(MSG_LOAD_VIDEO);
			}
			ret = false;
		}    	
    	return ret;
    }
    public void InitVideo(){
		registerHomeKeyReceiver(mActivity);
		// Loads directly on the calling thread rather than through the handler.
		isLoading = true;
		rewardedVideoAd = new RewardedVideoAd(mActivity, fbVideoId);
		rewardedVideoAd.setAdListener(videoAdListener);
		rewardedVideoAd.loadAd();
    }
    
    
	public void ShowVideo(){
    	// Does nothing when no ad is loaded; errors from show are logged rather than thrown.
    	if(rewardedVideoAd!=null && rewardedVideoAd.isAdLoaded()){
    		try{
    			rewardedVideoAd.show();
    		}catch(Exception e){
    			Logger.printStackTrace(e);
    		}
    	}    	
    }
    

    /**
     * 检测对应包名的apk是否已经安装
     */
    public boolean isInstall(Context context, String packageName) {
        boolean result = true;
        try {
        	
        	String lookupName;
        	// Cuts the name at the first '&', so "com.example.app&x=1" looks up "com.example.app";
        	// any exception, including a missing package or a null name, gives false.
        	if(packageName.contains("&")){
        		lookupName = packageName.substring(0, packageName.indexOf("&"));
        	}else{
        		lookupName=packageName;
        	}
            PackageInfo info = context.getPackageManager().getPackageInfo(lookupName,
                    PackageManager.GET_ACTIVITIES);
            if (info == null) {
                result = false;
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }
    public void registerHomeKeyReceiver(Context context) {
		Logger.i("registerHomeKeyReceiver");
		mHomeKeyReceiver = new HomeWatcherReceiver();
		// ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs should close, such as on a
		// home-key press.
		final IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}

	public void unregisterHomeKeyReceiver(Context context) {
		Logger.i("unregisterHomeKeyReceiver");
		// Skips when no receiver has been registered.
		if (null != mHomeKeyReceiver) {
			context.unregisterReceiver(mHomeKeyReceiver);
		}
	}

}
