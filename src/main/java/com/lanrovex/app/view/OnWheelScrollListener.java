/*
 * Callbacks for when a WheelView starts and finishes scrolling.
 */
package com.lanrovex.app.view;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
