/*
 * Shows a centered web panel over the host activity, with a 40dp bottom strip holding a logo and a
 * close button. The constructor runs in a fixed order: prepareWindow sizes the panel, hideSystemUI
 * hides the system bars, and container builds the views, starts both image downloads and adds the
 * WebView. Only after that is the content view set. The ImageLoader callbacks fill the bottom
 * strip later. Every setPage overload funnels into pageURL, which builds a form body and POSTs it
 * to a URL chosen by the page name, attaching any screenshot stored earlier through
 * setScreenshotImage.
 */
package com.dorlavia.unity.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorlavia.unity.plugin.common.Util;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class DorlaViaWebViewDialog extends Dialog implements ImageLoader.Listener {
    /**
     * Self reference handed to the web and chrome clients and used by the close button's click
     * listener.
     */
    private DorlaViaWebViewDialog dialog = this;
    private Activity activity;
    private WebView webview;
    private ImageLoader imageLoader;
    /**
     * Set by setScreenshotImage and consumed, then cleared, by the next "screenshot" page.
     */
    private Bitmap screenshotImage;

    /**
     * Panel size in pixels, computed by prepareWindow before any view is built.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Offsets that center the panel inside the full-screen window.
     */
    int marginX;
    int marginY;

    FrameLayout mainContainer;
    FrameLayout webViewFrame;
    RelativeLayout bottomFrame;

    /**
     * Last URL posted to the WebView.
     */
    String pageURL;

    DorlaViaWebViewDialog(Activity activity) {
        super(activity);

        this.activity=activity;
        setOwnerActivity(activity);
        // Must run first: it fills the size and margin fields read below, and requestFeature has
        // to precede setContentView or Android throws.
        prepareWindow();
        hideSystemUI();

        // Creates mainContainer, which the next lines position, so it must come before them.
        container();

        ViewGroup.LayoutParams mContainerParams = new ViewGroup.LayoutParams(screenWidth, screenHeight);
        // The window covers the whole screen, so the container is moved by the margins to sit
        // centered.
        mainContainer.setX(marginX);
        mainContainer.setY(marginY);
        mainContainer.setBackground(new ColorDrawable(Color.TRANSPARENT));

        this.setContentView(mainContainer, mContainerParams);
    }

    @SuppressLint("NewApi")
    private void addWebView() {
        final ProgressBar mProgressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);

        FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        progressBarParams.gravity = Gravity.CENTER;
        mProgressBar.setLayoutParams(progressBarParams);
        // Starts hidden and is handed to the web view client together with the dialog.
        mProgressBar.setVisibility(View.INVISIBLE);

        webview=new WebView(getContext());
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setScrollbarFadingEnabled(true);
        webview.setWebViewClient(new DorlaViaWebViewClient(dialog, mProgressBar));
        webview.setWebChromeClient(new DorlaViaWebViewChromeClient(activity, dialog));

        // Hardware layer on API 21 and later, software layer on older devices.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else{
            webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);// WebView에서 JavaScript를 사용할 수 있게 설정
        webSettings.setAppCacheEnabled(true);
        // With cache mode LOAD_NO_CACHE, pages are fetched from the network instead of the HTTP
        // cache, even though app cache is enabled.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Wide viewport plus overview mode scale the page to fit the panel width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Compatibility mode lets an HTTPS page load some insecure subresources; the call
            // exists only from API 21.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // FrameLayout draws children in the order added, so the WebView is drawn above the
        // progress bar.
        webViewFrame.addView(mProgressBar);
        webViewFrame.addView(webview);

        Log.e("Logger","addView");
    }

    /**
     * Builds a vertical stack: the web frame on top, the 40dp bottom strip below.
     */
    private void container() {
        mainContainer = new FrameLayout(getContext());

        LinearLayout mFrame=new LinearLayout(getContext());
        LinearLayout.LayoutParams paramFrame = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mFrame.setBackgroundColor(Color.TRANSPARENT);
        mFrame.setLayoutParams(paramFrame);
        mFrame.setOrientation(LinearLayout.VERTICAL);

        webViewFrame = new FrameLayout(getContext());
        LinearLayout.LayoutParams paramWebView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // Weight 1 lets the web frame take the height left after the fixed strip; at density 3 a
        // 1000px panel minus a 120px strip leaves 880px.
        paramWebView.weight = 1;
        webViewFrame.setBackgroundColor(Color.TRANSPARENT);
        webViewFrame.setLayoutParams(paramWebView);

        bottomFrame = new RelativeLayout(getContext());
        // This 40dp strip matches the 40dp that prepareWindow adds to the panel height.
        RelativeLayout.LayoutParams paramBottomLogo=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int)Util.pxFromDp(activity,40));
        paramBottomLogo.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomFrame.setLayoutParams(paramBottomLogo);
        bottomFrame.setBackgroundColor(Color.TRANSPARENT);

        mFrame.addView(webViewFrame);
        mFrame.addView(bottomFrame);

        mainContainer.addView(mFrame);

        // The dialog is the listener, so results arrive through onImageLoaded or
        // onImageFailedToLoad.
        imageLoader = new ImageLoader(activity, 1,this);
        // The names "logo" and "close" are the keys the callbacks match on.
        imageLoader.load("logo",String.format("%s/%s/image_load?type=logo", "https://boards.example", DorlaViaPlugin.gameID));
        imageLoader.load("close",String.format("%s/%s/image_load?type=close", "https://boards.example", DorlaViaPlugin.gameID));

        addWebView();
    }

    /**
     * Builds a form-style POST body. Every page gets the default fields. The nickname is encoded
     * here and the screenshot value goes through URLEncoder; help values arrive already encoded by
     * setHelpOptional, and the other values are appended as given.
     */
    private void pageURL(String page, String url, HashMap<String, String> data) {
        StringBuilder postParams=new StringBuilder();
        // Used only for the network country ISO in the default fields.
        TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);

        /* default Post Params start */
        postParams.append(String.format("mode=%s", "inapp"));
        postParams.append(String.format("&uuid=%s", DorlaViaPlugin.gameUUID));
        postParams.append(String.format("&nickname=%s", Uri.encode(DorlaViaPlugin.gameNickname)));
        postParams.append(String.format("&language=%s", DorlaViaPlugin.gameLanguage));
        postParams.append(String.format("&version=%s", String.valueOf(DorlaViaPlugin.versionCode)));
        postParams.append(String.format("&platform=%s", DorlaViaConfigure.PLATFORM));

        postParams.append(String.format("&device_country=%s", tm.getNetworkCountryIso()));
        postParams.append(String.format("&device_brand=%s", Build.BRAND));
        postParams.append(String.format("&device_model=%s", Build.MODEL));
        postParams.append(String.format("&device_version=%s", Build.VERSION.RELEASE));
        postParams.append(String.format("&device_version_sdk=%s", Build.VERSION.SDK_INT));
        /* default Post Params end */
        switch (page) {
            case "home":
                pageURL = String.format("%s/%s/banner", "https://service.example", DorlaViaPlugin.gameID);
                break;
            case "forum":
                pageURL = String.format("%s/%s", "https://boards.example", DorlaViaPlugin.gameID);
                // For the forum, a non-null url replaces the default board address.
                if(url != null) {
                    pageURL = url;
                }

                break;
            case "screenshot":
                pageURL = String.format("%s/%s/forum/thread_new", "https://boards.example", DorlaViaPlugin.gameID);

                // The image is attached only if one was stored; the finally block clears it, so it
                // is sent at most once, even when encoding fails.
                if(screenshotImage != null) {
                    try {
                        String imageCode = Util.encodeTobase64(screenshotImage);
                        postParams.append(String.format("&%s=%s", "image", URLEncoder.encode(imageCode, "UTF-8")));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } finally {
                        screenshotImage = null;
                    }
                }

                break;
            case "help":
                pageURL = String.format("%s/%s/help/inquiry_new", "https://boards.example", DorlaViaPlugin.gameID);

                if(data != null) {
                    // Keys are appended in HashMap iteration order, which is unspecified.
                    for (String key : data.keySet()) {
                        postParams.append(String.format("&%s=%s", key, data.get(key)));
                    }
                }

                break;
            default:
                pageURL = String.format("%s/%s", "https://service.example", DorlaViaPlugin.gameID);
        }

        // getBytes uses the platform default charset, which is UTF-8 on Android.
        webview.postUrl(pageURL, postParams.toString().getBytes());
    }


    @SuppressLint("NewApi")
    private void prepareWindow(){
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // NOT_TOUCH_MODAL passes touches outside the dialog window to the windows behind it.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Set here and cleared after the system UI visibility is copied, so the dialog ends up
        // touchable.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Copies the Unity activity's current system UI flags so the dialog keeps the same
        // immersive state.
        window.getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getWindowSystemUiVisibility()); //applyFlag from unity activity (Immersive Mode)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        Point deviceSize = Util.screenSize(activity);

        window.setLayout(deviceSize.x,deviceSize.y);


        int mWidth;
        // Tablets in portrait use 60% of the width; every other case uses 90%; a 1080px-wide phone
        // gives ceil(972.0) = 972.
        if(Util.isTablet(activity)){
            if(deviceSize.x > deviceSize.y) {
                mWidth = (int)Math.ceil(deviceSize.x * 0.9);
            } else {
                mWidth = (int)Math.ceil(deviceSize.x * 0.6);
            }
        }else{
            mWidth = (int)Math.ceil(deviceSize.x * 0.9);
        }

        int mHeight;
        if(deviceSize.x > deviceSize.y){
            // Landscape panels are twice as wide as the web area is tall, plus the strip: a
            // 2280x1080 phone at density 3 gives 2052/2 + 120 = 1146.
            mHeight = (int)Math.ceil(mWidth/2) + (int)Util.pxFromDp(activity,40);
        }else{
            // Portrait keeps the configured view ratio; multiplying before dividing keeps integer
            // precision.
            mHeight = mWidth * DorlaViaConfigure.VIEW_HEIGHT / DorlaViaConfigure.VIEW_WIDTH + (int)Util.pxFromDp(activity,40);
        }

        // If the panel is too tall, the web area shrinks to 80% and the width is recomputed from
        // it; in the 1146 example that gives ceil(1026*0.8) + 120 = 941 high and 821*2 = 1642
        // wide.
        if(mHeight > deviceSize.y){
            mHeight = (int)Math.ceil((mHeight - (int)Util.pxFromDp(activity,40)) * 0.8) + (int)Util.pxFromDp(activity,40);
            if(deviceSize.x > deviceSize.y){
                mWidth = (mHeight - (int)Util.pxFromDp(activity,40)) * 2;
            }else{
                mWidth = (mHeight - (int)Util.pxFromDp(activity,40)) * DorlaViaConfigure.VIEW_WIDTH / DorlaViaConfigure.VIEW_HEIGHT;
            }
        }

        screenWidth = mWidth;
        screenHeight = mHeight;
        // Integer division floors before ceil, so in the example the margins are (2280-1642)/2 =
        // 319 and (1080-941)/2 = 69.
        marginX = (int)Math.ceil((deviceSize.x-mWidth) / 2);
        marginY = (int)Math.ceil((deviceSize.y-mHeight) / 2);

    }

    /**
     * Places a 152x30dp logo, centered horizontally, 5dp below the top of the bottom strip.
     */
    private void setLogoImage(Bitmap logoImage){
        ImageView imageView = new ImageView(getContext());
        RelativeLayout.LayoutParams paramLogoView=new RelativeLayout.LayoutParams((int)Util.pxFromDp(activity,152),(int)Util.pxFromDp(activity,30));
        paramLogoView.setMargins(0,(int)Util.pxFromDp(activity,5),0,0);
        paramLogoView.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageView.setLayoutParams(paramLogoView);
        imageView.setBackgroundColor(Color.TRANSPARENT);

        imageView.setImageBitmap(logoImage);

        bottomFrame.addView(imageView);
    }

    /**
     * Places a 30dp square close button at the top right of the bottom strip.
     */
    private void setCloseImage(Bitmap closeImage){
        ImageButton imageButton = new ImageButton(getContext());

        RelativeLayout.LayoutParams paramCloseView=new RelativeLayout.LayoutParams((int)Util.pxFromDp(activity,30),(int)Util.pxFromDp(activity,30));
        paramCloseView.setMargins(0,(int)Util.pxFromDp(activity,5),0,0);
        paramCloseView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        paramCloseView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        imageButton.setPadding(0,0,0,0);
        imageButton.setAdjustViewBounds(true);
        imageButton.setScaleType(ImageView.ScaleType.FIT_XY);
        imageButton.setLayoutParams(paramCloseView);
        imageButton.setBackgroundColor(Color.TRANSPARENT);

        imageButton.setImageBitmap(closeImage);

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loading a blank page replaces the current one, so it stops running once the
                // dialog is dismissed.
                webview.loadUrl("about:blank");
                dialog.dismiss();
            }
        });

        bottomFrame.addView(imageButton);
    }

    /**
     * Immersive sticky hides the status and navigation bars; a swipe shows them briefly, then they
     * hide again.
     */
    void hideSystemUI()
    {
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onImageFailedToLoad(String imageName) {
        // Only the close button has a fallback, the bitmap decoded from the encoded image stored
        // in DorlaViaConfigure, so the dialog can always be closed; a failed logo just leaves the
        // strip empty.
        if("close".equals(imageName)){
            setCloseImage(BitmapFactory.decodeStream(new ByteArrayInputStream(Base64.decode(DorlaViaConfigure.BUTTON_CLOSE,
                    Base64.DEFAULT))));
        }
    }

    @Override
    public void onImageLoaded(String imageName, Bitmap image) {
        if("logo".equals(imageName)) {
            setLogoImage(image);
        }

        if("close".equals(imageName)) {
            setCloseImage(image);
        }
    }

    /**
     * url matters only for the forum page and data only for the help page; the other pages ignore
     * them.
     */
    public void setPage(String page) {
        pageURL(page, null, null);
    }

    public void setPage(String page, String url) {
        pageURL(page, url, null);
    }

    public void setPage(String page, HashMap<String, String> data) {
        pageURL(page, null, data);
    }

    public void setPage(String page, String url, HashMap<String, String> data) {
        pageURL(page, url, data);
    }

    /**
     * Must be called before setPage("screenshot") for the image to be attached to that request.
     */
    public void setScreenshotImage(Bitmap screenshotImage) {
        this.screenshotImage = screenshotImage;
    }
}
