// Stand-in for the Tencent Weibo SDK's OAuth 2 data: just the values the app stores.
package com.tencent.weibo.oauthv2;

public class OAuthV2 {
	public String accessToken = "";
	public String openid = "";
}
