// Stand-in for the maker's com.wjq library: base of the response callbacks (loopj 1.4.4 shape).
package com.wjq.lib.http;

import org.apache.http.Header;

public abstract class AsyncHttpResponseHandler<T> {
	public void onFailure(Throwable error) {
	}

	public void onFailure(Throwable error, String content) {
		onFailure(error);
	}

	/** Runs on the main looper; error is set when no response arrived. */
	abstract void sendResponse(int statusCode, Header[] headers, String body, Throwable error);
}
