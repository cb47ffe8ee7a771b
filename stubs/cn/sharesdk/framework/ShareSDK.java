// Stand-in for ShareSDK, the social share service: no share service here, so no account is signed in.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
		// nothing to set up without the service
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform();
	}
}
