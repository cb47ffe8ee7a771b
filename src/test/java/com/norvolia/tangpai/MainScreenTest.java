/*
 * Robolectric tests of the main screen: its first load, the web views and their clients, and the
 * page bridge named external. They also cover the popup menu, Global's navigation helpers and the
 * account-conflict path. startMain resets Global.currentView, firstPrompted and action before each
 * start, because these statics outlive each activity. latestDialog drains the main looper before
 * reading the newest dialog, since dialogs can be posted rather than shown at once.
 */
package com.norvolia.tangpai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvolia.tangpai.control.GifMovieView;
import com.norvolia.tangpai.control.WebViewExternal;
import com.norvolia.tangpai.util.Global;

import java.lang.reflect.Method;
import java.security.Permission;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The main screen: its start, its web views, the page bridge, the popup menu and Global.go. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private TangPaiMainActivity main;

	static TangPaiMainActivity startMain() {
		Global.currentView = null;
		Global.firstPrompted = false;
		Global.action = null;
		return Robolectric.buildActivity(TangPaiMainActivity.class).setup().get();
	}

	static AlertDialog latestDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static CharSequence messageOf(AlertDialog dialog) {
		return shadowOf(dialog).getMessage();
	}

	@Before
	public void setUp() {
		main = startMain();
	}

	@Test
	public void startAsksForTheHomePageAndAddsTheShortcutOnce() {
		assertSame(main, Global.rootActivity);
		assertEquals(Global.server, shadowOf(Global.currentView).getLastLoadedUrl());
		assertNotNull(shadowOf(Global.currentView).getJavascriptInterface("external"));
		// Shortcut broadcasts are counted across the application, and starting the screen a second
		// time must not add another.
		assertEquals(1, shortcutBroadcasts());
		startMain();
		assertEquals(1, shortcutBroadcasts());
	}

	private long shortcutBroadcasts() {
		// Counts every INSTALL_SHORTCUT broadcast the application has sent so far.
		return shadowOf(main.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
	}

	@Test
	public void aFinishedPageShowsItsTitleAndHidesTheLoadingView() {
		WebView view = Global.currentView;
		GifMovieView loading = (GifMovieView) main.findViewById(R.id.loading);
		// The web view starts hidden and stays so until its page finishes.
		assertEquals(View.GONE, view.getVisibility());
		shadowOf(view).pushEntryToHistory("http://zy.server.example/item/1");
		// The test fires full progress and onPageFinished, then drains the looper. Only then does
		// it expect the page shown, its title in the title bar, and the loading GIF paused and
		// gone.
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
		shadowOf(view).getWebViewClient().onPageFinished(view, "http://zy.server.example/item/1");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(view.getTitle(), ((TextView) main.findViewById(R.id.top1_txt_title)).getText().toString());
		assertTrue(loading.isPaused());
		assertEquals(View.GONE, loading.getVisibility());
	}

	@Test
	public void windowOpenAndCloseManageTheWebViews() {
		WebChromeClient chrome = shadowOf(Global.currentView).getWebChromeClient();
		WebView opened = null;
		// Seven windows open; the eighth returns no web view and brings up the too-many-windows
		// dialog.
		for (int i = 0; i < 7; i++) {
			opened = openWindow(chrome);
			assertNotNull(opened);
		}
		assertNull(openWindow(chrome));
		assertEquals("窗口超出最大值！", messageOf(latestDialog()).toString());

		// Closing a window destroys its web view and frees room, so the next open succeeds.
		chrome.onCloseWindow(opened);
		assertTrue(shadowOf(opened).wasDestroyCalled());
		WebView jump = openWindow(chrome);
		shadowOf(jump).getWebViewClient().onPageFinished(jump, "http://zy.server.example/a.html");
		// A finished page at go.html makes that window destroy itself within the 10 ms the looper
		// is then idled.
		shadowOf(jump).getWebViewClient().onPageFinished(jump, "http://zy.server.example/go.html?url=x");
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		assertTrue(shadowOf(jump).wasDestroyCalled());
	}

	private WebView openWindow(WebChromeClient chrome) {
		WebView host = Global.currentView;
		// The transport in msg.obj is how WebView hands a new window back: onCreateWindow fills
		// it, and getWebView is null when the window was refused.
		Message msg = Message.obtain(new android.os.Handler(Looper.getMainLooper()));
		msg.obj = host.new WebViewTransport();
		chrome.onCreateWindow(host, false, true, msg);
		return ((WebView.WebViewTransport) msg.obj).getWebView();
	}

	@Test
	public void linksOffTheSiteAndDownloadsGoToOtherApps() {
		WebView view = Global.currentView;
		// A tel: link is handed to another app and is not loaded in the web view.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:10086"));
		assertEquals(Uri.parse("tel:10086"), shadowOf(main).getNextStartedActivity().getData());
		// A link on the server's own site loads in place.
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://zy.server.example/b"));
		// a page off the site does not get the page bridge: it opens in another app
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://other.example/b"));
		assertEquals("http://other.example/b", shadowOf(main).getNextStartedActivity().getDataString());
		// Downloads go out as ACTION_VIEW on the file url.
		shadowOf(view).getDownloadListener().onDownloadStart("http://zy.server.example/f.zip", "", "", "", 1);
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://zy.server.example/f.zip", download.getDataString());
		// a scheme that no app handles leaves the page as it is
		shadowOf(main.getApplication()).checkActivities(true);
		// checkActivities(true) makes starting an unresolved intent fail, yet the client still
		// reports the url as handled.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "nothandled://x"));
	}

	@Test
	public void offlineErrorOffersSettingsAndRetry() {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(ConnectivityManager.class);
		// With no active network, the error handler offers the network dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		WebView view = Global.currentView;
		shadowOf(view).getWebViewClient().onReceivedError(view, -2, "offline", "http://zy.server.example/c");
		// The failed page is replaced by about:blank while the dialog is up.
		assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
		AlertDialog dialog = latestDialog();
		assertEquals(main.getString(R.string.net_problem), messageOf(dialog).toString());
		// The negative button retries: after idling, the failed url is loaded again.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://zy.server.example/c", shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void fileChooserHandsThePickedFileToThePage() throws Exception {
		WebChromeClient chrome = shadowOf(Global.currentView).getWebChromeClient();
		final Uri[] received = { Uri.EMPTY };
		ValueCallback<Uri> callback = value -> received[0] = value;
		// openFileChooser is not part of the public WebChromeClient API, so it is found by
		// reflection on the client's class.
		Method open = chrome.getClass().getMethod("openFileChooser", ValueCallback.class);
		open.setAccessible(true);
		open.invoke(chrome, callback);
		Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri picked = Uri.parse("content://media/external/images/1");
		// RESULT_OK with data passes the uri to the callback and clears mUploadMessage.
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(picked, received[0]);
		assertNull(main.mUploadMessage);

		open.invoke(chrome, callback);
		// A cancelled chooser with null data still answers the callback, with null.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(received[0]);
	}

	private PopupWindow openMenu() {
		main.findViewById(R.id.set).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void menuRefreshesAndGoesHome() {
		WebView view = Global.currentView;
		openMenu().getContentView().findViewById(R.id.pop_more_refresh).performClick();
		assertEquals(1, shadowOf(view).getReloadInvocations());
		view.loadUrl("http://zy.server.example/other");
		PopupWindow menu = openMenu();
		menu.getContentView().findViewById(R.id.pop_more_home).performClick();
		assertEquals(Global.server, shadowOf(view).getLastLoadedUrl());
		// Choosing home also dismisses the menu.
		assertFalse(menu.isShowing());
	}

	@Test
	public void menuExitAsksThenLogsOutAndEnds() {
		// A stored access token lets the test see that exiting overwrites it.
		main.getSharedPreferences("oauthv2", 0).edit().putString("accessToken", "old").commit();
		openMenu().getContentView().findViewById(R.id.pop_more_exit).performClick();
		AlertDialog dialog = latestDialog();
		assertEquals("退出唐拍后将无法收到新消息，确认退出吗？", messageOf(dialog).toString());
		SecurityManager previous = System.getSecurityManager();
		// A manager that refuses checkExit turns System.exit into a SecurityException, so the
		// status can be read without ending the test JVM. checkPermission allows everything, so
		// nothing else is blocked.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		String exit = null;
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException expected) {
			exit = expected.getMessage();
		} finally {
			// The previous manager is restored whether or not exit was reached.
			System.setSecurityManager(previous);
		}
		assertEquals("exit 0", exit);
		assertTrue(main.isFinishing());
		// After exit the stored access token reads as empty rather than the old value.
		assertEquals("", main.getSharedPreferences("oauthv2", 0).getString("accessToken", "old"));
	}

	@Test
	public void goLoadsInTheCurrentViewThenBringsTheMainScreen() {
		// Global.login loads the login page in the current view and shows a waiting toast; within
		// 1200 ms of idling, Main2Activity is started.
		Global.login(main);
		assertEquals("https://zy.server.example/solution/guwan/login.aspx", shadowOf(Global.currentView).getLastLoadedUrl());
		assertEquals("正在打开页面，请稍候...", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
		assertEquals(Main2Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Global.logout(main, "http://zy.server.example/a?b=1");
		// The return url is percent-encoded into the logout page's url parameter: ':' becomes %3A,
		// '/' %2F, '?' %3F and '=' %3D.
		assertEquals(Global.server + "/solution/guwan/logout.aspx?url=http%3A%2F%2Fzy.server.example%2Fa%3Fb%3D1",
				shadowOf(Global.currentView).getLastLoadedUrl());
	}

	@Test
	public void goWithoutAWebViewOpensTheUrlInANewMainScreen() {
		// With no current web view, go starts Main2Activity with action go and the url instead.
		Global.currentView = null;
		Global.go(main, "http://zy.server.example/d");
		Intent go = shadowOf(main).getNextStartedActivity();
		assertEquals("go", go.getStringExtra("action"));
		Main2Activity bridge = Robolectric.buildActivity(Main2Activity.class, go).create().get();
		Intent toMain = shadowOf(bridge).getNextStartedActivity();
		assertEquals(TangPaiMainActivity.class.getName(), toMain.getComponent().getClassName());
		assertTrue(bridge.isFinishing());
		// The main screen built from Main2Activity's intent loads the handed-over url rather than
		// the home page.
		Global.firstPrompted = true;
		Robolectric.buildActivity(TangPaiMainActivity.class, toMain).setup();
		assertEquals("http://zy.server.example/d", shadowOf(Global.currentView).getLastLoadedUrl());
	}

	@Test
	public void conflictSaysSoAndLogsOut() {
		IMApplication app = (IMApplication) main.getApplication();
		app.setPassword("p");
		// The connection listener, told of a conflict disconnection, starts the main screen with
		// the conflict extra.
		app.new MyConnectionListener().onDisConnected("conflict");
		Intent conflict = shadowOf(app).getNextStartedActivity();
		assertTrue(conflict.getBooleanExtra("conflict", false));
		Robolectric.buildActivity(TangPaiMainActivity.class, conflict).setup();
		assertEquals("您的帐号已在其他设备登录", messageOf(latestDialog()).toString());
		// The password survives, because the conflict path logs out with false.
		assertEquals("p", app.getPassword());
	}

	@Test
	public void pageBridgeReportsNetworkFocusAndPreviews() {
		WebViewExternal external = (WebViewExternal) shadowOf(Global.currentView).getJavascriptInterface("external");
		assertTrue(external.onLine());
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		// onLine follows the active network and reports false once it is set to null.
		assertFalse(external.onLine());
		Global.hasFocus = false;
		external.hasFocus();
		assertTrue(Global.hasFocus);
		external.imagePreview(null);
		assertEquals("分享到朋友圈测试", messageOf(latestDialog()).toString());
	}
}
