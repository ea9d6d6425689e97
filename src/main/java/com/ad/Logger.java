/*
 * Logs through android.util.Log under one tag, gated by the openLog flag; every level method from
 * v to e writes at error priority.
 */
package com.ad;

import android.content.Context;
import android.util.Log;

public class Logger {
	public static boolean openLog = true;
	private static final String TAG = "Logger";
	public static void initLog(Context context){
		openLog = true;
	}
	public static void v(String msg){
		if(openLog)
			Log.e(TAG, msg);
	}
	public static void i(String msg){
		if(openLog)
			Log.e(TAG, msg);
	}
	public static void d(String msg){
		if(openLog)
			Log.e(TAG, msg);
	}
	public static void w(String msg){
		if(openLog)
			Log.e(TAG, msg);
	}
	public static void e(String msg){
		if(openLog)
			Log.e(TAG, msg);
	}	
	public static void printStackTrace(Exception e){
		if(e!=null && e.getStackTrace()!=null){			
			if(openLog){
				// A null message returns before anything is printed, including the standard error
				// trace.
				if(e.getMessage()==null)return;
				Log.e(TAG, e.getMessage());
				Log.e(TAG, Log.getStackTraceString(e));					
			}
			e.printStackTrace();
		}
	}
}
