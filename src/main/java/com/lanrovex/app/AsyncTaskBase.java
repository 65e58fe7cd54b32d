/*
 * Base for background tasks that drive a LoadingView. onPreExecute shows the view when display is
 * set and hides it otherwise. With display on, onPostExecute hides the view for result 1 or 2 and
 * shows the no-data text for any other result; with display off it always hides it. Subclasses
 * supply doInBackground to return that status code.
 */
package com.lanrovex.app;

import android.os.AsyncTask;
import android.view.View;

import com.lanrovex.app.view.LoadingView;

public class AsyncTaskBase extends AsyncTask<Integer, Integer, Integer> {

	private LoadingView mLoadingView;
	/**
	 * 异步任务执行过程中是否显示Loading状态
	 */
	private boolean display;

	public AsyncTaskBase(LoadingView view, boolean display) {
		mLoadingView = view;
		this.display = display;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (display) {
			if (result == 1) {
				mLoadingView.setVisibility(View.GONE);
			} else if (result == 2) {
				mLoadingView.setVisibility(View.GONE);
			} else {
				mLoadingView.setText(R.string.no_data);
			}
		} else {
			mLoadingView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (display) {
			mLoadingView.setVisibility(View.VISIBLE);
		} else {
			mLoadingView.setVisibility(View.GONE);
		}
	}

}
