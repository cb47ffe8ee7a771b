/*
 * Keeps a stack of up to eight WebViews laid over the activity's content, creating one per page or
 * script-opened window and destroying them on close. newWebView builds a view, stores it in
 * mWebViews, configures it through InitSettings and makes it current. mCurrentIndex is the shared
 * pointer into that list that setCurrentView, getTab and removeView keep in step. The clients
 * installed by InitSettings call back into this class: onCreateWindow calls newWebView, while
 * onCloseWindow and already-visited redirect pages call removeView. Links to hosts other than that
 * of Global.server, and all downloads, are passed to other apps through ACTION_VIEW intents.
 */
package com.norvolia.tangpai.control;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebStorage.QuotaUpdater;
import android.webkit.WebView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bricolsoftconsulting.webview.WebViewClientEx;
import com.norvolia.tangpai.R;
import com.norvolia.tangpai.TangPaiMainActivity;
import com.norvolia.tangpai.util.Global;
import com.norvolia.tangpai.util.MyStringHelper;
import com.norvolia.tangpai.util.Tools;

import java.util.ArrayList;

public class WebViewPopup {
	/**
	 * 支持webview最大数目
	 */
	public final int MAX_VIEWS = 8;
	/**
	 * Views in creation order; mCurrentIndex is a position in this list, so removing a view shifts
	 * the positions of every view after it.
	 */
	public ArrayList<WebView> mWebViews;
	/**
	 * URL of the last page whose non-blank title was shown in the title bar; static, so every
	 * popup instance shares it.
	 */
	public static String lasturl = "";
	/**
	 * -1 means no current view; getTab then falls back to the last view in the list.
	 */
	private int mCurrentIndex;
	/**
	 * Request code passed to startActivityForResult by the file choosers, so the activity can
	 * match the result to mUploadMessage.
	 */
	public final static int FILECHOOSER_RESULTCODE = 1;

	public WebViewPopup() {
		mWebViews = new ArrayList<WebView>(MAX_VIEWS);
		mCurrentIndex = -1;
	}

	// 创建新Webview
	public WebView newWebView(final TangPaiMainActivity main) {
		// Once MAX_VIEWS views exist, a message box is shown and null is returned, which
		// onCreateWindow treats as refusing the new window.
		if (canCreateNewTab()) {

			WebView wv = new WebView(main);
			// Page scripts see the same interface class under two names, each backed by its own
			// instance.
			wv.addJavascriptInterface(new WebViewExternal(main), "external");
			wv.addJavascriptInterface(new WebViewExternal(main), "WeixinJSBridge");
			mWebViews.add(wv);
			InitSettings(main, wv);
			LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			// Each view is added full size on top of the content; it stays hidden until
			// onPageFinished makes it visible.
			main.addContentView(wv, p);
			setCurrentView(wv);
			return wv;
		} else {
			(new Tools()).MsgBox(main, "错误", "窗口超出最大值！");
		}
		return null;
	}

