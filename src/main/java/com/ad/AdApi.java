/*
 * Sets up several rewarded-video ad networks and picks one to show on each request. initAd must
 * run first: it stores the activity and listener in static fields, then a worker thread posts a
 * Facebook message to a main-looper handler, waits 5 seconds, and posts a Vungle message. Each
 * message runs that network's video setup on the UI thread, with analytics started before
 * Facebook. showVideo checks Facebook, Unity and Vungle, rotates between them by two static flags,
 * and reports results through mCallback, which FacebookMgr also calls.
 */
package com.ad;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ad.adfacebook.FacebookMgr;
import com.ad.advungle.VungleMgr;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.ads.UnityAdsImplementation;

public class AdApi {
	/**
	 * Message codes for the main-looper handler; its switch acts on LOAD_FACEBOOK and LOAD_VUNGLE.
	 */
	private static final int LOAD_FACEBOOK= 1;
	private static final int LOAD_VUNGLE = 2;
	private static final int LOAD_UNITY = 3;
	
    /**
     * Public so FacebookMgr can report ready, start and finish events; set by initAd.
     */
    public static IUnityAdsListener mCallback;
    private static Activity mActivity = null;
    /**
     * Rotation state for showVideo: lastShowFb is set by a Facebook show and cleared by a Vungle
     * or Unity show; lastShowVungle is set by a Vungle show and cleared by a Unity show.
     */
    private static boolean lastShowFb = false;
    private static boolean lastShowVungle = false;
	/**
	 * True for about 2 seconds after showVideo starts; calls in that window return at once.
	 */
	private static boolean isShowAd = false;    
    private static Handler mHandler = null;
    private static Handler GetHandler(){
    	if(mHandler == null){
    		// Bound to the main looper, so messages sent from initAd's worker thread are
    		// dispatched on the main thread.
    		mHandler = new Handler(Looper.getMainLooper()){
    			@Override
    			public void dispatchMessage(Message msg) {
    				switch (msg.what) {
    				case LOAD_FACEBOOK:
    			        // Analytics and the Facebook SDK are set up before the Facebook video is
    			        // first loaded.
    			        logInit();
	    		        mActivity.runOnUiThread(new Runnable(){
	    					@Override
	    					public void run() {
	    						FacebookMgr.getInstance(mActivity).InitVideo();
	    					}    		        	
	    		        });
    					break;
    				case LOAD_VUNGLE:
	    		        mActivity.runOnUiThread(new Runnable(){
	    					@Override
	    					public void run() {
	    						VungleMgr.getInstance(mActivity).InitVideo();
	    					}
	    		        });
    					break;
    				}
    				super.dispatchMessage(msg);
    			}
    		};
    	}
    	return mHandler;
    }
    
    public static void initAd(Activity activity, IUnityAdsListener callback) {
	   	mActivity = activity;
	    mCallback = callback;
	    mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				new Thread() {
					public void run() {
						try {
							GetHandler().sendEmptyMessage(LOAD_FACEBOOK);
							// Spaces the Vungle setup 5 seconds after Facebook's; an interrupt
							// here lands in the catch and skips the Vungle message.
							sleep(5000);
							GetHandler().sendEmptyMessage(LOAD_VUNGLE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();				
			}});
    }
    
    public static void logInit(){
        try{
        // Reads flurryApiKey from the app's manifest meta-data; if the package lookup fails, the
        // trace is printed and neither Flurry nor the Facebook SDK is started.
        ApplicationInfo mApplicationInfo = mActivity.getPackageManager().
				getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
        String flurryApiKey = mApplicationInfo.metaData.getString("flurryApiKey");
        Log.i("FlurryHelper","flurryApiKey:"+flurryApiKey);
        new FlurryAgent.Builder()
        .withLogEnabled(true)
        .withListener(new FlurryAgentListener() {
            @Override
            public void onSessionStarted() {
                Log.i("FlurryHelper", "onSessionStarted");
            }
        })
        .build(mActivity, flurryApiKey);
        FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
        AppEventsLogger.activateApp(mActivity.getApplicationContext());
        }
        catch(PackageManager.NameNotFoundException e){
        	e.printStackTrace();
        }
    }
    
    public static void showVideo(){
    	if(isShowAd) return;
    	isShowAd = true;
    	new Thread() {
			public void run() {
				try {
					sleep(2000);
					isShowAd = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
    	
    	Logger.i("showVideo");
    	// Probes Facebook, Unity, then Vungle; FacebookMgr.CanPlay also queues a load when it has
    	// no ad. With none ready the listener gets SKIPPED at once, and the selection below still
    	// runs.
    	boolean canPlay = false;
    	if(FacebookMgr.getInstance(mActivity).CanPlay()){
    		canPlay = true;
    	}
    	else
    	if(UnityAdsImplementation.isReady()){
    		canPlay = true;
    	}
    	else
    	if(VungleMgr.getInstance(mActivity).CanPlay()){
    		canPlay = true;
    	}
    	if(!canPlay){
			mCallback.onUnityAdsFinish("rewardedVideo", UnityAds.FinishState.SKIPPED);    		
    	}
    	
    	// Example with every network ready and both flags false: Facebook shows and lastShowFb
    	// becomes true; the next call takes the else branch and shows Vungle, clearing lastShowFb;
    	// the one after shows Facebook again, so Facebook and Vungle alternate and Unity shows
    	// only when the preferred network is not ready.
    	if(!lastShowFb){
    		if(FacebookMgr.getInstance(mActivity).CanPlay()){
    			FacebookMgr.getInstance(mActivity).ShowVideo();
    			lastShowFb = true;
    		}
    		else if(lastShowVungle){
        		if(UnityAdsImplementation.isReady()){
        			UnityAdsImplementation.show(mActivity);
        			lastShowVungle = false;
        			lastShowFb = false;
        		}
        		else
        		if(VungleMgr.getInstance(mActivity).CanPlay()){
        			VungleMgr.getInstance(mActivity).ShowVideo();
        			lastShowVungle = true;
        			lastShowFb = false;
        		}
        		else
        		if(FacebookMgr.getInstance(mActivity).CanPlay()){
        			FacebookMgr.getInstance(mActivity).ShowVideo();
        			lastShowFb = true;
        		}    			
    		}    		
    		else
    		if(VungleMgr.getInstance(mActivity).CanPlay()){
    			VungleMgr.getInstance(mActivity).ShowVideo();
    			lastShowVungle = true;
    			lastShowFb = false;
    		}
    		else
    		if(UnityAdsImplementation.isReady()){
    			UnityAdsImplementation.show(mActivity);
    			lastShowVungle = false;
    			lastShowFb = false;
    		}
    		else
    		if(FacebookMgr.getInstance(mActivity).CanPlay()){
    			FacebookMgr.getInstance(mActivity).ShowVideo();
    			lastShowFb = true;
    		}
    	}
    	else{
    		// After a Facebook show the other networks come first and Facebook last.
    		if(VungleMgr.getInstance(mActivity).CanPlay()){
    			VungleMgr.getInstance(mActivity).ShowVideo();
    			lastShowVungle = true;
    			lastShowFb = false;
    		}
    		else if(UnityAdsImplementation.isReady()){
    			UnityAdsImplementation.show(mActivity);
    			lastShowVungle = false;
    			lastShowFb = false;
    		}
    		else if(FacebookMgr.getInstance(mActivity).CanPlay()){
    			FacebookMgr.getInstance(mActivity).ShowVideo();
    			lastShowFb = true;
    		}
    	}    	
    }
}
