package com.lanrovex.app.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 表情文字（如 "[微笑]"）与表情图片的转换，对照表在 assets/emoji.txt（每行 "图片名,[文字]"） */
public class FaceConversionUtil {

	private static FaceConversionUtil mFaceConversionUtil;
	private HashMap<String, String> emojiMap = new HashMap<String, String>();

	public static FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	public void getFileText(Context context) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("emoji.txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] item = line.split(",");
				if (item.length == 2) {
					emojiMap.put(item[1], item[0]);
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public SpannableString getExpressionString(Context context, String str) {
		SpannableString spannable = new SpannableString(str);
		Matcher matcher = Pattern.compile("\\[[^\\[\\]]+\\]").matcher(str);
		int size = (int) Utils.dip2px(context, 20);
		while (matcher.find()) {
			String name = emojiMap.get(matcher.group());
			int resId = name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
