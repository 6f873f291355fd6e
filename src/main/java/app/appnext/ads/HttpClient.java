/*
 * Performs GETs with 15-second connect and read timeouts, returning the status and body as a
 * two-element array. get wraps the blocking fetch on the shared background executor and posts the
 * result to the main thread. resolve rewrites everything before the path when the override
 * property is set.
 */
package app.appnext.ads;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GETs. The system property {@value #SERVER_PROPERTY}, unset by default, sends the
 * requests for the code's server hosts to a base address on this machine instead.
 */
public class HttpClient {

    public static final String SERVER_PROPERTY = "fastcharger.server";

    private static final HttpClient instance = new HttpClient();

    public interface ResponseCallback {
        void onResponse(int statusCode, String content);
    }

    public static HttpClient getInstance() {
        return instance;
    }

    /**
     * The callback runs on the main thread, with status 0 and no body when the request fails.
     */
    public void get(final String url, final ResponseCallback callback) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Object[] result = fetch(url);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread. result[1] is null only when the status is 0.
                        callback.onResponse((Integer) result[0], (String) result[1]);
                    }
                });
            }
        });
    }

    /**
     * Blocking GET: the status code and the body, or 0 and null when it fails.
     */
    public static Object[] fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int status = connection.getResponseCode();
            // Responses of 400 and above carry their body on the error stream. Calling
            // getInputStream for them would throw.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // getErrorStream can return null. That leaves the body empty, but the status is still
            // returned.
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            connection.disconnect();
            // The bytes are decoded as UTF-8, whatever charset the response declares.
            return new Object[]{status, body.toString("UTF-8")};
        } catch (Exception e) {
            // Any failure, such as an unreachable host, a timeout or a malformed URL, yields
            // status 0 and a null body, which callers treat as the failure signal.
            LogUtil.log("HttpClient", "GET failed: " + e);
            return new Object[]{0, null};
        }
    }

    static String resolve(String url) {
        String base = System.getProperty(SERVER_PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return base + (path < 0 ? "" : url.substring(path));
    }
}
