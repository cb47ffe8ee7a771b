/*
 * Holds process-wide static state shared by the app's activities (preferences, root and current
 * activity, the active WebView, server addresses and storage paths) and helpers that act on it.
 * go() either loads a URL into the existing WebView and, after a delay, opens Main2Activity, or
 * starts Main2Activity with the URL as extras when no view exists. FirstPrompt runs once per
 * process: it sets prefs, may start a silent update check over Wi-Fi and creates a launcher
 * shortcut once. Helpers that need rootActivity, currentActivity or prefs return defaults while
 * those are null.
 */
package com.norvolia.tangpai.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvolia.tangpai.Main2Activity;
import com.norvolia.tangpai.R;
import com.norvolia.tangpai.http.URLUtil;
import com.norvolia.tangpai.http.UpdateHandler;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;

public class Global {
	public static SharedPreferences prefs;
    public static Activity rootActivity;
    public static Activity currentActivity;
    public static Activity ZhangxinActivity;
    public static boolean zhangxinActivity;
    public static WebView currentView;
    public static boolean hasFocus = false;
	public static String action;
	public static String url;
	public static String packageName = "com.norvolia.tangpai";
	public static final String assets = "/data/data/" + packageName +  "/webviewfix";
	/**
	 * Built from Tools().GetSDPath() when the class loads; thumbnails and share are folders under
	 * it.
	 */
	public static final String sdcard = (new Tools()).GetSDPath() + "/zhangyan"; 
	public static final String thumbnails = sdcard + "/thumbnailslogo/"; 
	public static final String share = sdcard + "/shaer/"; 
	public static String server = "http://zy.server.example";
	public static String imserver = "https://im.server.example";
	public static boolean firstPrompted = false;
	public static boolean pause = true;
	public static String version = "";
	public static long lastTime = (new Date()).getTime();
	public static HashMap<String, Object> allPeople = new HashMap<String, Object>();
	
	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public static int GetVersionCode() {
		int VerCode = -1;
		try {
			// Returns -1 without a live current activity.
			if(null == currentActivity || currentActivity.isFinishing()) return VerCode;
			VerCode = currentActivity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("版本号获取异常", e.getMessage());
		}
		return VerCode;
	}
	
	/**
	 * 获取版本名称
	 * 
	 * @return 当前应用的版本名称
	 */
	public static String GetVersionName() {
		// Once version is non-blank it is returned as is and never looked up again.
		if(MyStringHelper.isNotBlank(version))	return version;
		version = GetVersionName(currentActivity);
		return version;
	}

