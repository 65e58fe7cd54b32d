// Stand-in for the maker's com.wjq library: request fields, sent url-encoded or, with a file or stream, as multipart.
package com.wjq.lib.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
	private static final String BOUNDARY = "----wjqFormBoundary7MA4YWxkTrZu0gW";
	private final Map<String, String> fields = new LinkedHashMap<String, String>();
	private final Map<String, Object> streams = new LinkedHashMap<String, Object>();

	public void put(String key, String value) {
		if (value != null) fields.put(key, value);
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (!file.isFile()) throw new FileNotFoundException(file.getPath());
		streams.put(key, file);
	}

	public void put(String key, InputStream in) {
		if (in != null) streams.put(key, in);
	}

	String query() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	String contentType() {
		return streams.isEmpty() ? "application/x-www-form-urlencoded" : "multipart/form-data; boundary=" + BOUNDARY;
	}

	void writeBody(OutputStream out) throws IOException {
		if (streams.isEmpty()) {
			out.write(query().getBytes(StandardCharsets.UTF_8));
			return;
		}
		for (Map.Entry<String, String> e : fields.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
					+ e.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		for (Map.Entry<String, Object> e : streams.entrySet()) {
			Object v = e.getValue();
			String name = v instanceof File ? ((File) v).getName() : e.getKey();
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + name
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			try (InputStream in = v instanceof File ? new FileInputStream((File) v) : (InputStream) v) {
				in.transferTo(out);
			}
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
	}
}
