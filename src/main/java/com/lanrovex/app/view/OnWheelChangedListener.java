/*
 * Callback for a WheelView value change, with the old and new values.
 */
package com.lanrovex.app.view;

public interface OnWheelChangedListener {
	
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
