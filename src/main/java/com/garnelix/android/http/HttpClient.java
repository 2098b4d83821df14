/*
 * Runs HTTPS requests that arrive as HttpRequestNotification events on the event bus. The single
 * instance subscribes itself when getInstance first creates it, so that call must come before
 * requests are published. Each event stores the current auth token in a shared field and queues an
 * HttpRunnable on a two-thread pool. The runnable sends the request, streams the body into an
 * HttpCache temp file and reports through the notification's onSuccess or onError.
 */
package com.garnelix.android.http;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garnelix.android.Alert;
import com.garnelix.android.helpers.AndroidUtils;
import com.garnelix.android.helpers.SmallSpinnerHelper;
import com.garnelix.dvs.mineralbasin.EventBus;
import com.garnelix.dvs.mineralbasin.Utils;
import com.garnelix.dvs.mineralbasin.notifications.HttpRequestNotification;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient implements HttpRequestNotification.handler {

	private final static int THREAD_POOL_SIZE = 2;

	private static final String TAG = HttpClient.class.getSimpleName();

	private static final ExecutorService EXECUTOR_SERVICE = Executors.newFixedThreadPool(THREAD_POOL_SIZE);

	private static final class HttpClientHolder {
		static final HttpClient instance = new HttpClient();
	}

	private String authToken;
	private HttpLogging logger;
	private HttpCache cache;

	private HttpClient() {
		logger = new HttpLogging();
		EventBus.subscribe(HttpRequestNotification.class, this);
		this.cache = new HttpCache();
	}

	public final static HttpClient getInstance() {
		return HttpClientHolder.instance;
	}

	@Override
	public void onHttpRequestNotification(HttpRequestNotification req) {
		// Both worker threads read this one field when they run, so a request is sent with the
		// most recently read token.
		authToken = SettingOrchestrator.getInstance().getAuthToken();
		EXECUTOR_SERVICE.execute(new HttpRunnable(req));
	}

	class HttpRunnable implements Runnable {

		private HttpRequestNotification request;

		public HttpRunnable(HttpRequestNotification req) {
			request = req;
		}

		@Override
		public void run() {
			// Every show is matched by the hide in finally, keeping the spinner count balanced.
			SmallSpinnerHelper.getInstance().show();
			File response = null;
			HttpsURLConnection conn = null;
			try {
				URL url = new URL(request.url);
				// The cast requires request.url to use https.
				conn = (HttpsURLConnection) url.openConnection();
				// Redirects are not followed, so a 3xx response is returned as is and counts as
				// success in isOk.
				conn.setInstanceFollowRedirects(false);
				conn.setRequestMethod(request.verb.toString());

				conn.setReadTimeout(request.timeout);
				conn.setConnectTimeout(request.timeout);

				if (!Utils.isBlank(authToken)) {
					conn.setRequestProperty("Authorization", authToken);
				}
				if (!Utils.isBlank(request.postData)) {
					conn.addRequestProperty("Content-Type", "application/xml");
					conn.setDoOutput(true);
				}
				else {
					conn.addRequestProperty("Content-Length", "0");
				}
				logger.log(request);
				// Headers must be set before connect; the body is written after it.
				conn.connect();
				if (!Utils.isBlank(request.postData)) {
					OutputStream os = conn.getOutputStream();
					os.write(request.postData);
					os.close();
				}

				request.statusCode = conn.getResponseCode();
				request.statusMessage = conn.getResponseMessage();
				Map<String, List<String>> headers = conn.getHeaderFields();
				// HttpURLConnection throws an IOException here for error statuses such as 404, so
				// those usually reach the IOException handler with statusCode already set.
				InputStream inputStream = conn.getInputStream();
				response = getResponse("" + request.hashCode(), inputStream);
				Utils.safeClose(inputStream);
				logger.log(request, headers, response);
				if (isOk(request.statusCode)) {
					request.onSuccess(response);
				}
				else {
					request.onError(request.statusCode, "");
				}
			}
			catch (SocketTimeoutException e) {
				// SocketTimeoutException is an IOException, so catching it first keeps timeouts
				// out of the authentication check below.
				logger.log(request, e);
				conn.disconnect();
				request.onError(request.statusCode, e.getMessage());
			}
			catch (IOException e) {
				logger.log(request, e);
				if (conn != null) {
					conn.disconnect();
				}
				if (AndroidUtils.isAuthenticationError(e)) {
					Log.d(TAG, "Password has been changed, do logout.");
					logout();
				}
				request.onError(request.statusCode, e.getMessage());
			}
			finally {
				// Kept only if the request asks to retain it; a null response is ignored by
				// delete.
				if (request.isRetainResponseFile() == false) {
					cache.delete(response);
				}
				SmallSpinnerHelper.getInstance().hide();
			}

		}
	}

	/**
	 * Example: 204 and 302 pass, 199 and 404 fail.
	 */
	static boolean isOk(int statusCode) {
		return statusCode >= 200 && statusCode < 400;
	}

	/**
	 * Copies the stream byte by byte into a new temp file; on failure the partial file is closed,
	 * deleted and the exception rethrown.
	 */
	private File getResponse(String responceId, InputStream in) throws IOException {
		File result = null;

		result = cache.createTempFile(responceId);

		FileOutputStream out = new FileOutputStream(result);
		int data;
		try {
			while ((data = in.read()) >= 0) {
				out.write(data);
			}
		} catch (IOException e) {
			Utils.safeClose(out);
			cache.delete(result);
			throw e;
		}
		Utils.safeClose(out);
		return result;
	}

	private void logout() {
		LocalBroadcastManager.getInstance(Alert.APP_CTX).sendBroadcast(new Intent("logout.action"));
	}

}
