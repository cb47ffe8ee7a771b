// Stand-in for ShareSDK's platform (a social network): its account data.
package cn.sharesdk.framework;

public class Platform {
	private final PlatformDb db = new PlatformDb();

	public PlatformDb getDb() {
		return db;
	}
}