	/**
	 * 获取版本名称
	 * 
	 * @return 当前应用的版本名称
	 */
	public static String GetVersionName(Activity activity) {
		try {
			if(MyStringHelper.isNotBlank(version)) return version;
			if(null != activity && !activity.isFinishing())
				version = activity.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// When the package lookup leaves version blank and prefs is set, the value stored under
		// the "homeSlideshow" key is used instead.
		if (MyStringHelper.isBlank(version) && prefs != null)
			version = prefs.getString("homeSlideshow", "");
		return version;
	}

	/**
	 * The firstPrompted flag limits this to one call per process. It also assigns prefs, which
	 * getReqmsg, setReqmsg and the version fallback read. The update check runs only when
	 * isWiFiActive sees Wi-Fi, which needs rootActivity set; both preference flags default to
	 * true.
	 */
	public static void FirstPrompt(Activity activity) {
		if(!firstPrompted){
			Global.firstPrompted = true;
			Global.prefs = activity.getSharedPreferences("preferences", 0);
	        if(Global.isWiFiActive()){
		        Boolean autoCheckUpdate = Global.prefs.getBoolean("autoCheckUpdate", true);
				if(autoCheckUpdate){
					new UpdateHandler(activity, true);
				}
			}
	        Boolean autoCreateShortcut = Global.prefs.getBoolean("autoCreateShortcut", true);
	        if(autoCreateShortcut){
	    		Global.addShortCut(activity);
		        // 记录完成创建桌面图标
		        SharedPreferences.Editor myEditor = prefs.edit();
		        // Clearing the flag stops later launches from sending the shortcut broadcast
		        // again.
		        myEditor.putBoolean("autoCreateShortcut", false);
		        myEditor.commit();
	        } 
		}
	}
	
	/**
	 * Sends the launcher install-shortcut broadcast, whose launch intent opens the given
	 * activity's class under the app_name label and launcher icon; the "duplicate" extra set to
	 * false asks the launcher not to add a second copy.
	 */
	public static void addShortCut(Activity activity){
        //创建快捷方式的Intent    
        Intent shortcutIntent = new Intent("android.intent.action.MAIN");
        shortcutIntent.setClassName(activity, activity.getClass().getName());  
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        //创建快捷方式Intent广播    
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));// 快捷方式的标题  
        //不允许重复创建
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);  
        //快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(activity,  
                R.drawable.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        //发送广播    
        activity.sendBroadcast(shortcut);
	}

	public static void go(Activity activity, String url) {
		// Defaults to opening Main2Activity after 1200 ms.
		Global.go(activity, url, true, 1200);
	}

	public static void login(Activity activity) {
		// 登录页走https，帐号密码不以明文传输
		Global.go(activity, Global.server.replaceFirst("^http:", "https:") + "/solution/guwan/login.aspx");
	}
	
	public static void logout(Activity activity) {
		Global.logout(activity, "");
	}
	
	public static void logout(Activity activity, String url) {
		try {
			// If encoding throws, the raw url is appended unchanged.
			url = URLUtil.encodeURL(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		Global.go(activity, Global.server + "/solution/guwan/logout.aspx?url=" + url);
	}

	public static void go(final Activity activity, final String url, boolean jump, int time) {
		try {
			// With a live WebView, cookies are enabled and synced before loadUrl so the page
			// request carries them.
			if (Global.currentView != null) {
				// 把cookie发给webview,并注入到webview中
			    CookieSyncManager.createInstance(Global.rootActivity);
			    CookieManager cookieManager = CookieManager.getInstance();
			    cookieManager.setAcceptCookie(true);
			    cookieManager.acceptCookie();
			    CookieSyncManager.getInstance().sync();

				// 把cookie发给webview,并注入到webview中
				CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(Global.currentView.getContext());
				cookieSyncManager.sync();
				Global.currentView.loadUrl(url);
				// When jump is set and the activity is still alive, a toast shows; after time
				// milliseconds zhangxinActivity is cleared and Main2Activity is started.
				if(jump && null != activity && !activity.isFinishing()){
					Toast.makeText(
							activity,
							"正在打开页面，请稍候...",
							Toast.LENGTH_SHORT).show();
					Handler handler = new Handler();
			        handler.postDelayed(new Runnable(){
			            public void run() {
			            	Global.zhangxinActivity = false;
			    			activity.startActivity(new Intent(activity, Main2Activity.class));
			            }
			        },time);
				}
			} else {
				// With no WebView yet, Main2Activity receives action "go" and the URL as extras.
				Intent intent = new Intent(activity, Main2Activity.class);
				intent.putExtra("action", "go");
				intent.putExtra("url", url);
				activity.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void zhangyan_unread(int id, boolean unread){
		if(rootActivity == null) return;
		ImageView iv = (ImageView) rootActivity.findViewById(id);
		if(null == iv) return;
		// INVISIBLE keeps the icon's layout space, so toggling the badge does not move other
		// views.
		if(unread){
			iv.setVisibility(ImageView.VISIBLE);
		}else{
			iv.setVisibility(ImageView.INVISIBLE);
		}
	}
	
	/**
	 * Connected and connecting Wi-Fi both count; without a live rootActivity the answer is false.
	 */
	public static boolean isWiFiActive(){
		if(rootActivity == null || rootActivity.isFinishing()) return false;
		ConnectivityManager connectivityManager = (ConnectivityManager) rootActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != connectivityManager){
			NetworkInfo.State wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING){
				return true;
			}
		}
		return false;
	}
	
	public static void autoLogin(int retry) {
	}

    public static String getReqmsg(){
    	// Returns an empty string until prefs is assigned, as FirstPrompt does.
    	if(prefs == null) return "";
        return prefs.getString("reqmsg", "");
    }
    
    public static void setReqmsg(String reqmsg){
    	// Writes are dropped while prefs is null; commit writes synchronously.
    	if(null == prefs) return;
        SharedPreferences.Editor myEditor = prefs.edit();
        myEditor.putString("reqmsg", reqmsg);
        myEditor.commit();
    }
}
