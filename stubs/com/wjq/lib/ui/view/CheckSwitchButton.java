// Stand-in for the maker's com.wjq library: an on/off switch usable from XML.
package com.wjq.lib.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class CheckSwitchButton extends Switch {
	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
