// Stand-in for ShareSDK's OnekeyShare (not served by any registry): hands title, text, url and image URL to Android's share chooser.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
	private String title;
	private String text;
	private String url;
	private String imageUrl;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The title URL is dropped in this stub; ShareSDK's OnekeyShare keeps it for the share.
	 */
	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * This stub opens Android's share chooser, whereas ShareSDK shows its own platform panel.
	 */
	public void show(Context context) {
		StringBuilder body = new StringBuilder(text == null ? "" : text);
		for (String extra : new String[] { url, imageUrl })
			if (extra != null && body.indexOf(extra) < 0)
				body.append(body.length() == 0 ? "" : "\n").append(extra);
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, body.toString());
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity))
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
