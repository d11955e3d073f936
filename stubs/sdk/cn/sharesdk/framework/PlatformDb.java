// Stand-in for the share SDK's platform account data (not the real SDK): written from this app's calls.
package cn.sharesdk.framework;

public class PlatformDb {
	private final String userId;
	private final String userName;

	public PlatformDb(String userId, String userName) {
		this.userId = userId;
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
