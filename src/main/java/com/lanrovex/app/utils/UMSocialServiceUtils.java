/*
 * Holds two shared static strings; initUMSocialService has no statements, so calling it changes
 * nothing.
 */
package com.lanrovex.app.utils;

import android.content.Context;

public class UMSocialServiceUtils {
    public static String userName;
    public static String userPhoto;

    public static void initUMSocialService(final Context context) {
    }
}
