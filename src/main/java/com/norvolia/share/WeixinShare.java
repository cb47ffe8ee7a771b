/*
 * Sends a title, description and link as plain text to a share screen of the com.tencent.mm
 * package: the timeline screen when flag is 1, the image-share screen otherwise. When nothing
 * resolves that explicit intent, a toast appears and nothing starts.
 */
package com.norvolia.share;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * 分享到微信：flag为1时分享到朋友圈，否则发送给好友
 */
public class WeixinShare {
	/**
	 * Set when a page supplies its own share, so that the delayed default shares skip theirs.
	 */
	public static boolean flag = false;

	public static class ShareMessage {
		public String title;
		public String desc;
		public String link;
		public String img_url;
	}

	/**
	 * The parameter flag hides the static field of the same name, and only the parameter picks the
	 * screen.
	 */
	public static void Share(Context context, int flag, ShareMessage sm) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setClassName("com.tencent.mm", flag == 1 ? "com.tencent.mm.ui.tools.ShareToTimeLineUI"
				: "com.tencent.mm.ui.tools.ShareImgUI");
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, sm.title);
		intent.putExtra(Intent.EXTRA_TEXT, sm.desc + " " + sm.link);
		// Checking first avoids the ActivityNotFoundException that startActivity throws for a
		// component that is not installed.
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}
		context.startActivity(intent);
	}
}
