/*
 * Shares a message through the ShareSDK one-key share screen and reports the outcome as status-bar
 * notifications. fenxiang loads the content into the static ShareData fields and sets the local
 * image path, then sharepu hands those values to a new OnekeyShare and shows it. The share result
 * arrives in onComplete, onCancel or onError, and each posts a MSG_ACTION_CCALLBACK message
 * through UIHandler to the statically held context, which must implement Handler.Callback.
 * handleMessage maps the result codes to notifications, and showNotification queues
 * MSG_CANCEL_NOTIFY to remove its notification after a delay.
 */
package com.norvolia.tangpai.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.norvolia.share.WeixinShare;
import com.norvolia.tangpai.R;

import java.util.HashMap;

/**
 * Holds share state in static fields. fenxiang fills ShareData and TEST_IMAGE, and sharepu then
 * reads them, so fenxiang has to run first.
 */
public class Snippet implements PlatformActionListener {
	/**
	 * Id of the last share that filled ShareData through fenxiang, either 3 or 4; it stays 0 until
	 * then.
	 */
	static int shareSms;
	// fields
	static Context context;

	private static final String FILE_NAME = "share_pic";
	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;

	/**
	 * Download folder on external storage; initImagePath joins it with fileName to form
	 * TEST_IMAGE.
	 */
	private static final String PATH =  Environment.getExternalStorageDirectory() + "/download/";
	private static String fileName = "image1.jpg";
	/**
	 * Local image path for the share; it stays null until initImagePath finds mounted storage, and
	 * is set back to null if that check throws.
	 */
	public static String TEST_IMAGE ;

	public static class ShareData {
		static String desc;
		static String title;
		static String link;
		static String img_url;
	}

	private static OnekeyShare oks;

	public static void sharepu(Activity context) {
		// Kept statically because the result callbacks and notifications run later on other
		// Snippet instances and read only this context.
		Snippet.context = context;

		// Each call builds a fresh share setup and replaces the previous one held in oks.
		oks = new OnekeyShare();

		oks.setNotification(R.drawable.ic_launcher, "ShareSDK onekeyshare sample");

		oks.setAddress("");
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(ShareData.title);
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(ShareData.link);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(ShareData.desc);
		// imagePath是图片的本地路径，确保SDcard下面存在此张图片
		oks.setImagePath(TEST_IMAGE);

		oks.setImageUrl(ShareData.img_url);
		// url在微信、Facebook等平台中使用, 不能为空
		oks.setUrl(ShareData.link);

		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("renren weibo comment");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite("唐拍");
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(ShareData.link);

		// 启用地址赋值
		oks.setLatitude(23.12262f);
		oks.setLongitude(113.37234f);
		// 启动分享GUI
		oks.setSilent(false);
		// 分享结果回调
		oks.setCallback(new Snippet());

		oks.show(context);

	}

	/**
	 * Only shareId 3 (copy the message) and 4 (fixed app invitation) set ShareData and shareSms.
	 * Any other id keeps the previous values, but the image download and path setup still run.
	 */
	public static void fenxiang(Activity rootActivity,int shareId,WeixinShare.ShareMessage sm) {
		// The download starts for every shareId, before any ShareData change, using the incoming
		// message's image URL.
		ImageDownloader d = new ImageDownloader();
		d.download(sm.img_url, null);
		if (shareId == 3){
			ShareData.link = sm.link;
			ShareData.img_url = sm.img_url;
			ShareData.title = sm.title;
			ShareData.desc = sm.desc;
			shareSms = shareId;
		} else if (shareId == 4){
			ShareData.link = "http://link.example/app";
			ShareData.img_url = sm.img_url;
			ShareData.title = "唐拍古玩";
			ShareData.desc = "推荐一款古玩艺术品移动资讯平台！古玩圈子里的朋友都注册了，注册后记得加我一下哈！";
			shareSms = shareId;
		}

		initImagePath();

	}

