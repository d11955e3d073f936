// Stand-in for the share SDK's Platform (not the real SDK): written from this app's calls.
package cn.sharesdk.framework;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * A platform with a local account: authorize succeeds at once, share succeeds when the image file
 * exists. Listeners are called on the caller's thread.
 */
public abstract class Platform {
	public static final int SHARE_IMAGE = 1;
	private static final int ACTION_AUTHORIZE = 1;
	private static final int ACTION_SHARE = 2;

	private PlatformActionListener listener;

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** A local account has no client app to sign in with, so this has no effect. */
	public void SSOSetting(boolean disable) {
	}

	/** Equals the NAME of the platform class. */
	public String getName() {
		return getClass().getSimpleName();
	}

	public PlatformDb getDb() {
		return new PlatformDb(getName() + "-local", getName() + " user");
	}

	public void authorize() {
		listener.onComplete(this, ACTION_AUTHORIZE, new HashMap<String, Object>());
	}

	public void share(ShareParams params) {
		if (new File(params.imagePath).exists()) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		} else {
			listener.onError(this, ACTION_SHARE, new FileNotFoundException(params.imagePath));
		}
	}

	public static class ShareParams {
		private String imagePath;

		public void setShareType(int shareType) {
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setText(String text) {
		}
	}
}
