/*
 * ClickableSpan that hands both clicks and draw styling to the listener it was built with. Because
 * super.updateDrawState is not called, the listener alone decides colour and underline, and a null
 * listener throws on either call.
 */
package com.lanrovex.app.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.lanrovex.app.view.ChatMsgListAdapter;

public class TextViewClickSpan extends ClickableSpan {

	private ChatMsgListAdapter.OnTextViewClickListener mListener;

	public TextViewClickSpan(ChatMsgListAdapter.OnTextViewClickListener listener) {
		mListener = listener;
	}

	@Override
	public void onClick(View widget) {
		mListener.clickTextView();
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		mListener.setStyle(ds);
	}
}