	// 初始化图片路径
	private static void initImagePath() {
		try {
			// When storage is not mounted, TEST_IMAGE keeps its earlier value, which may still be
			// null.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = PATH + fileName;
				Log.e("..................", TEST_IMAGE);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			TEST_IMAGE = null;
		}
	}


	/**
	 * 解码分享用的Logo
	 * 
	 * @param c
	 * @param name
	 *            分享出去的名称
	 * @param namelogo
	 *            分享出名的logo
	 */
	public static void addLogo(Context c, String name, int namelogo) {
		BitmapFactory.decodeResource(c.getResources(),
				namelogo);
	}

	private static void Share(final Context context, final int shareId) {
		final WeixinShare.ShareMessage sm = new WeixinShare.ShareMessage();

		// The Handler binds to the calling thread's Looper, so this must run on a thread that has
		// one; the page is read 1500 ms later, and nothing is shared if there is no current view
		// or WeixinShare.flag is set.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (Global.currentView != null) {
					if (!WeixinShare.flag) {
						sm.title = Global.currentView.getTitle();
						sm.desc = Global.currentView.getTitle();
						sm.link = Global.currentView.getUrl();
						WeixinShare.Share(context, shareId, sm);
					}
				}

			}
		}, 1500);

	}

	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		// Result code 3 means cancelled; the cast requires the static context to implement
		// Handler.Callback, or a ClassCastException is thrown.
		UIHandler.sendMessage(msg, (Handler.Callback) context);
	}

	public void onComplete(Platform plat, int action,
						   HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		// Code 1 marks success; the response map res is not passed on.
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, (Handler.Callback) context);
	}

	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 2;
		msg.arg2 = action;
		// Unlike the other two callbacks, obj carries the Throwable, so the failure notification
		// can name its class.
		msg.obj = t;
		UIHandler.sendMessage(msg, (Handler.Callback) context);
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_TOAST: {
				String text = String.valueOf(msg.obj);
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
			break;
			case MSG_ACTION_CCALLBACK: {
				switch (msg.arg1) {
					case 1: { // 成功
						showNotification(2000, "Auth successfully");
						//打印用户信息;
						Platform pf = ShareSDK.getPlatform(context, SinaWeibo.NAME);
						// The logged user details come from the Sina Weibo platform, whichever
						// platform sent the result.
						Log.e("sharesdk use_id", pf.getDb().getUserId());
						Log.e("sharesdk use_name", pf.getDb().getUserName());
						Log.e("sharesdk use_icon", pf.getDb().getUserIcon());
					}
					break;
					case 2: { // 失败
						showNotification(2000, "Share failed: " + msg.obj.getClass().getSimpleName());
					}
					break;
					case 3: { // 取消
						showNotification(2000, "Cancel authorization");
					}
					break;
				}
			}
			break;
			case MSG_CANCEL_NOTIFY: {
				NotificationManager nm = (NotificationManager) msg.obj;
				if (nm != null) {
					nm.cancel(msg.arg1);
				}
			}
			break;
		}
		// Returning false lets the message go on to the Handler's own handling as well.
		return false;
	}

	// 在状态栏提示分享操作
	private void showNotification(long cancelTime, String text) {
		try {
			Context app = context.getApplicationContext();
			NotificationManager nm = (NotificationManager) app
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// One fixed id, so each new notification replaces the one before it and the delayed
			// cancel removes the same one.
			final int id = Integer.MAX_VALUE / 13 + 1;
			nm.cancel(id);

			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.ic_launcher,
					text, when);
			PendingIntent pi = PendingIntent.getActivity(app, 0, new Intent(), 0);
			notification.setLatestEventInfo(app, "sharesdk test", text, pi);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(id, notification);

			// A cancelTime of zero or less leaves the notification until the user taps it away;
			// every caller here passes 2000 ms.
			if (cancelTime > 0) {
				Message msg = new Message();
				msg.what = MSG_CANCEL_NOTIFY;
				msg.obj = nm;
				msg.arg1 = id;
				UIHandler.sendMessageDelayed(msg, cancelTime, (Handler.Callback) context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
