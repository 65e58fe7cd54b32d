// Stand-in for the maker's com.wjq library: parses a response body as a JSON object (loopj 1.4.4 callbacks).
package com.wjq.lib.http;

import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonHttpResponseHandler extends AsyncHttpResponseHandler<JSONObject> {
	public void onSuccess(JSONObject response) {
	}

	public void onSuccess(int statusCode, JSONObject response) {
		onSuccess(response);
	}

	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		onSuccess(statusCode, response);
	}

	public void onFailure(Throwable error, JSONObject errorResponse) {
	}

	@Override
	void sendResponse(int statusCode, Header[] headers, String body, Throwable error) {
		Object json = null;
		if (error == null) {
			try {
				json = new JSONTokener(body).nextValue();
			} catch (JSONException e) {
				error = e;
			}
		}
		if (error == null && statusCode / 100 == 2 && json instanceof JSONObject) {
			onSuccess(statusCode, headers, (JSONObject) json);
			return;
		}
		if (error == null) error = new IOException("HTTP " + statusCode);
		if (json instanceof JSONObject) onFailure(error, (JSONObject) json);
		else onFailure(error, body);
	}
}
