package com.norvolia.tangpai.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;

import com.norvolia.tangpai.R;

public class Tools {

	/**
	 * Shows a dialog with the confirm button. Callers may be worker threads, so the dialog is
	 * shown on the main thread.
	 */
	public void MsgBox(final Context context, final String title, final String message) {
		new Handler(context.getMainLooper()).post(new Runnable() {
			public void run() {
				new AlertDialog.Builder(context).setTitle(title).setMessage(message)
						.setPositiveButton(R.string.confirm, null).create().show();
			}
		});
	}

	/**
	 * 判断是否有可用的网络
	 */
	public boolean onLine(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/**
	 * SD卡根目录，未挂载时为空串
	 */
	public String GetSDPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return "";
	}
}
