/*
 * Static Android helpers for hashing, density and screen-size conversion, device and network
 * checks, and a bitmap file cache. The class holds no fields, so every method depends only on its
 * arguments and the device. saveBitmap and loadBitmap share one folder under external storage and
 * name each file by the MD5 hex of the url, so a bitmap saved under a url is found again only by
 * passing the identical url. densityDPI can feed screenMagnification and customViewDP.
 */
package com.dorlavia.unity.plugin.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Util {
	public static String MD5(String data) {

		String ret = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input hashes by that
			// encoding; a NoSuchAlgorithmException leaves the result null.
			byte[] array = md.digest(data.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				// OR-ing 0x100 forces three hex digits so substring(1, 3) keeps a leading zero:
				// byte 0x0A becomes "10a", then "0a", giving 32 characters in all.
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100)
						.substring(1, 3));
			}
			ret = sb.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return ret;
	}
	
	public static int customViewDP(int dp, int dpi){
		// dp * 160 is divided by dpi, rounding down: dpi 320 gives half of dp, dpi 120 gives 13
		// for 10. Dpi 0 throws ArithmeticException.
		int customViewDP = dp * DisplayMetrics.DENSITY_DEFAULT / dpi;
		return customViewDP;
	}
	
	public static int densityDPI(Context context){
		// Thresholds are checked from the top down, so a density of 2.625 falls to the 2.0 branch
		// and returns DENSITY_XHIGH.
		float density = context.getResources().getDisplayMetrics().density;
		
		if(density >= 4.0){
			return DisplayMetrics.DENSITY_XXXHIGH;
		}
		else if (density >= 3.0) {
			return DisplayMetrics.DENSITY_XXHIGH;
		}
		else if (density >= 2.0) {
			return DisplayMetrics.DENSITY_XHIGH;
		}
		else if (density >= 1.5) {
			return DisplayMetrics.DENSITY_HIGH;
		}
		else if (density >= 1.0) {
			return DisplayMetrics.DENSITY_MEDIUM;
		}
		else {
			return DisplayMetrics.DENSITY_LOW;
		}
	}
	
	@SuppressLint("NewApi")
	public static HashMap deviceScrrenSize(Activity activity) {
		HashMap size = null;
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point displaySize = new Point();
		// getRealSize reports the full display, not just the area the app window is given.
		display.getRealSize(displaySize);
		
		size = new HashMap();
		// Values are boxed Integers in a raw map, so callers must cast on read.
		size.put("width", displaySize.x);
		size.put("height", displaySize.y);
		return size;
	}
	
	public static float dpFromPx(final Context context, final float px) {
	    return px / context.getResources().getDisplayMetrics().density;
	}
	
	public static String encodeTobase64(final Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    // JPEG at quality 50 drops any alpha channel and trades detail for a shorter string.
	    image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
	    String base64Image = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	    
	    // The data URI prefix lets the result be used directly wherever an image URL string is
	    // accepted.
	    String base64 = String.format("data:image/jpeg;base64,%s", base64Image);
	    return base64;
	  }
	
	public static boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	public static boolean isInternetState(Activity _activity) {
		boolean bRet = false;
		try{
		ConnectivityManager cm = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// When there is no active network, the call on netInfo throws, the exception is caught,
		// and the result stays false; other network types also give false.
		if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE 
				|| netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			bRet = true;
		} else {
			bRet = false;
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		return bRet;
	}
	
	public static Boolean isPackageInstalled(Context context, String uri) {
		Boolean ret = false;
		PackageManager pm = context.getPackageManager();
		try {
			// getApplicationInfo throws when the package is not found, which is the only path to
			// false here.
			pm.getApplicationInfo(uri, PackageManager.GET_META_DATA);
			ret = true;
		} catch (Exception e) {
			ret = false;
		}
		return ret;
	}
	
	public static boolean isPhone(Activity _activity)
	{
		int screenSize = _activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		
		// An undefined screen size matches neither this check nor isTablet, so both then return
		// false.
		if( screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL || screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL )
		{
			return true;
		}
		
		return false;
	}
	
	public static boolean isTablet(Activity _activity)
	{
		int screenSize = _activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		
		if( screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE )
		{
			return true;
		}
		
		return false;
	}
	
	public static Bitmap loadBitmap(String url) {
		
		Bitmap iconImage = null;
		
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/LANVAVAN/Cache",
				Util.MD5(url));
		
		if (file.isFile()) {
			// Returns null if no cached file exists or the file cannot be decoded.
			iconImage = BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		
		return iconImage;
	}
	
	public static String makeHash(String data, String key) {

		String base64 = null;
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			// The key is taken as raw default-charset bytes; any failure here or in hashing
			// returns null.
			mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA256"));

			// The commons-codec encoder emits one unbroken Base64 line for the 32-byte HMAC.
			String encodeStr = new String(org.apache.commons.codec.binary.Base64.encodeBase64(mac.doFinal(data.getBytes())));
			base64 = encodeStr;
		} catch (Exception e) {
		}
		return base64;
	}
	
	public static float pxFromDp(final Context context, final float dp) {
	    // Inverse of dpFromPx: at density 3.0, 10 dp gives 30 px and 30 px gives 10 dp.
	    return dp * context.getResources().getDisplayMetrics().density;
	}
	
	public static void saveBitmap(Bitmap bitmap, String url) {
		
		try {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LANVAVAN/Cache";
			File pathFile = new File (path);
			
			if (pathFile.exists() == false) {
				// Creates the whole cache folder chain on first save so the file open below can
				// succeed.
				pathFile.mkdirs();
			}
			
			File fileCacheItem = new File(path, Util.MD5(url));
			FileOutputStream output = new FileOutputStream(fileCacheItem);
			
			BufferedOutputStream buffered = new BufferedOutputStream(output);
			
			// PNG is lossless, so the quality argument has no effect and the image round-trips
			// unchanged through loadBitmap.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffered);
			
			buffered.flush();
			// Closing flushes through to the FileOutputStream; an earlier exception skips this and
			// the stream stays open.
			buffered.close();
		}
		catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	public static float screenMagnification(int densityDPI){
		int baseDPI = DisplayMetrics.DENSITY_DEFAULT;
		float magnification = 1.f;
		
		// below mdpi the factor stays 1; otherwise it is the whole multiple of 160
		if(densityDPI < baseDPI){
			magnification = 1.f;
		}
		else{
			// Both operands are int, so 240 gives 1.0 rather than 1.5, and 480 gives 3.0.
			magnification = densityDPI / baseDPI;
		}
		
		return magnification;
	}
	
	@SuppressLint("NewApi")
	public static Point screenSize(Activity activity){
		Point size = null; 
		Display display = activity.getWindowManager().getDefaultDisplay();
		
		size = new Point();
		// Same real display size as deviceScrrenSize, returned as a Point instead of a map.
		display.getRealSize(size);
		
		return size;
	}
}