	public void InitSettings(final TangPaiMainActivity main, WebView wv) {

		main.registerForContextMenu(wv);
		// Hidden until its first page finishes, so a redirect page that gets closed right away is
		// never shown.
		wv.setVisibility(View.GONE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		WebSettings webSettings = wv.getSettings();
		// 获取设置信息，并添加useragent
		Resources res = main.getResources();
		String userAgent = webSettings.getUserAgentString();
		String version = Global.GetVersionName(main);
		// The new user agent is the default string, a space, the user_agent resource, then the
		// version name appended with no separator.
		webSettings.setUserAgentString(userAgent + " "
				+ res.getString(R.string.user_agent) + version);

		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLightTouchEnabled(false);
		webSettings.setJavaScriptEnabled(true);

		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setSupportMultipleWindows(true);// 多窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadsImagesAutomatically(true);

		webSettings.setSavePassword(false);
		// Network images start blocked; the clients below unblock them when a page finishes or
		// progress reaches 100, and block them again at each page start or same-site navigation.
		webSettings.setBlockNetworkImage(true);

		webSettings.setRenderPriority(RenderPriority.HIGH);
		webSettings.setPluginState(PluginState.ON);
		// 创建缓存路径
		webSettings.setAppCacheEnabled(true);
		// The app cache starts at 1 MB (1024 * 1024 bytes); onReachedMaxAppCacheSize raises it on
		// demand.
		webSettings.setAppCacheMaxSize(1024 * 1024);
		String appCachePath = main.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		Log.d("cache", appCachePath);
		webSettings.setAppCachePath(appCachePath);

		webSettings.setAllowFileAccess(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		webSettings.setDatabaseEnabled(true);

		String databasePath = main.getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		Log.d("database", databasePath);
		webSettings.setDatabasePath(databasePath);

		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		// Geolocation permissions are stored in the same directory as the databases.
		webSettings.setGeolocationDatabasePath(databasePath);

		wv.requestFocus(View.FOCUS_DOWN);
		wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);

		wv.setWebViewClient(new WebViewClientEx(main) {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				view.getSettings().setBlockNetworkImage(true);
				super.onPageStarted(view, url, favicon);
			}

			public void onPageFinished(final WebView view, final String url) {
				view.getSettings().setBlockNetworkImage(false);
				// The tag is set to "1" after every finished load, so a non-null tag means this
				// view has finished a page before; a later go.html?url= page in it closes the view
				// instead of showing it.
				if (view.getTag() != null && url.contains("go.html?url=")) {
					// 跳转页已加载过，关闭该窗口
					Handler waitLoadSrc = new Handler();
					// Removal is posted to run after this callback returns, instead of destroying
					// the view inside its own client call.
					waitLoadSrc.postDelayed(new Runnable() {
						public void run() {
							WebViewPopup.this.removeView(view);
						}
					}, 1);
				} else {
					view.setVisibility(View.VISIBLE);
					view.invalidate();
					String title = view.getTitle();
					if (!MyStringHelper.isBlank(title)) {
						TextView txt = ((TextView) main
								.findViewById(R.id.top1_txt_title));
						if (txt != null) {
							// lasturl changes only when the title is not blank and the title bar
							// view exists.
							lasturl = url;
							txt.setText(view.getTitle());
						}
					}
				}
				view.setTag("1");
				view.requestFocus(View.FOCUS_DOWN);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(final WebView view, int errorCode,
					String description, final String failingUrl) {
				// URLs containing signalr are ignored; for others the dialog appears only when
				// Tools.onLine reports no network, otherwise the error page stays as the WebView
				// shows it.
				if (!failingUrl.contains("signalr")) {
					if (!(new Tools()).onLine(main)) {
						view.stopLoading();
						view.clearView();
						// about:blank replaces the error page; both dialog buttons reload
						// failingUrl.
						view.loadUrl("about:blank");
						AlertDialog alertDialog = new AlertDialog.Builder(main)
								.setTitle(R.string.prompt)
								.setMessage(R.string.net_problem)
								.setPositiveButton(R.string.setting,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 重新加载并打开网络设置
												view.loadUrl(failingUrl);
												Intent intent = new Intent();
												// Above API 10 the public wireless settings action
												// is used; older systems get an explicit component
												// in the settings app.
												if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
													intent = new Intent(
															android.provider.Settings.ACTION_WIRELESS_SETTINGS);
												} else {
													intent.setClassName(
															"com.android.settings",
															"com.android.settings.WirelessSettings");
												}
												main.startActivity(intent);
											}
										})
								.setNegativeButton(R.string.retry,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												view.loadUrl(failingUrl);
											}
										}).create();
						alertDialog.show();
					}
				}
			}

			// Returns true, consuming the navigation, when the URL does not start with http or its
			// host differs from that of Global.server; a tel: link or a page on another host opens
			// in an outside app, while same-host pages load here with images blocked again. If no
			// app can handle the intent, the exception is only printed.
			@Override
			public boolean shouldOverrideUrlLoadingEx(WebView view, String url) {
				// 非本站页面交给其他应用打开，页面接口只留给本站页面
				if (!url.startsWith("http") || !Uri.parse(Global.server).getHost().equals(Uri.parse(url).getHost())) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						main.startActivity(i);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				} else {
					view.getSettings().setBlockNetworkImage(true);
				}
				return false;
			}
		});

		wv.setWebChromeClient(new WebChromeClient() {

			public boolean onCreateWindow(WebView view, boolean dialog,
					boolean userGesture, Message resultMsg) {
				Log.d("WebChromeClient", "onCreateWindow");
				// Goes through the same path as the first view, so the window counts against
				// MAX_VIEWS and becomes current.
				WebView newWebView = newWebView(main);
				if (newWebView != null) {
					// The transport hands the new view back to the opening page; at the limit
					// nothing is sent, yet true is still returned.
					WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
					transport.setWebView(newWebView);
					resultMsg.sendToTarget();
				}
				return true;
			}

			public void onCloseWindow(WebView window) {
				Log.d("WebChromeClient", "onCloseWindow");
				// The view is destroyed and dropped from the list before the superclass is told.
				WebViewPopup.this.removeView(window);
				super.onCloseWindow(window);
			}

			public void onProgressChanged(final WebView view, int progress) {
				final GifMovieView loading_box = (GifMovieView) main
						.findViewById(R.id.loading);
				// The box's tag holds the URL that last reached 100 percent; further progress for
				// that same URL does not restart the animation.
				final Object loading_tag = loading_box.getTag();
				main.setProgress(progress);
				// At 100 percent the tag records the finished URL and the animation is hidden on a
				// 1 ms post; below 100 it starts only if paused and the URL differs from the tag,
				// and a 5000 ms timer hides it if it is still running then.
				if (progress >= 100) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						if (loading_box != null) {
							loading_box.setTag(view.getUrl());
							Handler waitLoadSrc = new Handler();
							waitLoadSrc.postDelayed(new Runnable() {
								public void run() {
									// 隐藏加载动画
									if (!loading_box.isPaused()) {
										loading_box.setTag(view.getUrl());
										loading_box.setPaused(true);
										loading_box.setVisibility(View.GONE);
									}
								}
							}, 1);
						}
					}
					view.getSettings().setBlockNetworkImage(false);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
						&& loading_box != null
						&& view.getUrl() != null
						&& (loading_tag == null || !view.getUrl().equals(
								loading_tag))) {
					if (loading_box.isPaused()) {
						loading_box.setPaused(false);
						loading_box.setVisibility(View.VISIBLE);
						Handler waitLoadSrc = new Handler();
						waitLoadSrc.postDelayed(new Runnable() {
							public void run() {
								// 超时后隐藏加载动画
								if (!loading_box.isPaused()) {
									loading_box.setTag(view.getUrl());
									loading_box.setPaused(true);
									loading_box.setVisibility(View.GONE);
								}
							}
						}, 5000);
					}
				}

				// Before Honeycomb the animation is hidden on every progress update.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					loading_box.setPaused(true);
					loading_box.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, progress);
			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				// The callback is kept on the activity, which hands it the chosen Uri when the
				// FILECHOOSER_RESULTCODE result comes back.
				main.mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				main.startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
			}

			// The overloads behave alike: acceptType and capture are ignored and only images are
			// offered.
			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				main.mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				main.startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);

			}

			@SuppressWarnings("unused")
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				main.mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				main.startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
			}

			// 占用空间扩大 配额设为所需大小的两倍
			@Override
			public void onReachedMaxAppCacheSize(long spaceNeeded,
					long totalUsedQuota, QuotaUpdater quotaUpdater) {
				// Grants twice the space needed, so a 3 MB need sets a 6 MB quota; totalUsedQuota
				// is not considered.
				quotaUpdater.updateQuota(spaceNeeded * 2);
			}

			// 占用空间扩大 配额设为预估大小的两倍
			@Override
			public void onExceededDatabaseQuota(String url,
					String databaseIdentifier, long currentQuota,
					long estimatedSize, long totalUsedQuota,
					QuotaUpdater quotaUpdater) {
				// Same doubling, based on the estimated size: an estimate of 500 KB gives a 1000
				// KB quota.
				quotaUpdater.updateQuota(estimatedSize * 2);
			}
		});

		wv.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// The WebView never fetches downloads itself; the URL goes to whichever app can
				// view it, and a missing app is only logged.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					main.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		// createInstance has to run before getInstance can be used; sync writes cookies held in
		// memory to storage.
		CookieSyncManager cookieSyncManager = CookieSyncManager
				.createInstance(wv.getContext());
		CookieSyncManager.getInstance().startSync();
		CookieSyncManager.getInstance().sync();
		cookieSyncManager.sync();
	}

	// 设置tab为当前
	public boolean setCurrentView(WebView newView) {
		// getTab(-1) returns the last view, so when no index is set, current is the last view in
		// the list.
		WebView current = getTab(mCurrentIndex);
		// The index is recomputed only when nothing is current or a different view is asked for; a
		// null newView clears the index and returns false.
		if (mCurrentIndex == -1 || current != newView) {
			if (current != null) {// 原有不为空，清空当前位置
				mCurrentIndex = -1;
			}
			if (newView == null)
				return false;
			// A view not in the list gives -1 here, leaving no current view.
			mCurrentIndex = this.mWebViews.indexOf(newView);
			Log.d("setCurrentView", String.valueOf(mCurrentIndex));
		}
		return true;
	}

	// 获取当前的webview
	public WebView getCurrentView() {
		Log.d("Popup", "getCurrentView");
		return getTab(mCurrentIndex);
	}

	// 获取当前webview位置
	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	// 获得对应位置的webview
	public WebView getTab(int position) {
		WebView result;
		// Any out-of-range position, including -1, falls back to the last view: with three views
		// getTab(5) returns index 2, and an empty list gives null.
		if (position >= 0 && position < mWebViews.size()) {
			Log.d("getTab", String.valueOf(position));
			result = mWebViews.get(position);
		} else if (mWebViews.size() > 0) {
			Log.d("getTab.size", String.valueOf(mWebViews.size() - 1));
			result = mWebViews.get(mWebViews.size() - 1);
		} else {
			Log.d("getTab", "null");
			result = null;
		}
		return result;
	}

	// 获取webview位置
	int getTabIndex(WebView wv) {
		// -1 for null or for a view that is not in the list.
		return wv == null ? -1 : this.mWebViews.indexOf(wv);
	}

	// 能够创建新webview
	boolean canCreateNewTab() {
		return this.mWebViews.size() < MAX_VIEWS;
	}

	// 删除view
	public boolean removeView(WebView wv) {
		if (wv == null)
			return false;
		if (wv.getVisibility() != View.GONE)
			wv.setVisibility(View.GONE);
		wv.stopLoading();
		wv.clearView();

		// The current view is looked up before the list shrinks so its new position can be found
		// afterwards; removing the current view sets the index to -1, which getTab maps to the
		// last remaining view.
		WebView current = getCurrentView();
		this.mWebViews.remove(wv);
		if (current == wv)
			mCurrentIndex = -1;
		else
			mCurrentIndex = getTabIndex(current);
		// The view was added to the activity's content, so it is detached from its parent before
		// being destroyed.
		if (wv.getParent() != null)
			((ViewGroup) wv.getParent()).removeView(wv);
		wv.destroy();
		return true;
	}

	// 关闭所有view
	public void CloseAll() {
		// removeView会修改列表，遍历副本
		for (WebView view : new ArrayList<WebView>(mWebViews)) {
			// Each call destroys one view and fixes mCurrentIndex; after the last one the list is
			// empty and the index is -1.
			removeView(view);
		}
	}
}
