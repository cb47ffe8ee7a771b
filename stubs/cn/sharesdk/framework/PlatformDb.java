// Stand-in for ShareSDK's account record of a platform: empty, as no account is signed in.
package cn.sharesdk.framework;

public class PlatformDb {
	public String getUserId() {
		return "";
	}

	public String getUserName() {
		return "";
	}

	public String getUserIcon() {
		return "";
	}
}
