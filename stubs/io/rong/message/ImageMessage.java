// Stand-in for the RongCloud IM SDK (not served by any registry): an image message (remote image URI, extra "w/h" or a URL).
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
	private final Uri remoteUri;
	private final String extra;

	private ImageMessage(Uri remoteUri, String extra) {
		this.remoteUri = remoteUri;
		this.extra = extra;
	}

	public static ImageMessage obtain(Uri remoteUri, String extra) {
		return new ImageMessage(remoteUri, extra);
	}

	public Uri getRemoteUri() {
		return remoteUri;
	}

	public String getExtra() {
		return extra;
	}
}
