/*
 * Sends HTTP requests with HttpURLConnection and hands back the response body as bytes, a string,
 * parsed JSON or a stream. Every request goes through open, which applies the timeouts and
 * headers, and response, which reads a 2xx body and disconnects. request puts the URL-encoded
 * params in the query or in a form body, while callWithMultipart writes its own multipart body.
 * Each exception or non-2xx status is logged and turned into null, so callers must check for null.
 */
package com.jaldenex.http;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * The app's HTTP requests. Method 4096 is a GET with the params in the query string, 4097 a form
 * POST. A failed request (no connection, or an HTTP error status) returns null.
 */
public class HttpApi {

	private static final String TAG = "HttpApi";
	/**
	 * Only this value sends a GET; request treats every other method value as a form POST.
	 */
	private static final int GET = 4096;

	public static String call(String url, int method, List<NameValuePair> params, Map<String, String> headers) {
		byte[] body = request(url, method, params, headers);
		return body == null ? null : new String(body);
	}

	public static JSONObject callToJson(String url, int method, List<NameValuePair> params, Map<String, String> headers) {
		String result = call(url, method, params, headers);
		try {
			// A body that is not JSON also gives null, so callers cannot tell it from a failed
			// request.
			return result == null ? null : new JSONObject(result);
		} catch (Exception e) {
			Log.e(TAG, url + ": " + e.getMessage());
			return null;
		}
	}

	public static InputStream callToInputStream(String url, int method, List<NameValuePair> params, Map<String, String> headers) {
		byte[] body = request(url, method, params, headers);
		// The whole body is read into memory before the stream is handed out.
		return body == null ? null : new ByteArrayInputStream(body);
	}

	public static String callForAccessToken(String url, List<NameValuePair> params) {
		return call(url, 4097, params, null);
	}

	/**
	 * Posts the form fields and one file as multipart/form-data.
	 */
	public static String callWithMultipart(String url, Map<String, String> headers, Map<String, String> formFields, String fileFieldName, String filePath) {
		// A random UUID as the boundary makes it unlikely that the separator occurs in the fields
		// or the file.
		String boundary = UUID.randomUUID().toString();
		try {
			HttpURLConnection conn = open(url, headers);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (Map.Entry<String, String> field : formFields.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"\r\n\r\n"
						+ field.getValue() + "\r\n").getBytes("UTF-8"));
			}
			File file = new File(filePath);
			// The file part is always labelled image/jpeg, whatever the file holds.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileFieldName + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			copy(in, out);
			in.close();
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			byte[] body = response(conn);
			return body == null ? null : new String(body);
		} catch (Exception e) {
			Log.e(TAG, url + ": " + e.getMessage());
			return null;
		}
	}

	private static byte[] request(String url, int method, List<NameValuePair> params, Map<String, String> headers) {
		try {
			String query = encode(params);
			if (method == GET && query.length() > 0) {
				// Example: url "x?a=1" with param b=2 becomes "x?a=1&b=2"; url "x" becomes
				// "x?b=2".
				url += (url.contains("?") ? "&" : "?") + query;
			}
			HttpURLConnection conn = open(url, headers);
			// For a POST with no params the body is empty.
			if (method != GET) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			return response(conn);
		} catch (Exception e) {
			Log.e(TAG, url + ": " + e.getMessage());
			return null;
		}
	}

	private static HttpURLConnection open(String url, Map<String, String> headers) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		return conn;
	}

	private static byte[] response(HttpURLConnection conn) throws Exception {
		try {
			int status = conn.getResponseCode();
			// Any status outside 200..299, such as 304 or 404, yields null.
			if (status < 200 || status >= 300) {
				Log.e(TAG, conn.getURL() + ": HTTP " + status);
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			copy(in, body);
			in.close();
			return body.toByteArray();
		} finally {
			// disconnect runs in finally, on the error path as well as after the body is read.
			conn.disconnect();
		}
	}

	private static String encode(List<NameValuePair> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Example: name "a b" with value "c&d" gives "a+b=c%26d"; a null value leaves
				// "a+b=".
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				if (pair.getValue() != null) {
					sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buf = new byte[8192];
		int n;
		// read returns -1 at end of stream, which ends the loop.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
