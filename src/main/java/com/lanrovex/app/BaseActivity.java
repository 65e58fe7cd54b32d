/*
 * Empty Activity base class that app screens extend; it adds no behaviour.
 */
package com.lanrovex.app;

import android.app.Activity;

public class BaseActivity extends Activity {
}
