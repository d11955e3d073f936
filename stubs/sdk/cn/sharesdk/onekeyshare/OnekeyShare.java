// Stand-in for the share SDK's OnekeyShare (not the real SDK): written from this app's calls; it shows nothing.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
	}

	public void setImagePath(String imagePath) {
	}

	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void show(Context context) {
	}
}
