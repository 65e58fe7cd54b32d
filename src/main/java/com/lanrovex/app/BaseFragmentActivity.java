/*
 * Empty FragmentActivity base class for fragment screens; it adds no behaviour.
 */
package com.lanrovex.app;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
}
