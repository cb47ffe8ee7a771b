/*
 * Application that sets up the image loader, the default preferences and, when the current process
 * name can be found, the static instance and a chat connection listener. User name, password,
 * login name, nickname, picture and token are kept in preferences only in AESUtil-encrypted form,
 * with the encrypted value cached in a field. Getters load the field lazily and decrypt it.
 * Setters encrypt, commit, then update the cache. It also handles chat logout, login checks,
 * throttled new-message notifications and reopening the main screen on a login conflict.
 */
package com.norvolia.tangpai;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMNotifier;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.norvolia.tangpai.util.AESUtil;
import com.norvolia.tangpai.util.Global;
import com.norvolia.tangpai.util.MyStringHelper;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class IMApplication extends Application {


	public static Context applicationContext;
	private static IMApplication instance;
	// login user name
	public final String PREF_USERNAME = "username";
	private String userName = null;
	private static final String PREF_PWD = "pwd";
	private String password = null;
	public final String PREF_PIC = "pic";
	private String pic = null;
	public final String PREF_NICKNAME="nickname";
	private String nickName = null;
	public final String PREF_LOGINNAME="loginname";
	private String loginName = null;
	private static final String PREF_TOKEN = "accesstoken";
	private String accessToken = null;
	
	static public SharedPreferences preferences;
/**
 * 当前用户nickname
 */
public static String currentUserNick = "";

@Override
public void onCreate() {
	super.onCreate();
	//initialize universal image loader
	initImageLoader(this);
	// Assigned before the early return so it is set even when the process name lookup fails; every
	// getter and setter reads it.
	preferences = PreferenceManager.getDefaultSharedPreferences(this);
	int pid = android.os.Process.myPid();  
    String processAppName = getAppName(pid);  
    // 查不到当前进程名时不设置application实例
    if (processAppName == null ||processAppName.equals("")){
    	return ;
    }
	applicationContext = this;
  	instance = this;
  	EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());
}

public static void initImageLoader(Context context) {
	ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.diskCacheSize(50 * 1024 * 1024) // 50 Mb
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.writeDebugLogs() // Remove for release app
			.build();
	ImageLoader.getInstance().init(config);
}


/**
 * Falls back to applicationContext, but both are assigned together in onCreate, so the result is
 * null before that or after its early return.
 */
public static IMApplication getInstance(){

	if (instance == null)
		return (IMApplication)applicationContext;
	else
	    return instance;
	}

/**
 * @return the userName
 */

public String getUserName() {
	// On the first call this loads the encrypted string from preferences, and each call decrypts
	// it, so fields never hold plain text.
	if (userName == null){
		userName = preferences.getString(PREF_USERNAME, null);
	}
	return AESUtil.decrypt(userName);
}

/**
 * @return the password
 */
public String getPassword() {
	if (password == null){
		password = preferences.getString(PREF_PWD, null);
	}
	return AESUtil.decrypt(password);
}

/**
 * @return the loginName
 */
public String getLoginName() {
	if (loginName == null){
		loginName = preferences.getString(PREF_LOGINNAME, null);
	}
	return AESUtil.decrypt(loginName);
}

public String getNickName() {
	if (nickName == null){
		nickName = preferences.getString(PREF_NICKNAME, null);
	}
	return AESUtil.decrypt(nickName);
}

public String getPic() {
	if (pic == null){
		pic = preferences.getString(PREF_PIC, null);
	}
	// Relative paths are prefixed: a stored "/img/a.png" gives Global.server + "/img/a.png", while
	// anything containing "://" is returned unchanged.
	String r = AESUtil.decrypt(pic);
	if  (r.contains("://"))
		return r;
		
	return Global.server + r;
}

public String getAuth(){
	// Builds a JSON object with user name, refresh token, device and version code; the braces are
	// written as %7B and %7D, and replaceAll turns every double quote into %22.
	String str = "%7B\"Pid\":\"" + getUserName() + "\",\"RefreshToken\":\"" + getToken() + "\",\"Device\":\"Android\",\"Version\":\"" + Global.GetVersionCode()  + "\"%7D";  
	return str.replaceAll("\"", "%22");
}

public String getToken(){
	if (accessToken == null){
		accessToken = preferences.getString(PREF_TOKEN, null);
	}
	return AESUtil.decrypt(accessToken);
}

