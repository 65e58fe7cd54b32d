// Stand-in for the RongCloud IM SDK (not served by any registry): a rich message (title, text, image URL, extra link).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {
	private final String title;
	private final String content;
	private final String imgUrl;
	private final String extra;

	private RichContentMessage(String title, String content, String imgUrl, String extra) {
		this.title = title;
		this.content = content;
		this.imgUrl = imgUrl;
		this.extra = extra;
	}

	public static RichContentMessage obtain(String title, String content, String imgUrl, String extra) {
		return new RichContentMessage(title, content, imgUrl, extra);
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	/** The image URL under its old-generation name. */
	public String getUrl() {
		return imgUrl;
	}

	public String getExtra() {
		return extra;
	}
}
