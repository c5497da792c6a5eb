/*
 * Makes blocking HTTP calls for the hot-update code through a shared instance. open builds the
 * connection, posts the params as a UTF-8 form when there are any, and turns every status other
 * than 200 into an IOException. read then drains the body, reports progress and disconnects.
 * request parses the body as JSON for data and signature, while download keeps the raw bytes.
 */
package com.ralvetec.hotdog.remote.http;

import com.ralvetec.hotdog.remote.model.BaseResponse;
import com.ralvetec.hotdog.remote.model.DownloadResponse;
import com.ralvetec.hotdog.utils.ErrorHandle;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUrlConnection {

    private static final String TAG = "HttpUrlConnection";
    private static final HttpUrlConnection INSTANCE = new HttpUrlConnection();

    public interface ProgressListener {
        void onProgress(float percent);
    }

    public static HttpUrlConnection getInstance() {
        return INSTANCE;
    }

    /**
     * Posts the params as a form; answers the body's data and signature, or null on failure.
     */
    public BaseResponse request(String url, Map<String, String> params) {
        try {
            HttpURLConnection connection = open(url, params);
            // The body is read without progress and decoded as UTF-8; a body that is not JSON
            // throws, which is caught below and gives null.
            JSONObject body = new JSONObject(new String(read(connection, null), "utf-8"));
            BaseResponse response = new BaseResponse();
            // optString returns an empty string, not null, when a key is absent.
            response.data = body.optString("data");
            response.signature = body.optString("signature");
            return response;
        } catch (Exception e) {
            ErrorHandle.handle(TAG, e);
            return null;
        }
    }

    /**
     * Fetches the url's bytes, telling progress from 0 to 1; on failure the response's data is null.
     */
    public DownloadResponse download(String url, Map<String, String> params, ProgressListener listener) {
        // The response object is returned even on failure, so callers must check data for null,
        // not the response itself.
        DownloadResponse response = new DownloadResponse();
        try {
            response.data = read(open(url, params), listener);
        } catch (IOException e) {
            ErrorHandle.handle(TAG, e);
        }
        return response;
    }

    private HttpURLConnection open(String url, Map<String, String> params) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Allows 15 s to connect and 30 s between reads; a timeout surfaces as an IOException.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        // With null params no body is sent and the request stays a GET; any non-null map, even an
        // empty one, turns it into a POST through setDoOutput.
        if (params != null) {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Keys and values are URL-encoded, and a null value is sent as the text null; for
                // example, v=1.0 and k=null give v=1.0&k=null, joined in the map's iteration
                // order.
                form.append(URLEncoder.encode(entry.getKey(), "utf-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "utf-8"));
            }
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("utf-8"));
            }
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection;
    }

    private byte[] read(HttpURLConnection connection, ProgressListener listener) throws IOException {
        // The length is -1 when the server does not send one; then only the start and end progress
        // calls are made.
        long total = connection.getContentLength();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            if (listener != null) {
                listener.onProgress(0);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                if (listener != null && total > 0) {
                    // Example: 4096 of 16384 bytes read gives 0.25; Math.min caps the value at 1
                    // if more bytes arrive than were announced.
                    listener.onProgress(Math.min(1f, (float) out.size() / total));
                }
            }
        } finally {
            // Disconnects even when reading fails, and always before the final progress call.
            connection.disconnect();
        }
        if (listener != null) {
            // The final 1 is sent only after a complete read; on failure the exception skips it.
            listener.onProgress(1);
        }
        return out.toByteArray();
    }
}
