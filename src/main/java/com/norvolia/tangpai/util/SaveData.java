/*
 * Stores an OAuthV2 object's access token and openid in the private oauthv2 preferences, written
 * synchronously by commit.
 */
package com.norvolia.tangpai.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.weibo.oauthv2.OAuthV2;

public class SaveData {

	/**
	 * 保存腾讯微博授权数据，传入空的OAuthV2即清除
	 */
	public static void saveData(Context context, OAuthV2 oAuth) {
		SharedPreferences.Editor editor = context.getSharedPreferences("oauthv2", Context.MODE_PRIVATE).edit();
		editor.putString("accessToken", oAuth.accessToken);
		editor.putString("openid", oAuth.openid);
		editor.commit();
	}
}
