/*
 * Writes log lines for each request, response and failure handled by HttpClient. The
 * extensive-logging setting picks a one-line light form or a full form. The full form adds
 * timeout, a masked token, the POST body, the response body, headers and the status message. Every
 * line starts with the request's hashCode in brackets, so the lines of one call can be matched.
 * Failures are logged at error level whatever the setting.
 */
package com.garnelix.android.http;

import android.util.Log;

import com.garnelix.dvs.mineralbasin.notifications.HttpRequestNotification;
import com.garnelix.dvs.mineralbasin.orchestrator.SettingOrchestrator;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;
import java.util.Set;

class HttpLogging {

    private static final String TAG = HttpLogging.class.getSimpleName();

    public void log(HttpRequestNotification request) {
        if (SettingOrchestrator.getInstance().isExtensiveLogging()) {
            requestFull(request);
        }
        else {
            requestLight(request);
        }
    }

    /**
     * The light form needs only the status code; headers and the file are read only in the full
     * form.
     */
    public void log(HttpRequestNotification request, Map<String, List<String>> headers,
            File responseData) {
        if (SettingOrchestrator.getInstance().isExtensiveLogging()) {
            responseFull(request, headers, responseData);
        }
        else {
            responseLight(request);
        }
    }

    public void log(HttpRequestNotification request, Exception e) {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(request.hashCode()).append("] ").append(request.getClass().getSimpleName());
        Log.e(TAG, sb.toString(), e);
    }

    /**
     * Status codes from 200 to 399 log at info level, all others at error level.
     */
    private void responseLight(HttpRequestNotification request) {
        final int id = request.hashCode();

        StringBuilder sb = new StringBuilder();
        sb.append("[").append(id).append("] status code ").append(request.statusCode);
        if (HttpClient.isOk(request.statusCode)) {
            Log.i(TAG, sb.toString());
        }
        else {
            Log.e(TAG, sb.toString());
        }
    }

    /**
     * Reads the whole response file into memory, so large bodies make large log lines.
     */
    private void responseFull(HttpRequestNotification request, Map<String, List<String>> headers,
            File responseData) {
        final int id = request.hashCode();

        StringBuilder sb = new StringBuilder();
        sb.append("[").append(id).append("]");
        sb.append(" Response data [").append(getResponseAsString(responseData)).append("]");
        Log.d(TAG, sb.toString());

        sb = new StringBuilder();
        sb.append("[").append(id).append("] Response headers [");
        Set<String> keys = headers.keySet();
        // Each value of a multi-valued header becomes its own key=[value] entry.
        for (String key : keys) {
            List<String> values = headers.get(key);
            for (String value : values) {
                sb.append(key).append("=[").append(value).append("],");
            }
        }
        sb.append("]");
        Log.d(TAG, sb.toString());

        sb = new StringBuilder();
        sb.append("[").append(id).append("]").append(" status code [").append(request.statusCode)
                .append("]").append(", message [").append(request.statusMessage).append("]");
        Log.d(TAG, sb.toString());
    }

    /**
     * Returns an empty string when the file cannot be read; bytes are decoded with the platform
     * default charset, into a buffer sized from the file length cast to int.
     */
    private String getResponseAsString(File response) {
        String result = "";
        try (RandomAccessFile f = new RandomAccessFile(response, "r")) {
            byte[] b = new byte[(int) f.length()];
            f.read(b);
            result = new String(b);
        }
        catch (Exception e) {
            Log.e(TAG, "Read response [" + response.getAbsolutePath() + "]", e);
        }
        return result;
    }

    private void requestFull(HttpRequestNotification request) {
        final int id = request.hashCode();

        StringBuilder sb = new StringBuilder();
        sb.append("[").append(id).append("] ").append(request.getClass().getSimpleName()).append(" ")
                .append(request.verb).append(" [").append(request.url).append("]");
        Log.d(TAG, sb.toString());

        sb = new StringBuilder();
        sb.append("[").append(id).append("] Request parameters: ");
        sb.append("timeout=").append(request.timeout).append(", ");
        String token = SettingOrchestrator.getInstance().getAuthToken();
        // The token itself is never written to the log
        sb.append("Authorization=[").append(token == null ? "null" : "***").append("]");
        Log.d(TAG, sb.toString());

        // Only POST bodies are logged, and only when postData is present.
        if (request.verb == HttpRequestNotification.Verb.POST) {
            sb = new StringBuilder();
            sb.append("[").append(id).append("]").append(request.verb.toString());
            if (request.postData != null) {
                sb.append(" data [").append(new String(request.postData)).append("]");
            }
            Log.d(TAG, sb.toString());
        }
    }

    /**
     * Logs only the request class, method and URL, at debug level.
     */
    private void requestLight(HttpRequestNotification request) {
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(request.hashCode()).append("] ").append(request.getClass().getSimpleName())
                .append(" ").append(request.verb).append(" [").append(request.url).append("]");
        Log.d(TAG, sb.toString());
    }
}
