// Stand-in for the maker's com.wjq library: requests over HttpURLConnection on a background thread, callbacks on the main looper.
package com.wjq.lib.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class AsyncHttpClient {
	private static final Executor EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "AsyncHttpClient");
		t.setDaemon(true);
		return t;
	});
	/** Requests sent whose answer is not yet posted to the main looper. */
	private static final AtomicInteger IN_FLIGHT = new AtomicInteger();

	public static int inFlight() {
		return IN_FLIGHT.get();
	}

	public void get(String url, RequestParams params, AsyncHttpResponseHandler<?> handler) {
		String query = params == null ? "" : params.query();
		send(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, null, handler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler<?> handler) {
		send(url, params == null ? new RequestParams() : params, handler);
	}

	private void send(final String url, final RequestParams body, final AsyncHttpResponseHandler<?> handler) {
		final Handler main = new Handler(Looper.getMainLooper());
		IN_FLIGHT.incrementAndGet();
		EXECUTOR.execute(() -> {
			int status = 0;
			Header[] headers = null;
			String text = null;
			Throwable error = null;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				if (body != null) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", body.contentType());
					try (OutputStream out = conn.getOutputStream()) {
						body.writeBody(out);
					}
				}
				status = conn.getResponseCode();
				List<Header> list = new ArrayList<Header>();
				for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
					if (h.getKey() == null) continue;
					for (String v : h.getValue()) list.add(new BasicHeader(h.getKey(), v));
				}
				headers = list.toArray(new Header[0]);
				InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				if (in != null) {
					in.transferTo(buf);
					in.close();
				}
				text = buf.toString(StandardCharsets.UTF_8);
			} catch (IOException e) {
				error = e;
			}
			final int s = status;
			final Header[] h = headers;
			final String t = text;
			final Throwable err = error;
			main.post(() -> handler.sendResponse(s, h, t, err));
			IN_FLIGHT.decrementAndGet();
		});
	}
}
