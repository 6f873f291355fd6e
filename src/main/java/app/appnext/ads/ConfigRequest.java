/*
 * Loads a typed config with Gson. The constructor parses any body already stored under the
 * builder's name. start first reports that stored data at once, then fetches the URL on the shared
 * background executor, with the app id, channel and version added as query parameters. A good
 * fetch is stored and handed to the main thread, where data is replaced. The update callback fires
 * there only if the body text differs from the one stored before. Progress is reported as events
 * to an optional listener.
 */
package app.appnext.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a JSON config on a background thread, keeps its raw body in the given preferences under
 * its name, and calls back at the start with the stored data, if any, and on the main thread when
 * fetched data is new or changed.
 */
public class ConfigRequest<T> {

    public interface RequestEventListener {
        void onEvent(String eventId, Map<String, Object> properties);
    }

    public interface UpdateCallback {
        void onUpdate();
    }

    private final ConfigRequestBuilder<T> builder;
    private UpdateCallback updateCallback;
    private T data;

    private ConfigRequest(ConfigRequestBuilder<T> builder) {
        this.builder = builder;
        // Without preferences nothing is loaded, so data stays null until the first successful
        // fetch.
        String stored = builder.preferences == null ? null : builder.preferences.getString(builder.name, null);
        if (stored != null) {
            // A stored body that Gson cannot read leaves data null instead of throwing.
            data = parse(stored);
        }
    }

    public void setUpdateCallback(UpdateCallback callback) {
        updateCallback = callback;
    }

    /** The parsed data: the stored one until a fetch brings another. */
    public T getData() {
        return data;
    }

    public void start() {
        // Runs synchronously on the caller's thread, so the callback must be set before start to
        // see the stored data. With nothing stored, the callback first fires only after a fetch.
        if (data != null && updateCallback != null) {
            updateCallback.onUpdate();
        }
        // appendQueryParameter encodes each value, and any query parameters already in builder.url
        // are kept.
        final String url = Uri.parse(builder.url).buildUpon()
                .appendQueryParameter("app_id", builder.appId)
                .appendQueryParameter("channel", builder.channel)
                .appendQueryParameter("version_code", String.valueOf(builder.versionCode))
                .appendQueryParameter("version_name", builder.versionName)
                .build().toString();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Events are sent from the executor thread, not the main thread.
                event("config_request", null);
                Object[] result = HttpClient.fetch(url);
                final String body = (String) result[1];
                // Status 0 means the request itself failed. Only exactly 200 counts as success, so
                // 201 or 204 is reported as failed too.
                if ((Integer) result[0] != 200 || body == null) {
                    event("config_request_failed", result[0]);
                    return;
                }
                // Gson returns null for an empty body, so an empty 200 reply is also reported as
                // failed.
                final T parsed = parse(body);
                if (parsed == null) {
                    event("config_request_failed", result[0]);
                    return;
                }
                event("config_request_success", result[0]);
                // Read before the write below so the comparison is against the previous body. With
                // no preferences, old is null and every success counts as a change.
                final String old = builder.preferences == null ? null : builder.preferences.getString(builder.name, null);
                if (builder.preferences != null) {
                    builder.preferences.edit().putString(builder.name, body).apply();
                }
                // data is assigned on the main thread, and the callback also runs there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        data = parsed;
                        // The test is on exact text. A reply with the same content but different
                        // spacing or key order fires the callback. A repeat of the identical body
                        // does not, although data is still replaced.
                        if (!body.equals(old) && updateCallback != null) {
                            updateCallback.onUpdate();
                        }
                    }
                });
            }
        });
    }

    private T parse(String body) {
        try {
            return new Gson().fromJson(body, builder.dataClass);
        } catch (RuntimeException e) {
            LogUtil.log("ConfigRequest", "bad config: " + e.getMessage());
            return null;
        }
    }

    private void event(String id, Object status) {
        if (builder.debug) {
            LogUtil.log("ConfigRequest", id + " " + status);
        }
        if (builder.eventListener != null) {
            // Every event carries the config name. Status is added only to the outcome events, so
            // config_request carries just the name.
            Map<String, Object> properties = new HashMap<>();
            properties.put("name", builder.name);
            if (status != null) {
                properties.put("status", status);
            }
            builder.eventListener.onEvent(id, properties);
        }
    }

    public static class ConfigRequestBuilder<T> {
        private final Class<T> dataClass;
        private final String url;
        private final String appId;
        private final String channel;
        private final int versionCode;
        private final String versionName;
        private SharedPreferences preferences;
        /**
         * Also serves as the preferences key, so two requests sharing one preferences file need
         * different names.
         */
        private String name = "config";
        private boolean debug;
        private RequestEventListener eventListener;

        public ConfigRequestBuilder(Context context, Class<T> dataClass, String url, String appId, String channel,
                                    int versionCode, String versionName) {
            this.dataClass = dataClass;
            this.url = url;
            this.appId = appId;
            this.channel = channel;
            this.versionCode = versionCode;
            this.versionName = versionName;
        }

        public ConfigRequestBuilder<T> setPreferences(SharedPreferences preferences) {
            this.preferences = preferences;
            return this;
        }

        public ConfigRequestBuilder<T> setName(String name) {
            this.name = name;
            return this;
        }

        public ConfigRequestBuilder<T> setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public ConfigRequestBuilder<T> setEventListener(RequestEventListener eventListener) {
            this.eventListener = eventListener;
            return this;
        }

        public ConfigRequest<T> build() {
            return new ConfigRequest<>(this);
        }
    }
}