public void setToken(String token){
	String newVal = AESUtil.encrypt(token);
	// The cache changes only after commit reports success, keeping it equal to the stored
	// preference; the other setters follow the same pattern.
	if (preferences.edit().putString(PREF_TOKEN, newVal).commit()){
		accessToken = newVal;
	}
}

/**
 * @param pic the pic to set
 */
public void setPic(String pic) {
	   String newVal = AESUtil.encrypt(pic);
       if(preferences.edit().putString(PREF_PIC, newVal).commit()){
   	    this.pic = newVal;
           }
}

/**
 * @param userName the userName to set
 */
public void setUserName(String userName) {
	   String newVal = AESUtil.encrypt(userName);
       // Unlike the other setters, a null encryption result is not written, so the stored user
       // name is kept.
       if(newVal != null && preferences.edit().putString(PREF_USERNAME, newVal).commit()){
    	    this.userName = newVal;
            }
}

public void setLoginName(String loginName) {
	   String newVal = AESUtil.encrypt(loginName);
       if(preferences.edit().putString(PREF_LOGINNAME, newVal).commit()){
    	    this.loginName = newVal;
            }
}

public void setNickName(String nickName){
	   String newVal = AESUtil.encrypt(nickName);
       if(preferences.edit().putString(PREF_NICKNAME, newVal).commit()){
    	    this.nickName = newVal;
            }
}

/**
 * @param pwd the password to set
 */
public void setPassword(String pwd) {
	   String newVal = AESUtil.encrypt(pwd);
       if(preferences.edit().putString(PREF_PWD, newVal).commit()){
    	    this.password = newVal;
            }
}

public void logout(boolean emptyLoginInfo){
	String  password = getInstance().getPassword();
	
	// Nothing happens unless a password is stored; chat logout needs a current chat user, and
	// emptyLoginInfo clears only the password, not name or token.
	if(MyStringHelper.isNotBlank(password)){
		if(MyStringHelper.isNotBlank(getCurrentUser())){
			EMChatManager.getInstance().logout();
		}
		
		// reset password to empty
		if(emptyLoginInfo){
			setPassword(null);
		}
		
	}

}

private String getAppName(int pID) {  
    String processName = null;  
    ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);  
    List l = am.getRunningAppProcesses();  
    Iterator i = l.iterator();  
    PackageManager pm = this.getPackageManager();  
    // Finds the running process with this pid; an exception during its application-info lookup
    // skips that entry, and null is returned when none matches.
    while (i.hasNext()) {  
      ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());  
      try {  
        if (info.pid == pID) {  
          pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));  
          processName = info.processName;  
          return processName;  
        }  
      } catch (Exception e) {  
      }  
    }  
    return processName;  
  }  

public String getCurrentUser() {
	String username = "";
	try {
		// Exceptions are printed and swallowed, leaving the empty string, which isLogin reads as
		// logged out.
		username = EMChatManager.getInstance().getCurrentUser();
	} catch (Exception e) {
		e.printStackTrace();
	}
	return username;
}

public boolean isLogin(){	
	return MyStringHelper.isNotBlank(this.getCurrentUser());
}

public void notifyOnNewMsg(){
	// Notifies only when over 5000 ms passed since the previous call, and lastTime is updated on
	// every call, so messages at 0 s, 3 s and 7 s notify only at 0 s.
	if (new Date().getTime() - Global.lastTime > 5000){
		EMNotifier notifier = EMNotifier.getInstance(getApplicationContext());
		notifier.notifyOnNewMsg();
	}
	Global.lastTime = (new Date()).getTime();
}

	
	
class MyConnectionListener implements ConnectionListener{

		@Override
		public void onConnecting(String progress) {
			
		}

		@Override
		public void onConnected() {
			
		}

		@Override
		public void onReConnecting() {
			
		}

		@Override
		public void onReConnected() {
			
		}

		@Override
		public void onDisConnected(String errorString) {
            // An error text containing conflict reopens TangPaiMainActivity with extra
            // conflict=true; FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the
            // application, not an Activity.
            if (errorString != null && errorString.contains("conflict")) {
                Intent intent = new Intent(applicationContext, TangPaiMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("conflict", true);
                startActivity(intent);
            }
			
		}
		
	}

}
