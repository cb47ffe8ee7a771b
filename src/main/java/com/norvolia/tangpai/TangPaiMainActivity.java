/*
 * Hosts the app's web page in a custom-titled window and routes results back into it. onCreate
 * publishes itself and a new web view through Global, then loads the url handed over by
 * Main2Activity or the server home. onActivityResult gives a file-chooser pick to the pending
 * mUploadMessage, or passes the photo picker's paths to the page's chooseImgCallback. A conflict
 * extra, at start or on a new intent, shows a notice and logs out.
 */
package com.norvolia.tangpai;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.webkit.ValueCallback;

import com.norvolia.kitkat.ImageSelectActivity;
import com.norvolia.tangpai.control.WebViewPopup;
import com.norvolia.tangpai.util.Global;
import com.norvolia.tangpai.util.Snippet;

import org.json.JSONArray;

/**
 * 主界面：标题栏title_top1，网页由WebViewPopup铺满内容区
 */
public class TangPaiMainActivity extends BaseActivity implements Handler.Callback {
	public static final int IMAGESELECT_RESULTCODE = 100;

	public ValueCallback<Uri> mUploadMessage;
	private final WebViewPopup popup = new WebViewPopup();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView and setFeatureInt after it, or the
		// custom title is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_tangpai_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_top1);

		Global.rootActivity = this;
		Global.currentView = popup.newWebView(this);
		// Main2Activity hands over a page to open in place of the home page
		if ("go".equals(Global.action)) {
			// Clearing the action makes the handed-over url single-use, so a later start loads the
			// home page.
			Global.action = null;
			Global.currentView.loadUrl(Global.url);
		} else {
			Global.currentView.loadUrl(Global.server);
		}
		BindPopmenu();
		Global.FirstPrompt(this);
		checkConflict(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		checkConflict(intent);
	}

	// 帐号在其他设备登录
	private void checkConflict(Intent intent) {
		if (intent.getBooleanExtra("conflict", false)) {
			MsgBox(Str(R.string.prompt), "您的帐号已在其他设备登录");
			IMApplication.getInstance().logout(false);
		}
	}

	public void goHome() {
		Global.currentView.loadUrl(Global.server);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == WebViewPopup.FILECHOOSER_RESULTCODE) {
			if (mUploadMessage == null) {
				return;
			}
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			mUploadMessage.onReceiveValue(result);
			// Cleared after the single answer, so the next chooser starts with no pending
			// callback.
			mUploadMessage = null;
		} else if (requestCode == IMAGESELECT_RESULTCODE && resultCode == RESULT_OK) {
			JSONArray paths = new JSONArray(data.getStringArrayListExtra(ImageSelectActivity.EXTRA_RESULT));
			// With paths a and b this loads javascript:chooseImgCallback(["a","b"]), since the
			// JSONArray prints each string quoted.
			Global.currentView.loadUrl("javascript:chooseImgCallback(" + paths + ")");
		}
	}

	// 分享结果经UIHandler回到这里
	@Override
	public boolean handleMessage(Message msg) {
		return new Snippet().handleMessage(msg);
	}
}
