/*
 * Opens a Facebook or Twitter page through a single shared instance created on first request. Each
 * page method asks the package manager whether the matching app is installed, then picks the
 * app-scheme URI or the web URL from Configure and starts a view activity. Every helper reads the
 * stored context, so setContext must run before any of them.
 */
package com.lanvavan.gamesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

/**
 * 
 * 
 * 插件
 * 
 */
public class MainPlugin
{
	private static MainPlugin _instance = null;

	private Context _context;
	
	/** 获取对象 */
	public static MainPlugin instance()
	{
		if (_instance == null)
		{
			_instance = new MainPlugin();
		}
		return _instance;
	}
	
	/** 设置上下文 */
	private void setContext(Context context)
	{
		_context = context;
	}
		
	/** 显示提示 */
	private void ShowToast(String text)
	{
		Toast.makeText(_context, text, Toast.LENGTH_LONG).show();
	}
	
	/** 是否安装某个应用 */
	private boolean isPackageInstalled(String packagename)
	{
		PackageManager pm = _context.getPackageManager();
		boolean installed = false;
		try
		{
			// getPackageInfo throws NameNotFoundException when the package is absent, and the
			// catch turns that into false.
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			installed = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			installed = false;
		}
		return installed;
	}
	
	/** Facebook粉丝页 */
	private void FacebookFanPage()
	{
		Uri uri = null;
		// The app scheme is chosen only when the app is installed; otherwise the https address
		// goes to whatever handles it.
		if (isPackageInstalled(Configure.PACKAGE_FB))
		{
			uri = Uri.parse(Configure.FB_NG_CURL);
		}
		else
		{
			uri = Uri.parse(Configure.FB_NG_URL);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		_context.startActivity(intent);
	}
	
	/** TW粉丝页 */
	private void TwitterFanPage()
	{
		Uri uri = null;
		if (isPackageInstalled(Configure.PACKAGE_TW))
		{
			uri = Uri.parse(Configure.TW_NG_CURL);
		}
		else
		{
			uri = Uri.parse(Configure.TW_NG_URL);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		_context.startActivity(intent);
	}
}
