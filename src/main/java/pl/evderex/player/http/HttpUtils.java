package pl.evderex.player.http;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private static final String TAG = "HttpUtils";
	private static final long HTTP_CACHE_SIZE = 10 * 1024 * 1024;

	/**
	 * Installs a 10 MB response cache in the app's cache dir, used by every HttpURLConnection.
	 */
	public static void enableHttpResponseCache(Context context) {
		try {
			File httpCacheDir = new File(context.getCacheDir(), "http");
			HttpResponseCache.install(httpCacheDir, HTTP_CACHE_SIZE);
		} catch (IOException e) {
			Log.e(TAG, "HTTP response cache installation failed: " + e);
		}
	}

	public static InputStream retrieveStreamWithUrlConnection(String url) throws IOException {
		return retrieveStreamWithUrlConnection(url, false);
	}

	/**
	 * GETs the url and returns the response body. With skipCache the answer always comes from the
	 * server, never from the response cache (the version check needs a fresh one).
	 */
	public static InputStream retrieveStreamWithUrlConnection(String url, boolean skipCache) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("GET");
		if (skipCache) {
			connection.setUseCaches(false);
			connection.addRequestProperty("Cache-Control", "no-cache");
		}
		return connection.getInputStream();
	}

	/**
	 * POSTs the body (UTF-8) with the given Content-Type and Accept headers and returns the
	 * response body.
	 */
	public static String postWtihUrlConnection(String url, String body, String contentType, String accept) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			byte[] bytes = body.getBytes("UTF-8");
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			connection.setRequestProperty("Accept", accept);
			connection.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = connection.getOutputStream();
			out.write(bytes);
			out.close();

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				response.write(buffer, 0, read);
			}
			in.close();
			return response.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
